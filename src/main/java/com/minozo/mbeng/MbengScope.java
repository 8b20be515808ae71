package com.minozo.mbeng;

/**
 * A scope that holds local variables, such as a function body.
 */
interface MbengScope {
	MbengLocalVariable findVariable(String file, int line, String name);
}
