package com.minozo.mbeng;

import java.util.LinkedList;

/**
 * A linked list used by the rule engine.
 */
class MbengList<T> extends LinkedList<T> {
	/**
	 * LinkedList is serializable, so a fixed version id is declared.
	 */
	static final long serialVersionUID = 1L;
}
