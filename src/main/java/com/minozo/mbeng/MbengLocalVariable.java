/*
 * Describes a function-local variable stored at a fixed offset in the runtime's current activation
 * record, so reads and writes reach whichever call's local_ar is active; cloneMe returns the same
 * object because it holds no per-call state.
 */
package com.minozo.mbeng;

//
// A local variable
//
class MbengLocalVariable extends MbengVariableClass {
	boolean isNew;
	private int offset;
	
	MbengLocalVariable(String file, int line, String name, int offset) {
		this.name = name;
		this.syntaxfile = file;
		this.syntaxline = line;
		this.isNew = true;
		this.offset = offset;
	}
	Object getBinding(MbengRuntime runtime) {
		return runtime.local_ar[offset];
	}
	void setBinding(MbengRuntime runtime, Object value) {
		runtime.local_ar[offset] = value;
	}
	public int getKind() {
		return 4;
	}

	@Override
	Object getStaticBinding() {		
		return null;
	}
	@Override
	void link(MbengVariableClass var) {
		//  nothing for local variables
	}
	@Override
	MbengVariableClass cloneMe() {
		return this;
	}

	public Object newInstance() {
		return null;
	}
}
