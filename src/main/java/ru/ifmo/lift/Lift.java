package ru.ifmo.lift;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.EventManager;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Random;

/**
 * Класс, содержащий методы, реализующие логику лифта в виде Actions
 */
public class Lift implements ControlledObject {

    /**
     * Drawing splits the shaft height into this many equal floor bands.
     */
    public static final int FLOORS_COUNT = 5;
    /**
     * Milliseconds the doors stay open in waitOpened.
     */
    public static final int STOP_DELAY = 3000;
    /**
     * Split over 200 frames in moveToFloor with integer division: 1500 / 200 = 7 ms per frame.
     */
    public static final int OVERALL_MOTION_TIME = 1500;

    /**
     * These values are also the direction argument of addNewTask and isButtonHighlighted.
     */
    public static final int UPWARD = 1;
    public static final int UNKNOWN = 0;
    public static final int DOWNWARD = -1;

    public static final String FONT_NAME = "ARIAL";

    private static final Color DOORS_COLOR = new Color(192, 192, 255);
    private static final Color LIFT_COLOR = new Color(128, 128, 255);
    private static final Color TEXT_COLOR = Color.WHITE;

    private EventManager eventManager;
    private MainForm mainForm;

    // Списки задач для движения вверх и вниз.
    private TaskList upperList = new TaskList();
    private TaskList lowerList = new TaskList();

    private int motionDirection = UPWARD;
    /**
     * Floors start at 1; the value is fractional while moving and after a breakage stops the cabin
     * between floors.
     */
    private double curFloor = 1.0;
    /**
     * 0.0 means closed, 1.0 fully open.
     */
    private double doorsState = 0.0;

    // Была ли поломка лифта во время последней поездки?
    boolean wasBreakage = false;

    /**
     * Состояние лиифта: ожидание задания.
     * Проверяет, все ли обработано. Если нет, задаем направление движения.
     */
    public void chooseDirection(StateMachineContext context) {
        mainForm.printInfo("СОСТОЯНИЕ: ожидание задания.");
        
        // With nothing queued no event is fired and the lift stays waiting until NewTaskAdded
        // arrives.
        if ((upperList.isEmpty()) && (lowerList.isEmpty()))
            return;

        Event event;
        // The last direction is kept, so the lift keeps going the way it went before.
        if (motionDirection == UPWARD)
            event = new Event("GoUp");
        else
            event = new Event("GoDown");

        eventManager.handle(event, StateMachineContextImpl.create());
    }

    /**
     * Состояние лифта: смена направления движения
     */
    public void changeDirection(StateMachineContext context) {
        if (motionDirection == UPWARD)
            motionDirection = DOWNWARD;
        else
            motionDirection = UPWARD;
    }

    /**
     * Состояние лифта: движение вверх
     */
    public void goUp(StateMachineContext context) {
        // Picks the nearest up-list floor at or above the current position; an empty list ends in
        // QueueIsEmpty.
        int minFloor = Integer.MAX_VALUE;
        boolean ok = false;

        // ищем этаж, лежащий выше текущего и ближайший к нему
        for (int i = 0; i < upperList.size(); ++i)
            if (upperList.itemFloor(i) >= curFloor)
                if (upperList.itemFloor(i) < minFloor) {
                    ok = true;
                    minFloor = upperList.itemFloor(i);
                }

        // No up-list floor lies above, so the first task in insertion order is taken, not the
        // nearest, and the cabin moves down to it.
        if (!ok) {
            // нет этажей выше текущего - должны ехать вниз
            if (upperList.size() > 0) {
                ok = true;
                minFloor = upperList.itemFloor(0);
            }
        }

        if (ok) {
            // вывод информации в виде текста
            if (minFloor > curFloor)
                mainForm.printInfo("СОСТОЯНИЕ: движение вверх.");
            else if (minFloor < curFloor)
                mainForm.printInfo("СОСТОЯНИЕ: движение вниз.");

            // имитация поломки по вероятности
            double destFloor = getFloorConsBreak(curFloor, minFloor);

            // движение лифта
            moveToFloor(destFloor);

            // если нет, значит произошла поломка
            if (destFloor == minFloor) {
                // Target reached: every up-list task for this floor goes at once, both outside and
                // inside calls.
                upperList.removeTask(minFloor);

                // пауза
                try {
                    // Pause before the doors open; an interrupt only shortens it.
                    Thread.sleep(500);
                } catch (Exception ex) {
                }

                // событие, через которое можно перейти в состояние открытия двери
                Event e = new Event("OpenTheDoors");
                eventManager.handle(e, StateMachineContextImpl.create());
            } else { // событие поломки лифта
                // The task stays queued, so after repair the lift resumes toward it from the
                // fractional floor where it stopped.
                Event e = new Event("HasBroken");
                eventManager.handle(e, StateMachineContextImpl.create());
            }
        } else {
            // очередь пуста - все задания обработаны
            Event event = new Event("QueueIsEmpty");
            eventManager.handle(event, StateMachineContextImpl.create());
        }
    }

