package com.minozo.mbeng;

//
// Base of rules and functions: named, with an arity
//
abstract class MbengRuleFuncProc extends MbengSyntaxElement {
	String name;
	int arity;

	abstract String kind();
	abstract boolean defined();

	// Joins the same-named one of a linked rule set; only defined functions can.
	void link(MbengRuleFuncProc ref) throws MbengException {
		throw new MbengException(ref, "cannot link " + kind() + " " + name + ", defined at " + getLocation());
	}

	/**
	 * Arguments for a Java method: the runtime first, then runtime.local_ar converted to each
	 * parameter type.
	 */
	Object[] evaluateBuiltInArguments(MbengRuntime runtime, Class<?>[] argtypes,
			MbengSyntaxElement where) throws MbengException {
		Object[] args = new Object[argtypes.length];
		args[0] = runtime;
		for (int i = 1; i < argtypes.length; i++) {
			Object obj = runtime.local_ar[i - 1];
			if (argtypes[i] == String.class) {
				obj = MbengVariableClass.getStringValue(obj);
			} else if (argtypes[i] == MbengNode.class) {
				if (obj instanceof MbengDocument) {
					obj = ((MbengDocument) obj).getRootNode();
				}
				if (!(obj instanceof MbengNode)) {
					// a built-in function has no place in a rule file
					String tag = where.syntaxfile != null ? where.getLocation() : "builtin";
					throw new MbengException(tag, name + " argument " + i + " evaluates to null");
				}
			}
			args[i] = obj;
		}
		return args;
	}
}
