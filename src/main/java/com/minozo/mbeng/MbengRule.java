package com.minozo.mbeng;

//
// A rule: an optional condition and assignments
//
class MbengRule extends MbengRuleFuncProc {
	MbengExpression condition;
	MbengList<MbengActionAssign> actions = new MbengList<MbengActionAssign>();

	MbengRule(String file, int line, String name) {
		this.syntaxfile = file;
		this.syntaxline = line;
		this.name = name;
	}
	@Override
	String kind() {
		return "rule";
	}
	boolean defined() {
		return true;
	}
	// A rule fires when it has no condition or its condition is not empty.
	boolean fire(MbengRuntime runtime) throws MbengException {
		if (condition != null && condition.evaluate(runtime).length() == 0) {
			return false;
		}
		runtime.logline("[rule " + name + "]");
		for (MbengActionAssign action : actions) {
			action.execute(runtime);
		}
		return true;
	}
	void chaining(ChainingRuleSet chains) throws MbengException {
		if (condition != null) {
			condition.chaining(chains, this, 1);
		}
		for (MbengActionAssign action : actions) {
			action.chaining(chains, this);
		}
	}
}
