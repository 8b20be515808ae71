package com.minozo.mbeng;

//
// Table data: rows named by key, each with one cell per column
//
class MbengTable {
	private MbengList<String> schema;
	MbengDocumentClass rows = new MbengDocumentClass();

	MbengList<String> getSchema() {
		return schema;
	}
	void setSchema(MbengList<String> schema) {
		this.schema = schema;
	}
}
