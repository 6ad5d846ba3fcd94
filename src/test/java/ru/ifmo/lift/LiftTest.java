package ru.ifmo.lift;

import static org.junit.Assert.assertTrue;

import com.evelopers.unimod.runtime.ModelEngine;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Лифт, запущенный из настоящей модели так же, как его запускает ModelEngine.main
 */
public class LiftTest {

    MainForm form;
    Lift lift;

    @Before
    public void start() throws Exception {
        ModelEngine engine = ModelEngine.start("/lift.xml");
        form = (MainForm) engine.getControlledObjectsManager().getControlledObject("oForm");
        lift = (Lift) engine.getControlledObjectsManager().getControlledObject("oLift");
    }

    @After
    public void close() {
        form.dispose();
    }

    @Test
    public void startsWaitingOnItsWindow() throws Exception {
        await("СОСТОЯНИЕ: ожидание задания.", 1);
        assertTrue(form.isShowing());
    }

    /**
     * Ждёт, пока в журнале не наберётся count строк line, не дольше минуты
     */
    void await(String line, int count) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (count(line) < count) {
            assertTrue("нет строки: " + line, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    int count(String line) {
        return Collections.frequency(Arrays.asList(form.info.getText().split("\n")), line);
    }
}
