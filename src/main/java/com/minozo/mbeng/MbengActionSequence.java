package com.minozo.mbeng;

import java.util.Iterator;
import java.util.Vector;

//
// Sequence rules: the order of new children under a parent of a given name
//
class MbengActionSequence {
	static class SequenceRule {
		String parent;
		MbengList<String> children;

		SequenceRule(String parent, MbengList<String> children) {
			this.parent = parent;
			this.children = children;
		}
	}

	/**
	 * The first child of parent, other than skip, that a rule orders after child; null when none.
	 */
	static MbengNode findAfterNode(MbengNode child, MbengNode parent, MbengNode skip,
			Vector<SequenceRule> rules) {
		for (SequenceRule rule : rules) {
			int position = rule.children.indexOf(child.getName());
			if (position < 0) {
				continue;
			}
			Iterator<MbengNode> it = parent.childIterator(false);
			while (it.hasNext()) {
				MbengNode next = it.next();
				if ((skip == null || !skip.equals(next)) &&
						rule.children.indexOf(next.getName()) > position) {
					return next;
				}
			}
		}
		return null;
	}
}
