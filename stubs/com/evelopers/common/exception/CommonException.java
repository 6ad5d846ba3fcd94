/*
 * Stand-in for the automaton runtime, which no registry serves: only what the lift calls.
 */
package com.evelopers.common.exception;

/**
 * An error of the runtime, thrown by an event provider's init.
 */
public class CommonException extends Exception {

    private static final long serialVersionUID = 0L;
}
