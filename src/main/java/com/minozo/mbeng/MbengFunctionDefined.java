package com.minozo.mbeng;

import java.util.Hashtable;
import java.util.ListIterator;

//
// Defined functions. Defined functions can be linked from other rule sets.
//
class MbengFunctionDefined extends MbengFunction implements MbengScope {
	private MbengList<MbengParameter> parameters;
	private MbengExpression body;
	private Hashtable<String,MbengVariable> variables;

	MbengFunctionDefined(String name, int arity) {
		this.name = name;
		this.arity = arity;
		this.number_of_variables = 0;
		this.body = null;
		this.variables = new Hashtable<String,MbengVariable>(10);
	}

	// parameters must be defined before body
	void defineParameters(MbengList<MbengParameter> pl) {
		// Parameters take offsets 0 to arity-1 in list order, matching where MbengFunctionCall
		// stores arguments; locals found later get higher offsets.
		parameters = pl;
		ListIterator<MbengParameter> li = pl.listIterator();
		while (li.hasNext()) {
			MbengParameter p = li.next();
			MbengLocalVariable v = new MbengLocalVariable(
					p.syntaxfile, p.syntaxline, p.name, number_of_variables++);
			variables.put(p.name, v);
		}
	}
	void define(String file, int line, MbengExpression e) {
		body = e;
		syntaxfile = file;
		syntaxline = line;
	}
	boolean defined() { return body != null; }
	String execute(MbengRuntime runtime) throws MbengException {
		return body.evaluate(runtime);
	}

	// We need to keep the variables beyond the end of the
	// parsing since they are shared with linked functions.
	public MbengLocalVariable findVariable(String file, int line, String name) {
		// An unknown name gets the next free offset and grows the record size; a known name is
		// marked as no longer new.
		MbengLocalVariable v = (MbengLocalVariable) variables.get(name);
		if (v == null) {
			v = new MbengLocalVariable(file, line, name, number_of_variables++);
			variables.put(name, v);
		} else {
			v.isNew = false;
		}
		return v;
	}
	
	// defining original parameters and body;
	void link(MbengRuleFuncProc ref) throws MbengException {
		// Takes over the other function's body and its variable table object, so both use the same
		// offsets.
		if (ref instanceof MbengFunctionDefined) {
			MbengFunctionDefined other = (MbengFunctionDefined) ref;
			this.parameters = other.parameters;
			this.body = other.body;
			this.variables = other.variables;
			this.number_of_variables = other.number_of_variables;
		} else {
			super.link(ref);
		}
	}
}
