/*
 * Stand-in for the automaton runtime, which no registry serves: only what the lift calls.
 */
package com.evelopers.unimod.runtime;

/**
 * An object whose public methods taking a StateMachineContext are the model's actions.
 */
public interface ControlledObject {
}
