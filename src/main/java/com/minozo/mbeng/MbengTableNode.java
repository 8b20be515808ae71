package com.minozo.mbeng;

//
// A table seen as a node: its children are the table's rows, and a new row gets one cell a column
//
class MbengTableNode extends MbengDocumentClass.MbengNodeClass {
	private MbengList<String> columns;

	MbengTableNode(MbengTable table, MbengList<String> columns) {
		super(table.rows, "TABLE", "", "T", ' ');
		// share the rows, since a new wrapper is made on each evaluation
		this.children = ((MbengDocumentClass.MbengNodeClass) table.rows.getRootNode()).children;
		this.columns = columns;
	}
	private void addCells(MbengNode row) {
		for (String column : columns) {
			if (row.findChild(column) == null) {
				row.appendChild(getDocument().newNode(column, "", row.defaultChildKind(), ' '));
			}
		}
	}
	@Override
	public void appendChild(MbengNode row) {
		addCells(row);
		super.appendChild(row);
	}
	@Override
	public void insertChild(MbengNode row, MbengNode next_row) {
		addCells(row);
		super.insertChild(row, next_row);
	}
}
