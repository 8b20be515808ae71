package com.minozo.mbeng;

//
// A named expression, as in 'evaluate(EXPR, NAME = EXPR)'
//
class MbengAttribute {
	private String name;
	private MbengExpression expression;

	MbengAttribute(String name, MbengExpression expression) {
		this.name = name;
		this.expression = expression;
	}
	String getName() {
		return name;
	}
	MbengExpression getExpression() {
		return expression;
	}
}
