/*
 * Holds a call button's floor, direction and screen rectangle, plus a radius derived from that
 * rectangle.
 */
package ru.ifmo.lift;

import java.awt.Rectangle;

/**
 * Кнопка вызова лифта
 */
final class CallButton {

    public int direction;
    public int floor;
    public int radius;
    public Rectangle rect;

    public CallButton(int floor, int direction, Rectangle rect) {
        this.floor = floor;
        this.direction = direction;
        this.rect = rect;
        // Shorter side over three, truncated: 30x24 gives 8.
        radius = Math.min(rect.width, rect.height) / 3;
    }

    public int getDirection() {
        return direction;
    }
}
