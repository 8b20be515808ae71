package com.minozo.mbeng;

import java.util.Iterator;

/**
 * A node of a document: a name, a value, a kind, an action code, attributes and children.
 */
public interface MbengNode {
	void appendChild(MbengNode child);
	// inserts child before next_child
	void insertChild(MbengNode child, MbengNode next_child);
	MbengNode findChild(String name);
	Iterator<MbengNode> childIterator(boolean backward);
	Iterator<String> attributeIterator();
	String getAttribute(String attrname);
	void setAttribute(String attrname, String attrvalue);
	MbengDocument getDocument();
	String defaultChildKind();
	String getName();
	void setName(String name);
	String getKind();
	void setKind(String kind);
	char getAction();
	void setAction(char action);
	String getValue();
	void setValue(String value);
}
