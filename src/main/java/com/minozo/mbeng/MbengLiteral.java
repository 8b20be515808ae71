/*
 * A constant: both evaluations give the stored text, it can never be a node, and chaining records
 * nothing, so a literal never requeues a rule.
 */
package com.minozo.mbeng;

//
// A string or number written in the rule
//
class MbengLiteral extends MbengExpression {
	private String value;

	MbengLiteral(String file, int line, String value) {
		this.syntaxfile = file;
		this.syntaxline = line;
		this.value = value;
	}
	@Override
	String evaluate(MbengRuntime runtime) {
		return value;
	}
	@Override
	Object evaluateParam(MbengRuntime runtime) {
		return value;
	}
	@Override
	MbengNode evaluateNode(MbengRuntime runtime) throws MbengException {
		throw new MbengException(this, "Literal cannot evaluate to a node");
	}
	@Override
	void chaining(ChainingRuleSet chains, MbengRule rule, int positive) {
	}
}
