/*
 * Stand-in for the automaton runtime, which no registry serves: only what the lift calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.CommonException;

/**
 * A source of events, started by the engine once the controlled objects exist.
 */
public interface EventProvider {

    void init(ModelEngine engine) throws CommonException;

    void dispose();
}
