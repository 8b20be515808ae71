package com.minozo.mbeng;

//
// Abstract rule subroutine. Used as function in rules with parameters
//
abstract class MbengFunction extends MbengRuleFuncProc {

    @Override
	String kind() {
		return "function";
	}
    abstract String execute(MbengRuntime e) throws MbengException;
    
    /**
     * Size of the local record allocated per call; arguments fill the first arity slots.
     */
    int number_of_variables;
    
    /**
     * Get the number of variables, which is the size
     * of the array of local variables used in executing the function.
     * @return number of local variables
     */
    public int getNumberOfVariables() {
    	return number_of_variables;
    }
}
