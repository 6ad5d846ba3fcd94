package ru.ifmo.lift;

import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.EventManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

/**
 * Главная форма: шахта лифта и журнал его работы
 */
public class MainForm
        extends JFrame implements ControlledObject {

    private static final long serialVersionUID = 0L;

    private static final int SHAFT_WIDTH = 200;
    private static final int SHAFT_HEIGHT = 520;
    private static final int INFO_WIDTH = 360;

    JPanel shaft;
    JTextArea info;
    EventManager eventManager;
    Lift lift;

    /**
     * Конструктор класса
     */
    public MainForm() {
        super("Лифт");

        setResizable(false);
        getContentPane().setLayout(new FlowLayout());

        shaft = new JPanel() {
            private static final long serialVersionUID = 0L;

            // The lift draws itself straight onto the shaft, so once Swing has painted the panel
            // the lift is drawn again.
            protected void paintComponent(Graphics g) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        lift.drawLift();
                    }
                });
            }
        };
        shaft.setPreferredSize(new Dimension(SHAFT_WIDTH, SHAFT_HEIGHT));
        getContentPane().add(shaft);

        info = new JTextArea();
        info.setEditable(false);
        // The actions print from the state machine's thread; the log still follows its last line.
        ((DefaultCaret) info.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        JScrollPane scroll = new JScrollPane(info);
        scroll.setPreferredSize(new Dimension(INFO_WIDTH, SHAFT_HEIGHT));
        getContentPane().add(scroll);

        pack();
    }

    /**
     * Вывод строки в журнал
     */
    public void printInfo(String text) {
        info.append(text + "\n");
    }

    /**
     * @return область шахты, в которой рисуется лифт
     */
    public Rectangle getLiftRectangle() {
        return new Rectangle(shaft.getSize());
    }

    /**
     * @return графический контекст шахты
     */
    public Graphics getLiftGraphics() {
        return shaft.getGraphics();
    }

    /**
     * Установка ссылки на объект, управляющий событиями
     */
    public void setEventManager(EventManager manager) {
        eventManager = manager;
    }

    /**
     * Установка ссылки на лифт
     */
    public void setLift(Lift lift) {
        this.lift = lift;
    }
}
