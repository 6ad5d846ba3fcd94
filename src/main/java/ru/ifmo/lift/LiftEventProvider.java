package ru.ifmo.lift;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventManager;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

/**
 * Класс проинициализирует модель и запустит лифт
 */
public class LiftEventProvider
        implements EventProvider {

    /**
     * Событие, сигнализируещее о завершении работы с лифтом
     */
    public static final String seExit = "Exit";

    /**
     * Событие, сигнализируещее о добавлении новой задачи
     */
    public static final String seNewTaskAdded = "NewTaskAdded";

    /**
     * Событие, сигнализируещее о начале движения вверх
     */
    public static final String seGoUp = "GoUp";

    /**
     * Событие, сигнализируещее о начале движения вниз
     */
    public static final String seGoDown = "GoDown";

    /**
     * Событие, сигнализируещее о том, что  очередь пуста
     */
    public static final String seQueueIsEmpty = "QueueIsEmpty";

    /**
     * Событие, сигнализируещее о том, что лифт сломался
     */
    public static final String seHasBroken = "HasBroken";

    /**
     * Событие, сигнализируещее о том, что лифт был отремонтирован
     */
    public static final String seHasBeenRepaired = "HasBeenRepaired";

    /**
     * Событие, сигнализирующее о начале открытия дверей
     */
    public static final String seOpenTheDoors = "OpenTheDoors";

    /**
     * Событие, сигнализирующее о начале закрытия дверей
     */
    public static final String seCloseTheDoors = "CloseTheDoors";

    /**
     * Инициализация автомата
     *
     * @param engine Объект типа ModelEngine
     * @throws com.evelopers.common.exception.CommonException
     */
    public void init(ModelEngine engine)
            throws CommonException {

        // The ids oLift and oForm and the event names given as strings in Lift and BreakageForm
        // must match those used by the state machine model.
        EventManager eventManager = engine.getEventManager();

        // Инициализация лифта
        Lift lift = (Lift)engine.getControlledObjectsManager().
                getControlledObject("oLift"); 
        // The lift and the form get the event manager and references to each other before Start is
        // handled, since the actions it triggers use them.
        lift.setEventManager(eventManager);

        // Инициализация формы
        MainForm form = (MainForm)engine.getControlledObjectsManager().
                getControlledObject("oForm");
        form.setEventManager(eventManager);
        form.setLift(lift);
        lift.setForm(form);
        // The form is shown before Start, so the first state actions already have somewhere to
        // draw and print.
        form.setVisible(true);

        // Вызов события Start
        eventManager.handle(new Event("Start"), StateMachineContextImpl.create());
    }

    /**
     * Освобождение ресурсов
     */
    public void dispose() {
    }

}
