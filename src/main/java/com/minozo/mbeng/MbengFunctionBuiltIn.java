/*
 * Wraps a reflected Java method as a rule function: evaluateBuiltInArguments converts the
 * arguments according to argtypes, the method is invoked on dummy_object, and its return value is
 * cast to the function's string result.
 */
package com.minozo.mbeng;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//
// Built-in functions
//
class MbengFunctionBuiltIn extends MbengFunction {
	Method java_function;
	Class<?>[] argtypes;
	Object dummy_object;

	MbengFunctionBuiltIn(String name, Class<?>[] argtypes, Method m, Object d) {
		this.name = name;
		this.java_function = m;
		this.dummy_object = d;
		this.argtypes = argtypes;
		// argtypes has one entry beyond the arity, so three types give a function of arity 2 with
		// two local slots.
		this.arity = argtypes.length-1;
		this.number_of_variables = this.arity;
	}
	boolean defined() { return true; }
	String execute(MbengRuntime runtime) throws MbengException {
		Object[] arguments = evaluateBuiltInArguments(runtime, argtypes, this);
		String res = null;
		try {
			res = (String)java_function.invoke(dummy_object, arguments);
		}
		catch (IllegalAccessException e) {
			throw new MbengException("builtin",
					"Illegally accessing java function");
		}
		catch (InvocationTargetException e) {
			throw new MbengException("builtin",
				    "Built-in function " + name + "/" + arity + " throws exception");
		}
		return res;
	}
	@Override
	void print(PrintStream out) {
		out.println("built-in function: " + name + ";");
	}
}
