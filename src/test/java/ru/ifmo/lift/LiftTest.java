/*
 * Runs the lift end to end: each test starts the engine from the /lift.xml resource, takes the
 * form and the lift by their ids, and presses the painted call buttons with a real mouse through
 * Robot. Progress is read only from the form's log: count splits its text into lines and counts
 * exact matches. await and waitUntil poll that count every 20 ms for up to a minute, and can
 * repair a breakage on the way. After each test the window is closed as from its title bar, and
 * the test waits until the form is no longer displayable.
 */
package ru.ifmo.lift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evelopers.unimod.runtime.ModelEngine;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Лифт, запущенный из настоящей модели так же, как его запускает ModelEngine.main
 */
public class LiftTest {

    static final String OPENING = "СОСТОЯНИЕ: двери открываются.";
    static final String OPENED = "СОСТОЯНИЕ: ожидание с открытыми дверьми.";

    MainForm form;
    Lift lift;
    Robot robot;

    @Before
    public void start() throws Exception {
        // start creates the controlled objects before it starts the state machine's thread, so
        // both lookups below find them.
        ModelEngine engine = ModelEngine.start("/lift.xml");
        form = (MainForm) engine.getControlledObjectsManager().getControlledObject("oForm");
        lift = (Lift) engine.getControlledObjectsManager().getControlledObject("oLift");
        robot = new Robot();
    }

