package ru.ifmo.lift;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.EventManager;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

/**
 * Главная форма: шахта лифта, кнопки вызова и журнал его работы
 */
public class MainForm
        extends JFrame implements ControlledObject {

    private static final long serialVersionUID = 0L;

    private static final int SHAFT_WIDTH = 200;
    private static final int SHAFT_HEIGHT = 520;
    private static final int INFO_WIDTH = 480;
    private static final int BUTTON_WIDTH = 40;

    private static final Color BUTTON_COLOR = Color.LIGHT_GRAY;
    private static final Color LIT_BUTTON_COLOR = Color.YELLOW;

    ButtonsPanel outCalls;
    JPanel shaft;
    ButtonsPanel inCalls;
    JTextArea info;
    EventManager eventManager;
    Lift lift;
    BreakageForm breakageForm;

    /**
     * Конструктор класса
     */
    public MainForm() {
        super("Лифт");

        setResizable(false);
        // Closing from the title bar only sends Exit; the state machine closes the form.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                eventManager.handle(new Event(LiftEventProvider.seExit), StateMachineContextImpl.create());
            }
        });
        getContentPane().setLayout(new FlowLayout());

        // The buttons stand at the floors' heights as drawLift lays them out in the shaft: the
        // calls from the floors on the left, the buttons of the cabin on the right.
        outCalls = new ButtonsPanel(true);
        inCalls = new ButtonsPanel(false);
        int lHeight = (SHAFT_HEIGHT - 20) / Lift.FLOORS_COUNT;
        for (int floor = 1; floor <= Lift.FLOORS_COUNT; ++floor) {
            int top = SHAFT_HEIGHT - 15 - lHeight * floor;
            if (floor < Lift.FLOORS_COUNT)
                outCalls.buttons.add(new CallButton(floor, Lift.UPWARD,
                        new Rectangle(0, top, BUTTON_WIDTH, lHeight / 2)));
            if (floor > 1)
                outCalls.buttons.add(new CallButton(floor, Lift.DOWNWARD,
                        new Rectangle(0, top + lHeight / 2, BUTTON_WIDTH, lHeight / 2)));
            inCalls.buttons.add(new CallButton(floor, Lift.UNKNOWN,
                    new Rectangle(0, top, BUTTON_WIDTH, lHeight)));
        }
        getContentPane().add(outCalls);

        shaft = new JPanel() {
            private static final long serialVersionUID = 0L;

            // The lift draws itself straight onto the shaft, so once Swing has painted the panel
            // the lift is drawn again, unless the form has been closed meanwhile.
            protected void paintComponent(Graphics g) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (isDisplayable())
                            lift.drawLift();
                    }
                });
            }
        };
        shaft.setPreferredSize(new Dimension(SHAFT_WIDTH, SHAFT_HEIGHT));
        getContentPane().add(shaft);
        getContentPane().add(inCalls);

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
     * Состояние лифта: поломка. Окно предлагает починить лифт.
     */
    public void showBreakage(StateMachineContext context) {
        breakageForm = new BreakageForm(eventManager);
        breakageForm.setVisible(true);
    }

    /**
     * Завершение работы: окна закрываются
     */
    public void close(StateMachineContext context) {
        if (breakageForm != null)
            breakageForm.dispose();
        dispose();
    }

    /**
     * Вывод строки в журнал
     */
    public void printInfo(String text) {
        info.append(text + "\n");
        // A served floor's buttons go dark.
        outCalls.repaint();
        inCalls.repaint();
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

    /**
     * Кнопки вызова лифта: снаружи, на этажах, или внутри кабины
     */
    class ButtonsPanel
            extends JPanel {

        private static final long serialVersionUID = 0L;

        ArrayList<CallButton> buttons = new ArrayList<CallButton>();
        boolean outCall;

        ButtonsPanel(boolean outCall) {
            this.outCall = outCall;
            setPreferredSize(new Dimension(BUTTON_WIDTH, SHAFT_HEIGHT));

            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent event) {
                    for (CallButton button : buttons) {
                        int dx = event.getX() - (int) button.rect.getCenterX();
                        int dy = event.getY() - (int) button.rect.getCenterY();
                        if (dx * dx + dy * dy <= button.radius * button.radius)
                            lift.addNewTask(button.floor, button.getDirection(), outCall);
                    }
                }
            });
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            for (CallButton button : buttons) {
                int x = (int) button.rect.getCenterX();
                int y = (int) button.rect.getCenterY();
                int r = button.radius;

                if (lift.isButtonHighlighted(button.floor, button.getDirection(), outCall))
                    g.setColor(LIT_BUTTON_COLOR);
                else
                    g.setColor(BUTTON_COLOR);
                g.fillOval(x - r, y - r, 2 * r, 2 * r);
                g.setColor(Color.black);
                g.drawOval(x - r, y - r, 2 * r, 2 * r);

                // стрелка в сторону движения или номер этажа
                if (outCall) {
                    int d = r / 2 * button.getDirection();
                    g.fillPolygon(new int[] {x - r / 2, x + r / 2, x}, new int[] {y + d, y + d, y - d}, 3);
                } else
                    g.drawString(String.valueOf(button.floor), x - 3, y + 5);
            }
        }
    }
}
