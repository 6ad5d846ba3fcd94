/*
 * Shows a small fixed window saying the lift has broken, with one button to repair it. Pressing
 * the button hides the window, passes a "HasBeenRepaired" event with a new context to the event
 * manager given to the constructor, and then releases the window.
 */
package ru.ifmo.lift;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventManager;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class BreakageForm
        extends JFrame {

    private static final long serialVersionUID = 0L;

    private static final int WIDTH = 400;
    private static final int HEIGHT = 80;

    JLabel message;
    JButton button;
    EventManager eventManager;

    /**
     * Конструктор класса
     */
    BreakageForm(EventManager manager) {
        super("Внимание");

        eventManager = manager;

        int posX = 400;
        int posY = 485;
        setLocation(posX, posY);

        setSize(WIDTH, HEIGHT);
        setResizable(false);
        // The window cannot be closed from its frame, so the button is the only way to send the
        // repair event and dismiss it.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        getContentPane().setLayout(new BorderLayout());

        message = new JLabel("Извините, но лифт сломался. Починить?");
        message.setHorizontalAlignment(SwingConstants.CENTER);
        getContentPane().add(message, BorderLayout.CENTER);

        button = new JButton("Да");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Hidden first so it disappears before the event is handled, and disposed only
                // after the handle call returns.
                setVisible(false);

                // Событие повторного запуска лифта
                Event e = new Event("HasBeenRepaired");
                eventManager.handle(e, StateMachineContextImpl.create());

                dispose();
            }
        });

        getContentPane().add(button, BorderLayout.EAST);
    }
}
