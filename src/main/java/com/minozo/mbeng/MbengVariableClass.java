package com.minozo.mbeng;

//
// Base of the variables declared in rule sets
//
abstract class MbengVariableClass extends MbengSyntaxElement implements MbengVariable {
	String name;

	public String getName() {
		return name;
	}
	// The value read before anything is bound at run time
	abstract Object getStaticBinding();
	// Joins the same-named variable of a linked rule set
	abstract void link(MbengVariableClass var) throws MbengException;
	abstract MbengVariableClass cloneMe();

	/**
	 * The string value of a binding: "" for null, a node's value, a document's root value.
	 */
	static String getStringValue(Object obj) {
		if (obj == null) {
			return "";
		} else if (obj instanceof MbengNode) {
			return ((MbengNode) obj).getValue();
		} else if (obj instanceof MbengDocument) {
			return ((MbengDocument) obj).getRootNode().getValue();
		}
		return obj.toString();
	}
}
