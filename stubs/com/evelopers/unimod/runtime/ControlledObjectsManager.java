/*
 * Stand-in for the automaton runtime, which no registry serves: only what the lift calls.
 */
package com.evelopers.unimod.runtime;

import java.util.HashMap;
import java.util.Map;

/**
 * The controlled objects of the model by their ids.
 */
public class ControlledObjectsManager {

    private final Map<String, ControlledObject> objects = new HashMap<>();

    void add(String id, ControlledObject object) {
        objects.put(id, object);
    }

    public ControlledObject getControlledObject(String id) {
        return objects.get(id);
    }
}
