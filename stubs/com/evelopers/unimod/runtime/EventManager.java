/*
 * Stand-in for the automaton runtime, which no registry serves: only what the lift calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

/**
 * Takes the events for the state machine.
 */
public interface EventManager {

    void handle(Event event, StateMachineContext context);
}
