/*
 * Describes a variable bound in the runtime across rules, with a mutable flag and an optional
 * string static binding. Unlike a local variable, cloneMe builds a new object that carries the
 * same fields.
 */
package com.minozo.mbeng;

//
// Variable for inter-rule use
//
class MbengGlobalVariable extends MbengVariableClass {
	boolean mutable;
	String staticBinding;
	
	MbengGlobalVariable(String file, int line, String name) {
		this.name = name;
		this.syntaxfile = file;
		this.syntaxline = line;
		this.mutable = true;
		this.staticBinding = null;
	}
	
	MbengGlobalVariable(String name, boolean mutable) {
		this.name = name;
		this.mutable = mutable;
		this.staticBinding = null;
	}

	public int getKind() {
		return 1;
	}

	@Override
	Object getStaticBinding() {
		return staticBinding;
	}
	
	/**
	 * The binding is cast to String, so any non-string argument throws ClassCastException.
	 */
	void setStaticBinding(Object binding) {
		this.staticBinding = (String)binding;
	}
	
	@Override
	void link(MbengVariableClass var) throws MbengException {
		//  nothing for global variables
	}
	
	@Override
	MbengVariableClass cloneMe() {
		MbengGlobalVariable clone = new MbengGlobalVariable(syntaxfile, syntaxline, name);
		clone.mutable = this.mutable;
		clone.staticBinding = this.staticBinding;
		return clone;
	}

	public Object newInstance() {
		return "CannotReallyDoThis";
	}
}
