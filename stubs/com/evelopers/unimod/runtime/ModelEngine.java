/*
 * Stand-in for the automaton runtime, which no registry serves: only what the lift calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the model (an XML class-path resource), creates its controlled objects and event
 * providers, and runs the state machine. Events are handled one at a time, in the order they
 * came, on one worker thread: handle only puts the event on the queue. Entering a final state
 * disposes the providers and ends the worker.
 */
public class ModelEngine implements EventManager {

    private final ControlledObjectsManager objects = new ControlledObjectsManager();
    private final List<EventProvider> providers = new ArrayList<>();
    private final Map<String, Element> states = new HashMap<>();
    private final BlockingQueue<Handling> queue = new LinkedBlockingQueue<>();
    private String state;
    private boolean running = true;

    private record Handling(Event event, StateMachineContext context) {
    }

    /**
     * Starts the model named by the first argument, e.g. /lift.xml.
     */
    public static void main(String[] args) throws Exception {
        start(args[0]);
    }

    public static ModelEngine start(String model) throws Exception {
        ModelEngine engine = new ModelEngine();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(ModelEngine.class.getResourceAsStream(model)).getDocumentElement();
        for (Element object : elements(root, "object"))
            engine.objects.add(object.getAttribute("id"), (ControlledObject) create(object));
        for (Element state : elements(root, "state"))
            engine.states.put(state.getAttribute("name"), state);
        engine.state = root.getAttribute("initial");

        new Thread(engine::run, "state machine").start();
        for (Element provider : elements(root, "provider"))
            engine.providers.add((EventProvider) create(provider));
        for (EventProvider provider : engine.providers)
            provider.init(engine);
        return engine;
    }

    public EventManager getEventManager() {
        return this;
    }

    public ControlledObjectsManager getControlledObjectsManager() {
        return objects;
    }

    public void handle(Event event, StateMachineContext context) {
        queue.add(new Handling(event, context));
    }

    private void run() {
        while (running) {
            try {
                Handling next = queue.take();
                process(next.event(), next.context());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The current state's transition on the event runs its action, then the machine enters the
     * target state and runs its enter action. An event with no transition here is dropped.
     */
    private void process(Event event, StateMachineContext context) throws Exception {
        for (Element transition : elements(states.get(state), "transition")) {
            if (transition.getAttribute("event").equals(event.getName())) {
                call(transition.getAttribute("action"), context);
                state = transition.getAttribute("to");
                Element target = states.get(state);
                call(target.getAttribute("enter"), context);
                if (target.hasAttribute("final")) {
                    for (EventProvider provider : providers)
                        provider.dispose();
                    running = false;
                }
                return;
            }
        }
    }

    /**
     * Calls an action written as objectId.method; an empty one does nothing.
     */
    private void call(String action, StateMachineContext context) throws Exception {
        if (action.isEmpty())
            return;
        int dot = action.indexOf('.');
        Object object = objects.getControlledObject(action.substring(0, dot));
        object.getClass().getMethod(action.substring(dot + 1), StateMachineContext.class)
                .invoke(object, context);
    }

    private static Object create(Element element) throws Exception {
        return Class.forName(element.getAttribute("class")).getConstructor().newInstance();
    }

    private static List<Element> elements(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); ++i)
            list.add((Element) nodes.item(i));
        return list;
    }
}
