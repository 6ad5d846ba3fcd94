package ru.ifmo.lift;

/**
 * Задача, подлежащая обработке лифтом.
 */
final class Task {

    // Номер этажа.
    public int floor;

    // Если результат равен true, то поездка была вызвана снаружи.
    public boolean outCall;

    /**
     * Конструктор класса
     *
     * @param floor номер этажа
     * @param outCall признак, снаружи ли была вызвана кабина (в противном случае - внутри)
     */
    public Task(int floor, boolean outCall) {
        // A floor can hold one outside and one inside task at once; outCall tells them apart.
        this.floor = floor;
        this.outCall = outCall;
    }
}
