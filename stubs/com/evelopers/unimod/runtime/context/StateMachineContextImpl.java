/*
 * Stand-in for the automaton runtime, which no registry serves: only what the lift calls.
 */
package com.evelopers.unimod.runtime.context;

public class StateMachineContextImpl implements StateMachineContext {

    public static StateMachineContext create() {
        return new StateMachineContextImpl();
    }
}
