/*
 * Declares a named document whose class is chosen by name and made by reflection; without a class
 * it is MbengDocumentClass.
 */
package com.minozo.mbeng;

//
// A document variable; the document is made on first use from its class
//
class MbengDocumentVariable extends MbengVariableClass {
	String className;

	MbengDocumentVariable(String file, int line, String name, String className) {
		this.syntaxfile = file;
		this.syntaxline = line;
		this.name = name;
		this.className = className != null ? className : "com.minozo.mbeng.MbengDocumentClass";
	}
	public int getKind() {
		// Not 1, the kind that MbengActionAssign binds directly, so assignments through this
		// variable go to nodes.
		return 2;
	}
	public Object newInstance() throws InstantiationException {
		try {
			// Needs a no-argument constructor; any failure is reported as InstantiationException
			// naming the variable and the class.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new InstantiationException("Cannot make document " + name + " of class " + className);
		}
	}
	@Override
	Object getStaticBinding() {
		return null;
	}
	@Override
	void link(MbengVariableClass var) throws MbengException {
		// Linking needs both variables to be documents of the same class name.
		if (!(var instanceof MbengDocumentVariable) ||
				!className.equals(((MbengDocumentVariable) var).className)) {
			throw new MbengException(var, "cannot link document " + name + " of another class");
		}
	}
	@Override
	MbengVariableClass cloneMe() {
		return new MbengDocumentVariable(syntaxfile, syntaxline, name, className);
	}
}
