/*
 * Declares a one-method test that answers true or false for any object.
 */
package com.minozo.mbeng;

interface UnaryPredicate
{
    boolean execute(Object obj);
}
