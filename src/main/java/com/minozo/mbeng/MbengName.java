/*
 * Resolves a dotted reference such as $doc.A.B. The top variable's binding, taken from the local
 * activation record or from the runtime, is turned into a node, and each part is then looked up as
 * a child in turn. evaluateNode can create missing children, evaluate returns the final node's
 * value, and evaluateParam returns the node or the raw binding. Once chaining has been called with
 * a nonzero positive, each resolved node is registered as a change dependency.
 */
package com.minozo.mbeng;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Vector;

//
// A simple reference to a node, like 'Name1.Name2.Name3.1'.
//
class MbengName extends MbengExpression {
	MbengVariable top;
	ArrayList<String> subnodes = new ArrayList<String>(3);
	private boolean inCondition;
	
	MbengName(String file, int line, MbengVariable top) {
		this.top = top;
		this.syntaxfile = file;
		this.syntaxline = line;
		this.inCondition = false;
	}
	void appendPart(String name) {
		subnodes.add(name);
	}
	private Object getTopBinding(MbengRuntime runtime) {
		return top instanceof MbengLocalVariable ? 
			((MbengLocalVariable)top).getBinding(runtime) :
			runtime.getBinding(top);
	}
	MbengNode evaluateNode(MbengRuntime runtime, boolean create) throws MbengException {
		MbengNode node = null;
		Object obj = getTopBinding(runtime);
		// When the binding is missing and the variable's kind is 2 or 3, a new instance is created
		// and bound, and a table also gets its schema. If instantiation fails, the name resolves
		// to null.
		if (obj == null && (top.getKind() == 2 ||
				            top.getKind() == 3)) {
			try {
				obj = top.newInstance();
				runtime.setBinding(top, obj);
				if (obj instanceof MbengTable) {
					((MbengTable)obj).setSchema(
							runtime.getTableDef(top, null));
				}
			} catch (InstantiationException e) {
				// just leave node not assigned (null)
			}
		}
		if (obj != null) {
			if (obj instanceof MbengNode) {
				node = (MbengNode) obj;
			} else if (obj instanceof MbengDocument) {
				node = ((MbengDocument) obj).getRootNode();
			} else if (obj instanceof MbengTable) {
				node = new MbengTableNode((MbengTable) obj,
						runtime.getTableDef(top, (MbengTable) obj));
			} else {
				throw new MbengException(this,
						"Variable does not evaluate to a node");
			}
		}
		if (node != null) {
			// A missing child ends the walk with null because the loop stops once node is null.
			// With create set, the missing child is built instead: it is placed after the node the
			// sequence rules pick or else appended last, logged as new, and asserted when working
			// memory exists.
			for (int i = 0; i < subnodes.size() && node != null; i++) {
				String subnode = subnodes.get(i);
				MbengNode child = node.findChild(subnode);
				if (child == null && create) {
					MbengDocument root = node.getDocument();
					child = root.newNode(subnode, "",
							node.defaultChildKind(), ' ');

					// child did not exist. Find the previous node
					Vector<MbengActionSequence.SequenceRule> seqrules =
						runtime.getSequenceRules(node);
					MbengNode after = MbengActionSequence.findAfterNode(
							child, node, null, seqrules);
					if (after != null) {
						node.insertChild(child, after);
					} else {
						node.appendChild(child);
					}
					runtime.logchange(child, "", "", "*NEW*");
					if (runtime.getMemory() != null) {
						runtime.assertNode(child);
					}
				}
				node = child;
			}
		}
		if (inCondition && node != null) {
			runtime.addChangeDependency(node);
		}
		return node;
	}
	@Override
	Object evaluateParam(MbengRuntime runtime) throws MbengException {
		Object obj;
		if (subnodes.size() > 0) {
			obj = evaluateNode(runtime, false);
		} else {
			obj = getTopBinding(runtime);
			// Without subnodes, only a local variable holding a node adds a dependency here; any
			// other binding is returned without one.
			if (inCondition && top instanceof MbengLocalVariable &&
					obj != null && obj instanceof MbengNode) {
				runtime.addChangeDependency((MbengNode)obj);
			}
		}
		return obj;
	}
	@Override
	String evaluate(MbengRuntime runtime) throws MbengException {
		String res;
		if (subnodes.size() > 0) {
			MbengNode node = evaluateNode(runtime, false);
			if (node != null) {
				res = node.getValue();
			} else {
				// An unresolved path reads as the empty string rather than null.
				res = "";
			}
		} else {
			Object obj = getTopBinding(runtime);
			if (inCondition && top instanceof MbengLocalVariable &&
					obj != null && obj instanceof MbengNode) {
				runtime.addChangeDependency((MbengNode)obj);
			}
			res = MbengVariableClass.getStringValue(obj);
		}
		return res;
	}
	@Override
	MbengNode evaluateNode(MbengRuntime runtime) throws MbengException {
		return evaluateNode(runtime, false);
	}

	
	@Override
	void print(PrintStream out) {
		out.print(this.getLocation() + ": " + top.getName());
		for (int i=0; i<subnodes.size(); i++) {
			out.print("." + subnodes.get(i));
		}
		out.println("");
	}


	@Override
	void chaining(ChainingRuleSet chains, MbengRule rule, int positive) throws MbengException {
		inCondition = positive != 0;	
	}

}
