package com.minozo.mbeng;

/**
 * A variable of the rule language. Kinds: 1 global, 2 document, 3 table, 4 local.
 */
interface MbengVariable {
	int getKind();
	Object newInstance() throws InstantiationException;
	String getName();
}
