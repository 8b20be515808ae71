package com.minozo.mbeng;

//
// The action 'PATH = EXPR;'. A missing node on the path is created.
//
class MbengActionAssign extends MbengSyntaxElement {
	private MbengName target;
	private MbengExpression value;

	MbengActionAssign(String file, int line, MbengName target, MbengExpression value) {
		this.syntaxfile = file;
		this.syntaxline = line;
		this.target = target;
		this.value = value;
	}
	void execute(MbengRuntime runtime) throws MbengException {
		String newvalue = value.evaluate(runtime);
		if (target.top.getKind() == 1 && target.subnodes.isEmpty()) {
			runtime.setBinding(target.top, newvalue);
			return;
		}
		MbengNode node = target.evaluateNode(runtime, true);
		if (node == null) {
			throw new MbengException(this, "cannot assign to " + target.top.getName());
		}
		String oldvalue = node.getValue();
		// an unchanged value is no change, so it wakes no rule
		if (!oldvalue.equals(newvalue)) {
			node.setValue(newvalue);
			runtime.logchange(node, oldvalue, newvalue, "");
		}
	}
	void chaining(ChainingRuleSet chains, MbengRule rule) throws MbengException {
		target.chaining(chains, rule, 0);
		value.chaining(chains, rule, 0);
	}
}
