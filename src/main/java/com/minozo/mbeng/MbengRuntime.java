package com.minozo.mbeng;

import java.util.HashMap;
import java.util.Vector;

/**
 * Runs a rule set on the documents and values bound to its variables.
 */
public class MbengRuntime {
	MbengRuleSet ruleset;
	Logger log;
	// the record of the function being called
	Object[] local_ar;
	private HashMap<String,Object> bindings = new HashMap<String,Object>();
	private ChainingRuleSet memory;

	public MbengRuntime(MbengRuleSet ruleset, Logger log) {
		this.ruleset = ruleset;
		this.log = log;
	}
	public void bind(String name, Object value) {
		bindings.put(name, value);
	}
	public Object getBinding(String name) {
		return bindings.get(name);
	}
	Object getBinding(MbengVariable var) {
		Object obj = bindings.get(var.getName());
		if (obj == null && var instanceof MbengVariableClass) {
			obj = ((MbengVariableClass) var).getStaticBinding();
		}
		return obj;
	}
	void setBinding(MbengVariable var, Object value) {
		bindings.put(var.getName(), value);
	}

	/**
	 * Runs one rule once.
	 */
	public void run(String entryrule) throws MbengException {
		MbengRule rule = ruleset.rules.get(entryrule);
		if (rule == null) {
			throw new MbengException(ruleset.name, "unknown entry rule " + entryrule);
		}
		rule.fire(this);
	}

	/**
	 * Forward chaining: all rules are queued in file order; a changed node queues again the other
	 * rules whose condition read it, a new node the rules whose condition was false.
	 */
	public void run() throws MbengException {
		memory = new ChainingRuleSet(ruleset.rules.values());
		try {
			MbengRule rule;
			while ((rule = memory.next()) != null) {
				memory.fired(rule.fire(this));
			}
		} finally {
			memory = null;
		}
	}

	// The value of a rule set of type 'R'
	public String evaluate() throws MbengException {
		return ruleset.expression.evaluate(this);
	}

	ChainingRuleSet getMemory() {
		return memory;
	}
	void assertNode(MbengNode node) {
		memory.assertNode(node);
	}
	void addChangeDependency(MbengNode node) {
		if (memory != null) {
			memory.addChangeDependency(node);
		}
	}
	void logline(String line) {
		log.logline(line);
	}
	void logchange(MbengNode node, String oldvalue, String newvalue, String note) {
		logline("  " + node.getName() + ": '" + oldvalue + "' -> '" + newvalue + "'" + (note.length() > 0 ? " " + note : ""));
		if (memory != null) {
			memory.changed(node);
		}
	}
	Vector<MbengActionSequence.SequenceRule> getSequenceRules(MbengNode node) {
		Vector<MbengActionSequence.SequenceRule> found = new Vector<MbengActionSequence.SequenceRule>();
		for (MbengActionSequence.SequenceRule rule : ruleset.sequences) {
			if (rule.parent.equals(node.getName())) {
				found.add(rule);
			}
		}
		return found;
	}
	// The table's own schema if it has one, else the declared columns
	MbengList<String> getTableDef(MbengVariable var, MbengTable table) {
		if (table != null && table.getSchema() != null) {
			return table.getSchema();
		}
		return ((MbengTableVariable) var).columns;
	}
}
