/*
 * Checks that removeTask drops every entry of a floor, whatever its flag, and recomputes the
 * minimum and maximum from what is left. An empty list reports Integer.MAX_VALUE as its minimum
 * and Integer.MIN_VALUE as its maximum.
 */
package ru.ifmo.lift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TaskListTest {

    @Test
    public void removeTaskDropsEveryTaskOfFloorAndRecomputesMinMax() {
        TaskList list = new TaskList();
        list.add(3, true);
        list.add(1, false);
        list.add(3, false);
        list.add(5, true);

        // Floor 2 was never added, so all four entries stay.
        list.removeTask(2);
        assertEquals(4, list.size());

        list.removeTask(3);
        assertEquals(2, list.size());
        assertFalse(list.contains(3, true));
        assertFalse(list.contains(3, false));
        assertEquals(1, list.minElem());
        assertEquals(5, list.maxElem());

        list.removeTask(1);
        // With 1 gone, only the entry for 5 is left.
        assertEquals(5, list.minElem());
        assertEquals(5, list.maxElem());

        list.removeTask(5);
        assertTrue(list.isEmpty());
        assertEquals(Integer.MAX_VALUE, list.minElem());
        assertEquals(Integer.MIN_VALUE, list.maxElem());
    }
}