    /**
     * Закрывает окно, как из заголовка, и ждёт, пока лифт не закончит работу
     */
    @After
    public void close() throws Exception {
        // The closing event reaches the form's window listener on the event thread, which sends
        // Exit to the engine; the wait ends once the form has been disposed, and it does not
        // repair.
        SwingUtilities.invokeAndWait(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
        waitUntil(() -> !form.isDisplayable(), false);
    }

    @Test
    public void startsWaitingOnItsWindow() throws Exception {
        await("СОСТОЯНИЕ: ожидание задания.", 1);
        assertTrue(form.isShowing());
    }

    @Test
    public void servesCallFromFloor() throws Exception {
        press(form.outCalls, 3, Lift.UPWARD);
        assertTrue(lift.isButtonHighlighted(3, Lift.UPWARD, true));
        // The request is logged exactly once.
        assertEquals(1, count("Был получен запрос с 3 этажа. Пассажир хочет ехать вверх."));

        await(OPENING, 1);
        // Opening the doors at floor 3 darkens the up call from that floor.
        assertFalse(lift.isButtonHighlighted(3, Lift.UPWARD, true));
        assertTrue(count("СОСТОЯНИЕ: движение вверх.") > 0);
    }

    @Test
    public void servesCallFromCabinAndRoutesCabinCallsByFloor() throws Exception {
        press(form.inCalls, 3, Lift.UNKNOWN);
        assertTrue(lift.isButtonHighlighted(3, Lift.UNKNOWN, false));
        assertEquals(1, count("Нажата кнопка внутри лифта. Пассажир хочет ехать на 3 этаж."));

        await(OPENED, 1);
        assertFalse(lift.isButtonHighlighted(3, Lift.UNKNOWN, false));

        // From floor 3 a call to 3 or 4 goes up, a call to 2 goes down.
        press(form.inCalls, 2, Lift.UNKNOWN);
        // Pressing 3 while standing at 3 lights its up button, as the check on floor 3 shows.
        press(form.inCalls, 3, Lift.UNKNOWN);
        press(form.inCalls, 4, Lift.UNKNOWN);
        assertTrue(lift.isButtonHighlighted(2, Lift.DOWNWARD, false));
        assertFalse(lift.isButtonHighlighted(2, Lift.UPWARD, false));
        assertTrue(lift.isButtonHighlighted(3, Lift.UPWARD, false));
        assertTrue(lift.isButtonHighlighted(4, Lift.UPWARD, false));
        assertFalse(lift.isButtonHighlighted(4, Lift.DOWNWARD, false));
    }

    @Test
    public void servesNearestInItsDirectionThenTurns() throws Exception {
        press(form.inCalls, 3, Lift.UNKNOWN);
        press(form.outCalls, 4, Lift.UPWARD);
        press(form.outCalls, 2, Lift.DOWNWARD);

        // The first opening is at 3, the cabin's own target, while both outside calls are still
        // lit.
        await(OPENING, 1);
        assertFalse(lift.isButtonHighlighted(3, Lift.UNKNOWN, false));
        assertTrue(lift.isButtonHighlighted(4, Lift.UPWARD, true));
        assertTrue(lift.isButtonHighlighted(2, Lift.DOWNWARD, true));

        // The second opening is at 4, ahead in the same direction; only then does the lift turn
        // down to 2.
        await(OPENING, 2);
        assertFalse(lift.isButtonHighlighted(4, Lift.UPWARD, true));
        assertTrue(lift.isButtonHighlighted(2, Lift.DOWNWARD, true));

        await(OPENING, 3);
        assertFalse(lift.isButtonHighlighted(2, Lift.DOWNWARD, true));
        assertTrue(count("СОСТОЯНИЕ: движение вниз.") > 0);
    }

    @Test
    public void ignoresLitButtonPressedAgain() throws Exception {
        // Each button is pressed twice, yet each request is logged once.
        press(form.inCalls, 3, Lift.UNKNOWN);
        press(form.inCalls, 3, Lift.UNKNOWN);
        press(form.outCalls, 4, Lift.DOWNWARD);
        press(form.outCalls, 4, Lift.DOWNWARD);

        assertEquals(1, count("Нажата кнопка внутри лифта. Пассажир хочет ехать на 3 этаж."));
        assertEquals(1, count("Был получен запрос с 4 этажа. Пассажир хочет ехать вниз."));
    }

    @Test
    public void takesFirstQueuedTaskWhenNoneLiesAhead() throws Exception {
        // After a breakage the lift would choose anew from where it stopped, so these rides
        // arrive (the rule of getFloorConsBreak).
        lift.wasBreakage = true;
        press(form.inCalls, 4, Lift.UNKNOWN);
        // The calls below are made while the cabin is still moving up to 4.
        await("СОСТОЯНИЕ: движение вверх.", 1);
        // On the way to 4, so that none of these lies ahead once the lift is there.
        press(form.outCalls, 1, Lift.UPWARD);
        press(form.outCalls, 2, Lift.UPWARD);
        press(form.outCalls, 5, Lift.DOWNWARD);
        press(form.outCalls, 3, Lift.DOWNWARD);

        // Up from 4: the first queued, 1, not the nearest, 2.
        await(OPENED, 1);
        // The flag is set again before the next choice.
        lift.wasBreakage = true;
        // The second opening is at 1, the first queued call, while the call from 2 is still lit.
        await(OPENED, 2);
        assertFalse(lift.isButtonHighlighted(1, Lift.UPWARD, true));
        assertTrue(lift.isButtonHighlighted(2, Lift.UPWARD, true));

        // Down from 2: the first queued, 5, not the nearest, 3.
        await(OPENED, 3);
        lift.wasBreakage = true;
        // Likewise, 5 is served before 3.
        await(OPENED, 4);
        assertFalse(lift.isButtonHighlighted(5, Lift.DOWNWARD, true));
        assertTrue(lift.isButtonHighlighted(3, Lift.DOWNWARD, true));
    }

    @Test
    public void breakageWaitsForRepairThenGoesOn() throws Exception {
        int floor = 1;
        // Rides alternate between floors 5 and 1, since 6 - 1 = 5 and 6 - 5 = 1, for at most 40
        // rides or until the breakage window shows. Each ride waits, without repairing, for one
        // more opening or a breakage.
        for (int ride = 0; ride < 40 && !broken(); ++ride) {
            floor = 6 - floor;
            press(form.inCalls, floor, Lift.UNKNOWN);
            int rides = ride + 1;
            waitUntil(() -> broken() || count(OPENING) == rides, false);
        }
        assertTrue("лифт так и не сломался", broken());
        // The requested floor stays lit while the lift is broken.
        assertTrue(lift.isButtonHighlighted(floor, Lift.UNKNOWN, false));

        // Openings are counted before the repair, so one more opening proves the lift went on.
        int opened = count(OPENING);
        repair();
        assertFalse(form.breakageForm.isVisible());
        await(OPENING, opened + 1);
        assertFalse(lift.isButtonHighlighted(floor, Lift.UNKNOWN, false));
    }

    @Test
    public void closingWindowEndsLift() throws Exception {
        await("СОСТОЯНИЕ: ожидание задания.", 1);
        // The @After method calls close again; the form is already not displayable, so that wait
        // ends at once.
        close();

        // The number of pieces is the count of logged states plus one.
        int states = form.info.getText().split("СОСТОЯНИЕ").length;
        lift.addNewTask(3, Lift.UNKNOWN, false);
        Thread.sleep(1000);
        // A second after the new task, no further state has been logged.
        assertEquals(states, form.info.getText().split("СОСТОЯНИЕ").length);
    }

    /**
     * Щелчок мышью в центр кнопки
     */
    void press(MainForm.ButtonsPanel panel, int floor, int direction) {
        // Every button with that floor and direction is clicked at its centre, in screen
        // coordinates; if none matches, nothing is clicked.
        for (CallButton button : panel.buttons) {
            if (button.floor == floor && button.getDirection() == direction) {
                Point p = panel.getLocationOnScreen();
                robot.mouseMove(p.x + (int) button.rect.getCenterX(), p.y + (int) button.rect.getCenterY());
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                // Lets the event queue handle the click before the test goes on.
                robot.waitForIdle();
            }
        }
    }

    boolean broken() {
        // No breakage window exists before the first breakage, hence the null check.
        return form.breakageForm != null && form.breakageForm.isVisible();
    }

    void repair() throws Exception {
        // invokeAndWait returns only after the click's listeners have run on the event thread.
        SwingUtilities.invokeAndWait(() -> form.breakageForm.button.doClick());
    }

    /**
     * Ждёт, пока в журнале не наберётся count строк line; поломку чинит
     */
    void await(String line, int count) throws Exception {
        // At least count, so lines logged after the awaited one do not stall the wait.
        waitUntil(() -> count(line) >= count, true);
    }

    /**
     * Ждёт условия не дольше минуты; если repairing, чинит поломку
     */
    void waitUntil(BooleanSupplier done, boolean repairing) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            // Fails the test once the minute has passed.
            assertTrue("не дождались", System.currentTimeMillis() < end);
            if (repairing && broken())
                repair();
            Thread.sleep(20);
        }
    }

    int count(String line) {
        // Only whole lines that equal the given text are counted.
        return Collections.frequency(Arrays.asList(form.info.getText().split("\n")), line);
    }
}
