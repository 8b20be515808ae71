package com.minozo.mbeng;

// Expression
//       - Name               : a dot-separated reference $doc.sub-node
//       - Literal value
//       - subroutine
//       - built-in functions
//       - X + Y, X - Y
//       
abstract class MbengExpression extends MbengSyntaxElement {
	/**
	 * Each expression can yield a string, a node or a raw object; chaining collects rule
	 * dependencies.
	 */
	abstract String evaluate(MbengRuntime runtime) throws MbengException;
	abstract MbengNode evaluateNode(MbengRuntime runtime) throws MbengException;
	abstract Object evaluateParam(MbengRuntime runtime) throws MbengException;
	abstract void chaining(ChainingRuleSet chains, MbengRule rule, int positive) throws MbengException;

}