    /**
     * Состояние лифта: движение вниз
     */
    public void goDown(StateMachineContext context) {
        // Mirror of goUp: the nearest down-list floor at or below the current position.
        int maxFloor = Integer.MIN_VALUE;
        boolean ok = false;

        // ищем этаж, лежащий ниже текущего и ближайший к нему
        for (int i = 0; i < lowerList.size(); ++i)
            if (lowerList.itemFloor(i) <= curFloor)
                if (lowerList.itemFloor(i) > maxFloor) {
                    ok = true;
                    maxFloor = lowerList.itemFloor(i);
                }

        // No down-list floor lies below, so the first task in insertion order is taken and the
        // cabin moves up to it.
        if (!ok) {
            // нет этажей ниже текущего - должны ехать вверх
            if (lowerList.size() > 0) {
                ok = true;
                maxFloor = lowerList.itemFloor(0);
            }
        }

        if (ok) {
            // вывод информации в виде текста
            if (maxFloor > curFloor)
                mainForm.printInfo("СОСТОЯНИЕ: движение вверх.");
            else if (maxFloor < curFloor)
                mainForm.printInfo("СОСТОЯНИЕ: движение вниз.");

            // имитация поломки по вероятности
            double destFloor = getFloorConsBreak(curFloor, maxFloor);

            // движение лифта
            moveToFloor(destFloor);

            // если нет, значит произошла поломка
            if (destFloor == maxFloor) {
                // Removes every down-list task for this floor, outside and inside calls alike.
                lowerList.removeTask(maxFloor);

                // пауза
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                }

                // событие, через которое можно перейти в состояние открытия двери
                Event e = new Event("OpenTheDoors");
                eventManager.handle(e, StateMachineContextImpl.create());
            } else { // событие поломки лифта
                Event e = new Event("HasBroken");
                eventManager.handle(e, StateMachineContextImpl.create());
            }
        } else {
            // очередь пуста - все задания обработаны
            Event event = new Event("QueueIsEmpty");
            eventManager.handle(event, StateMachineContextImpl.create());
        }
    }

    /**
     * Состояние лифта: начало открытия дверей
     */
    public void openTheDoors(StateMachineContext context) {
        mainForm.printInfo("СОСТОЯНИЕ: двери открываются.");

        // открываем двери
        for (int i = 0; i <= 50; ++i) {
            // 51 frames from 0.0 to 1.0 in steps of 0.02, about 5 ms each plus drawing time.
            doorsState = 0.02 * i;
            drawLift();
            try { Thread.sleep(5); } catch (Exception e) {}
        }
    }

    /**
     * С открытыми дверьми
     */
    public void waitOpened(StateMachineContext context) {
        mainForm.printInfo("СОСТОЯНИЕ: ожидание с открытыми дверьми.");

        // задержка, чтобы пассажир успел сесть
        try { Thread.sleep(STOP_DELAY); } catch (Exception e) {}

        // начинаем закрывать двери через специальное событие
        Event event = new Event("CloseTheDoors");
        // Closing starts only through this event, after the full STOP_DELAY.
        eventManager.handle(event, StateMachineContextImpl.create());
    }

    /**
     * Двери закрываются
     */
    public void closeTheDoors(StateMachineContext context) {
        mainForm.printInfo("СОСТОЯНИЕ: двери закрываются.");

        // закрываем двери
        for (int i = 50; i >= 0; --i) {
            // Same 51 frames in reverse, ending at exactly 0.0.
            doorsState = 0.02 * i;
            drawLift();
            try { Thread.sleep(5); } catch (Exception e) {}
        }
    }

    // =============================================================
    // Остальные методы класса
    // =============================================================

    /**
     * Установка ссылки на объект, управляющий событиями
     */
    public void setEventManager(EventManager manager) {
        eventManager = manager;
    }

    /**
     * Установка ссылки на главную форму
     */
    public void setForm(MainForm form) {
        mainForm = form;
    }

    /**
     * Добавление задачи
     * @param floor Номер этажа, на который нужно перейти
     * @param direction Направление, в котором нужно перейти (+1 - вверх, -1 - вниз, 0 - неопределенность)
     * @param outCall Флаг, показывающий, был ли получен сигнал снаружи лифта (true), или пассажир нажал
     * кнопку внутри лифта.
     */
    public void addNewTask(int floor, int direction, boolean outCall) {
        boolean added = false;

        // A task already present with the same floor and outCall is ignored, and then no event is
        // fired.
        if ((direction == UPWARD) && !upperList.contains(floor, outCall)) {
            upperList.add(floor, outCall);
            added = true;
            mainForm.printInfo("Был получен запрос с "+floor+" этажа. Пассажир хочет ехать вверх.");
        } else if ((direction == DOWNWARD) && !lowerList.contains(floor, outCall)) {
            lowerList.add(floor, outCall);
            added = true;
            mainForm.printInfo("Был получен запрос с "+floor+" этажа. Пассажир хочет ехать вниз.");
        } else if ((direction == UNKNOWN) && !isButtonHighlighted(floor, direction, outCall)) {
            // An inside call goes to the up list when the floor is at or above the fractional
            // current position, otherwise to the down list.
            if (floor >= curFloor)
                upperList.add(floor, outCall);
            else
                lowerList.add(floor, outCall);
            added = true;
            mainForm.printInfo("Нажата кнопка внутри лифта. Пассажир хочет ехать на "+floor+" этаж.");
        }

        // The state machine is told only when a task was really queued.
        if (added) { // если добавлена новая задача, выкидываем специальное событие
            Event event = new Event("NewTaskAdded");
            eventManager.handle(event, StateMachineContextImpl.create());
        }
    }

    /**
     * Отображение кабины лифта и связанных с ним элементов на форме
     */
    public void drawLift() {
        // получаем указатель на прямоугольник, содержащий лифт
        Rectangle rect = mainForm.getLiftRectangle();

        // создаем картинку
        BufferedImage bufImage = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_3BYTE_BGR);
        // Everything is drawn into an off-screen image first and copied to the form in one call.
        Graphics g = bufImage.getGraphics();

        // отображаем шахту
        drawWell(g, rect);

        // задаем координаты
        int x0 = rect.x + rect.width / 2;
        // y0 is the shaft bottom 15 px above the rectangle edge; floor f has its cabin top at y0 -
        // lHeight * f. A height of 520 gives dy 500, lHeight 100 and lWidth 66.
        int y0 = rect.y + rect.height - 15;
        int dy = rect.height - 20;
        int lHeight = dy / FLOORS_COUNT;
        int lWidth = lHeight * 2 / 3;

        // текст
        String floorText = "Этаж: " + Math.floor(10.0 * curFloor) / 10.0;

        // область отображения самой кабины лифта, правой и левой дверей и текста
        Rectangle liftBody = new Rectangle(x0 - lWidth / 2, (int) (y0 - lHeight * curFloor),
                lWidth, lHeight);
        // Each door is half the cabin width. At doorsState 0 they meet at the centre, and at 1
        // each is shifted out by half a cabin. Doors are 80% of cabin height, starting 0.1 floor
        // below its top.
        Rectangle leftDoor = new Rectangle((int) (x0 - lWidth * 0.5 * (1 + doorsState) + 1),
                (int) (y0 - lHeight * (curFloor - 0.1)),
                lWidth / 2, (int) (lHeight * 0.8));
        Rectangle rightDoor = new Rectangle((int) (x0 + lWidth * 0.5 * doorsState + 1),
                (int) (y0 - lHeight * (curFloor - 0.1)),
                lWidth / 2, (int) (lHeight * 0.8));
        // Only x and y are used, as the text baseline.
        Rectangle textRect = new Rectangle(rect.x, rect.y + rect.height - 10, floorText.length() * 8, 10);

        // рисуем лифт
        g.setColor(LIFT_COLOR);
        g.fillRect(liftBody.x, liftBody.y, liftBody.width, liftBody.height);
        g.setColor(Color.black);
        g.drawRect(liftBody.x, liftBody.y, liftBody.width, liftBody.height);

        // рисуем левую дверь
        g.setColor(DOORS_COLOR);
        g.fillRect(leftDoor.x, leftDoor.y, leftDoor.width, leftDoor.height);
        g.setColor(Color.black);
        g.drawRect(leftDoor.x, leftDoor.y, leftDoor.width, leftDoor.height);

        // рисуем правую дверь
        g.setColor(DOORS_COLOR);
        g.fillRect(rightDoor.x, rightDoor.y, rightDoor.width, rightDoor.height);
        g.setColor(Color.black);
        g.drawRect(rightDoor.x, rightDoor.y, rightDoor.width, rightDoor.height);

        // рисуем текст
        g.setColor(TEXT_COLOR);
        g.setFont(new Font(FONT_NAME, Font.BOLD, 16));
        g.drawString(floorText, textRect.x, textRect.y);

        // отображаем всех на экране
        Graphics liftGraphics = mainForm.getLiftGraphics();
        liftGraphics.drawImage(bufImage, 0, 0, rect.width, rect.height, mainForm);
    }

    /**
     * Есть ли в очереди лифта event floor
     *
     * @param floor   этаж, для которого осуществляется поиск
     * @param direction направление, для которого осуществляется поиск
     * @param outCall признак, для какого применяется
     * @return true - если данный эдемент присутствует в той или иной очереди; false - иначе
     */
    public boolean isButtonHighlighted(int floor, int direction, boolean outCall) {
        // UNKNOWN direction matches a task in either list.
        boolean up = upperList.contains(floor, outCall);
        boolean down = lowerList.contains(floor, outCall);

        if (direction == UPWARD) return up;
        if (direction == DOWNWARD) return down;

        return up | down;
    }

    /**
     * Отображение шахты лифта на форме
     */
    private void drawWell(Graphics g, Rectangle rect) {
        // координаты центра отрезка, задающего размеры одного этажа
        int y = rect.y + rect.height - 15;         // координаты
        // Uses the same baseline and floor height as drawLift, so the lines match the cabin
        // positions.
        int dy = (rect.height - 20) / FLOORS_COUNT;  // параметры
        int dx = dy * 2/3;

        g.setColor(TEXT_COLOR);
        // горизонтальные чёрточки, указывающие границы между этажами
        for (int i = 1; i < FLOORS_COUNT; ++i)
            g.drawLine(rect.x, y - dy * i, rect.x + rect.width, y - dy * i);

        // линии, указывающие ширину шахты лифта
        g.drawLine(rect.x + rect.width / 2 - dx / 2, y - dy * FLOORS_COUNT, rect.x + rect.width / 2 - dx / 2, y);
        g.drawLine(rect.x + rect.width / 2 + dx / 2, y - dy * FLOORS_COUNT, rect.x + rect.width / 2 + dx / 2, y);
    }

    /**
     * Плавное перемещение лифта от текущего этажа к указанному
     *
     * @param destFloor этаж, на который нужно переместиться
     */
    private void moveToFloor(double destFloor) {
        double delta = destFloor - curFloor;
        double startFloor = curFloor;
        int steps = 200;
        int time = OVERALL_MOTION_TIME / steps;
        // Frames are |delta| * 40 truncated, at least 10. A 2-floor move takes 80 frames of 7 ms,
        // about 560 ms plus drawing; a zero move still redraws 11 times.
        double iter = Math.max(10, (int) Math.abs(delta * steps / 5));

        // перемещаем лифт плавно - от startFloor до destFloor
        for (int i = 0; i <= iter; ++i) {
            curFloor = (i == iter) ? destFloor : startFloor + (delta * i) / iter;
            drawLift();
            try { Thread.sleep(time); } catch (Exception e) {}
        }
    }

    /**
     * Будет ли (с большой вероятностью или нет) в ближайшем будущем поломка лифта?
     *
     * @param fromFloor с этажа, на котором стоит
     * @param toFloor на который нужно переместиться
     * @return номер этажа, на котором остановился, если не доехал
     */
    private double getFloorConsBreak(double fromFloor, double toFloor) {
        // если произошла поломка, то следующая поездка будет нормальная
        if (wasBreakage) {
            // Right after a breakage the next trip always reaches its target.
            wasBreakage = false;
            return toFloor;
        }

        // с вероятностью по поломку
        Random rand = new Random(System.currentTimeMillis());

        // Two fair coin flips give a breakage chance of 1/4. nextInt(9) gives 0..8, so the cabin
        // stops 10% to 90% of the way. From 1 to 5 with 3 it stops at 1 + 4 * 4 / 10 = 2.6.
        if (rand.nextBoolean() && rand.nextBoolean()) {
            wasBreakage = true;
            return fromFloor + (toFloor - fromFloor) * (1 + Math.abs(rand.nextInt(9))) / 10.0;
        } else
            return toFloor;
    }
}
