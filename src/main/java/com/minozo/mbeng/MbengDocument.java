package com.minozo.mbeng;

/**
 * A document that rules read and change through its nodes.
 */
public interface MbengDocument {
	MbengNode getRootNode();
	// The new node is detached until it is appended or inserted.
	MbengNode newNode(String name, String value, String kind, char actn);
}
