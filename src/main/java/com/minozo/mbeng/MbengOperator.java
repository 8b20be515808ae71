/*
 * Evaluates a binary expression, left operand first. "and" skips the right side when the left is
 * empty. "=" and "!=" compare text, so "007" = "7" gives "". "+" adds when both sides parse as
 * long ("2"+"3" is "5", "2"+"a" is "2a"). Any other operator is integer subtraction.
 */
package com.minozo.mbeng;

//
// Binary operators: + - = != and. Comparisons give "true" or "".
//
class MbengOperator extends MbengExpression {
	private String op;
	private MbengExpression left;
	private MbengExpression right;

	MbengOperator(String file, int line, String op, MbengExpression left, MbengExpression right) {
		this.syntaxfile = file;
		this.syntaxline = line;
		this.op = op;
		this.left = left;
		this.right = right;
	}
	private static Long toNumber(String s) {
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	@Override
	String evaluate(MbengRuntime runtime) throws MbengException {
		String a = left.evaluate(runtime);
		if (op.equals("and")) {
			return a.length() > 0 && right.evaluate(runtime).length() > 0 ? "true" : "";
		}
		String b = right.evaluate(runtime);
		if (op.equals("=")) {
			return a.equals(b) ? "true" : "";
		} else if (op.equals("!=")) {
			return a.equals(b) ? "" : "true";
		}
		Long x = toNumber(a);
		Long y = toNumber(b);
		// Long addition wraps on overflow.
		if (op.equals("+")) {
			// integers add, anything else joins
			return x != null && y != null ? Long.toString(x + y) : a + b;
		}
		// Reached for "-"; a non-integer on either side fails, with both values in the message.
		if (x == null || y == null) {
			throw new MbengException(this, "cannot subtract '" + b + "' from '" + a + "'");
		}
		return Long.toString(x - y);
	}
	@Override
	Object evaluateParam(MbengRuntime runtime) throws MbengException {
		return evaluate(runtime);
	}
	@Override
	MbengNode evaluateNode(MbengRuntime runtime) throws MbengException {
		throw new MbengException(this, "'" + op + "' cannot evaluate to a node");
	}
	@Override
	void chaining(ChainingRuleSet chains, MbengRule rule, int positive) throws MbengException {
		// Both sides register what they read with the same polarity.
		left.chaining(chains, rule, positive);
		right.chaining(chains, rule, positive);
	}
}
