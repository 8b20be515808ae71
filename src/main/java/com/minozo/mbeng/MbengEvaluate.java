/*
 * Evaluates an expression to a rule-set source string at run time, parses it into a new rule set
 * and runs it in a separate runtime that shares the caller's log. Each environment attribute is
 * evaluated in the caller's runtime. Its value decides whether the name is declared in the new
 * rule set as a document or as a plain variable, and the value is bound once the new runtime
 * exists.
 */
package com.minozo.mbeng;

import java.io.PrintStream;

//
// Evaluate a string as a rule set
//
class MbengEvaluate extends MbengExpression {
	MbengExpression ruleexp;
	MbengList<MbengAttribute> environments;
	
	MbengEvaluate(String file, int line, MbengExpression r, MbengList<MbengAttribute> env) {
		this.ruleexp = r;
		this.environments = env;
		this.syntaxfile = file;
		this.syntaxline = line;
	}

	@Override
	String evaluate(MbengRuntime runtime) throws MbengException {
		String rulestring = this.ruleexp.evaluate(runtime);
		runtime.logline("[evaluate '" + rulestring + "']");
		MbengRuleSet rs = new MbengRuleSet("evaluate",'R',false,false);
		int n = environments == null ? 0 : environments.size();
		Object[] envbindings = n > 0 ? new Object[n] : null;
		int i;
		for (i=0; i<n; i++) {
			MbengAttribute attribute = environments.get(i);
			envbindings[i] = attribute.getExpression().evaluateParam(runtime);
			if (envbindings[i] instanceof MbengDocument) {
				rs.defineDocument(attribute.getName(),
						envbindings[i].getClass().getName());
			} else {
				// anything else becomes a plain variable
				rs.defineVariable(attribute.getName(), false);
			}
		}
		// Declarations must come before parsing so the rule text can use the environment names,
		// and envbindings holds the values until the new runtime exists to bind them.
		rs.parse(rulestring);
		MbengRuntime rt = new MbengRuntime(rs, runtime.log);
		for (i=0; i<n; i++) {
			MbengAttribute attribute = environments.get(i);
			rt.bind(attribute.getName(), envbindings[i]);
		}
		return rt.evaluate();
	}

	@Override
	Object evaluateParam(MbengRuntime runtime) throws MbengException {
		return this.evaluate(runtime);
	}
	
	@Override
	MbengNode evaluateNode(MbengRuntime runtime) throws MbengException {
		throw new MbengException(this, "'evaluate' cannot evaluate to a node");
	}

	@Override
	void chaining(ChainingRuleSet chains, MbengRule rule, int positive) throws MbengException {
		throw new MbengException(this, "cannot chain rule " + rule.name + " because of 'evaluate' function");
	}

	@Override
	void print(PrintStream out) {
	}

}
