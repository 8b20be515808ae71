package com.minozo.mbeng;

import java.io.PrintStream;

/**
 * Anything parsed from a rule file, with the file and line it came from.
 */
abstract class MbengSyntaxElement {
	String syntaxfile;
	int syntaxline;

	String getLocation() {
		return syntaxfile + ":" + syntaxline;
	}
	void print(PrintStream out) {
		out.println(getLocation() + ": " + getClass().getSimpleName());
	}
}
