package com.minozo.mbeng;

//
// A parameter in a function definition
//
class MbengParameter extends MbengSyntaxElement {
	String name;

	MbengParameter(String file, int line, String name) {
		this.syntaxfile = file;
		this.syntaxline = line;
		this.name = name;
	}
}
