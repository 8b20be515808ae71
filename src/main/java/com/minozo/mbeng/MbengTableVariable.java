/*
 * Declares a table variable of kind 3 whose new instance is an empty MbengTable; it may link only
 * with a same-named table variable whose column list is equal, and a clone keeps its location,
 * name and columns.
 */
package com.minozo.mbeng;

//
// A table variable with its declared columns
//
class MbengTableVariable extends MbengVariableClass {
	MbengList<String> columns;

	MbengTableVariable(String file, int line, String name, MbengList<String> columns) {
		this.syntaxfile = file;
		this.syntaxline = line;
		this.name = name;
		this.columns = columns;
	}
	public int getKind() {
		return 3;
	}
	public Object newInstance() {
		return new MbengTable();
	}
	@Override
	Object getStaticBinding() {
		// Returning null means an unbound table stays null in MbengRuntime.getBinding, so
		// getTableDef then falls back to these declared columns.
		return null;
	}
	@Override
	void link(MbengVariableClass var) throws MbengException {
		if (!(var instanceof MbengTableVariable) ||
				!columns.equals(((MbengTableVariable) var).columns)) {
			throw new MbengException(var, "cannot link table " + name + " with other columns");
		}
	}
	@Override
	MbengVariableClass cloneMe() {
		return new MbengTableVariable(syntaxfile, syntaxline, name, columns);
	}
}
