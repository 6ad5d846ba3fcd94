/*
 * Stand-in for the automaton runtime, which no registry serves: only what the lift calls.
 */
package com.evelopers.unimod.core.stateworks;

/**
 * An event, known to the state machine by its name.
 */
public class Event {

    private final String name;

    public Event(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
