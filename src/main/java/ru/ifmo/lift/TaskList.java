package ru.ifmo.lift;

import java.util.ArrayList;

/**
 * Очередь задач
 */
public class TaskList {

    /**
     * Holds Task objects in insertion order; the fallback in goUp and goDown takes index 0.
     */
    private ArrayList array;

    // Минимальный и максимальный элементы
    private int minValue = Integer.MAX_VALUE;
    /**
     * While the list is empty, the minimum stays Integer.MAX_VALUE and the maximum
     * Integer.MIN_VALUE, and minElem and maxElem return these.
     */
    private int maxValue = Integer.MIN_VALUE;

    /**
     * Конструктор
     */
    TaskList() {
        array = new ArrayList();
    }

    /**
     * @return минимальынй элемент
     */
    public int minElem() {
        return minValue;
    }

    /**
     * @return максимальный элемент
     */
    public int maxElem() {
        return maxValue;
    }

    /**
     * Добавление элемента
     */
    public void add(int floor, boolean outCall) {
        // No duplicate check here; callers use contains first.
        array.add(new Task(floor, outCall));
        
        if (floor < minValue)
            minValue = floor;

        if (floor > maxValue)
            maxValue = floor;
    }

    /**
     * Удаление всех задач для заданного этажа
     *
     * @param floor номер этажа
     */
    public void removeTask(int floor) {
        // Drops every task on the floor whatever its outCall, then recomputes min and max. A floor
        // that is not present leaves the contents unchanged.
        ArrayList tempArray = new ArrayList();

        for (int i = 0; i < array.size(); ++i)
            if (((Task) array.get(i)).floor != floor)
                tempArray.add(array.get(i));

        array = tempArray;
        definesMinMax();
    }

    /**
     * Метод определяющий, есть ли в тасклисте элемент.
     *
     * @param floor   этаж, для поиска
     * @param outCall признак, для какого нужно найти
     * @return true - если данный эдемент присутствует в очереди; false - иначе.
     */
    public boolean contains(int floor, boolean outCall) {
        for (int i = 0; i < array.size(); ++i) {
            Task t = (Task)array.get(i);
            // Both floor and outCall must match.
            if ( t.floor == floor && t.outCall == outCall)
                return true;
        }

        return false;
    }

    /**
     * Пусто ли множество?
     */
    public boolean isEmpty() {
        return array.isEmpty();
    }

    /**
     * Размер
     */
    public int size() {
        return array.size();
    }

    /**
     * Возвращает этаж элемента с заданным номером
     */
    public int itemFloor(int i) {
        // An index out of range returns 0 instead of throwing.
        if (i < 0 || i >= array.size())
            return 0;

        Task task = (Task) array.get(i);
        return task.floor;
    }

    /**
     * Возвращает признак снаружи лифта (true) или внутри (false)
     */
    public boolean itemOutCall(int i) {
        // An index out of range returns false instead of throwing.
        if (i < 0 || i >= array.size())
            return false;

        Task task = (Task) array.get(i);
        return task.outCall;
    }

    /**
     * Определение минимального и максимального этажей
     */
    private void definesMinMax() {
        // An empty list gives back the same sentinels as the field initial values.
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;

        for (int i = 0; i < array.size(); ++i) {
            if (((Task) array.get(i)).floor > max)
                max = ((Task) array.get(i)).floor;
            if (((Task) array.get(i)).floor < min)
                min = ((Task) array.get(i)).floor;
        }

        minValue = min;
        maxValue = max;
    }

}
