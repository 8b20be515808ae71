/*
 * Calls a rule function with its own activation record. Each argument is evaluated in the caller's
 * record and stored in the first arity slots of a new array sized to the function's variable
 * count, and runtime.local_ar is swapped to that array for the call. Local variables read and
 * write local_ar by offset, so the swap keeps one call's locals apart from another's.
 */
package com.minozo.mbeng;

import java.io.PrintStream;
import java.util.ListIterator;

//
// Function call in an expression
//
class MbengFunctionCall extends MbengExpression {
	MbengFunction func;
	MbengList<MbengExpression> arguments;

	MbengFunctionCall(String file, int line, MbengFunction func, MbengList<MbengExpression> el) {
		this.func = func;
		this.arguments = el;
		this.syntaxfile = file;
		this.syntaxline = line;
	}

	@Override
	String evaluate(MbengRuntime runtime) throws MbengException {
		int arity = func.arity;
		// save our AR, replace the new AR first
		Object[] save_ar = runtime.local_ar;
		Object[] new_ar = new Object[func.getNumberOfVariables()];
		ListIterator<MbengExpression> en = arguments.listIterator();
		for (int i = 0; i < arity; i++) {
			MbengExpression arg = en.next();
			new_ar[i] = arg.evaluateParam(runtime);
			// A null argument is rejected with its 1-based position, so a null second argument is
			// reported as argument 2.
			if (new_ar[i] == null) {
				throw new MbengException(arg, func.name + " argument "
						+ (i + 1) + " evaluates to null");
			}
		}
		// Arguments are evaluated before the swap because they read the caller's locals, and the
		// old record is restored on both the return path and the exception path.
		try {
			runtime.local_ar = new_ar;
			String res = func.execute(runtime);
			runtime.local_ar = save_ar;
			return res;
		} catch (MbengException e) {
			runtime.local_ar = save_ar;
			throw e;
		}
	}

	@Override
	Object evaluateParam(MbengRuntime runtime) throws MbengException {
		return this.evaluate(runtime);
	}

	@Override
	MbengNode evaluateNode(MbengRuntime runtime) throws MbengException {
		throw new MbengException(this, "Function cannot evaluate to a node");
	}

	@Override
	void chaining(ChainingRuleSet chains, MbengRule rule, int positive) throws MbengException {
		ListIterator<MbengExpression> en = arguments.listIterator();
		for (int i = 0; i < func.arity; i++) {
			en.next().chaining(chains, rule, positive);
		}
	}

	@Override
	void print(PrintStream out) {
		out.println("function call to " + func.name + " with following arguments");
		ListIterator<MbengExpression> li = arguments.listIterator();
		while (li.hasNext()) {
			MbengExpression e = li.next();
			out.println("    argument: ");
			e.print(out);
		}
	}

}
