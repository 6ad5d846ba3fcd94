/*
 * Stand-in for the automaton runtime, which no registry serves: only what the lift calls.
 */
package com.evelopers.unimod.runtime.context;

/**
 * What an event carries to the actions it runs; the lift needs nothing in it.
 */
public interface StateMachineContext {
}
