package com.minozo.mbeng;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Working memory of forward chaining: the queue of rules, the nodes each condition read, and the
 * rules whose condition was false.
 */
class ChainingRuleSet {
	private MbengList<MbengRule> queue = new MbengList<MbengRule>();
	private MbengList<MbengRule> falserules = new MbengList<MbengRule>();
	private LinkedHashMap<MbengRule,MbengList<MbengNode>> reads = new LinkedHashMap<MbengRule,MbengList<MbengNode>>();
	private MbengRule current;

	ChainingRuleSet(Collection<MbengRule> rules) throws MbengException {
		for (MbengRule rule : rules) {
			rule.chaining(this);
			queue.add(rule);
		}
	}
	private void requeue(MbengRule rule) {
		if (!queue.contains(rule)) {
			queue.add(rule);
		}
	}
	// Takes the next rule; what its condition reads is recorded anew.
	MbengRule next() {
		current = queue.poll();
		if (current != null) {
			reads.put(current, new MbengList<MbengNode>());
			falserules.remove(current);
		}
		return current;
	}
	void fired(boolean fired) {
		if (!fired) {
			falserules.add(current);
		}
	}
	void addChangeDependency(MbengNode node) {
		reads.get(current).add(node);
	}
	void changed(MbengNode node) {
		for (MbengRule rule : reads.keySet()) {
			if (rule == current) {
				continue;
			}
			for (MbengNode read : reads.get(rule)) {
				if (read.getClass() == node.getClass() && read.equals(node)) {
					requeue(rule);
					break;
				}
			}
		}
	}
	void assertNode(MbengNode node) {
		for (MbengRule rule : falserules) {
			requeue(rule);
		}
	}
}
