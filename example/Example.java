/*
 * Builds a window whose controls, menu item, canvas and close button each print the event they
 * receive to standard output. The frame's border layout puts the control row north, a text area in
 * the centre, a drawn canvas east and a scrollbar south, under a View menu holding one check item.
 * After main returns, the window stays up and listeners keep firing until it is closed.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A plain AWT program: a frame with controls, a canvas and a menu; every listener prints what it
 * gets.
 */
public class Example {
    public static void main(String[] args) {
        Frame frame = new Frame("Example");
        Panel controls = new Panel();
        Button button = new Button("Press");
        button.addActionListener(e -> System.out.println("ActionEvent from button: " + e.getActionCommand()));
        Checkbox checkbox = new Checkbox("Bold");
        // ItemEvent.SELECTED is 1, so any other state change prints DESELECTED.
        checkbox.addItemListener(e -> System.out.println("ItemEvent from checkbox: " + e.getItem() + " " + (e.getStateChange() == 1 ? "SELECTED" : "DESELECTED")));
        Choice choice = new Choice();
        choice.add("red");
        choice.add("green");
        choice.add("blue");
        choice.addItemListener(e -> System.out.println("ItemEvent from choice: " + e.getItem()));
        TextField field = new TextField("", 20);
        field.addActionListener(e -> System.out.println("ActionEvent from text field: " + e.getActionCommand()));
        // Value 0, thumb 10, range 0 to 100, so the thumb moves from 0 to 90 and each adjustment
        // prints a value in that span.
        Scrollbar scrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 10, 0, 100);
        scrollbar.addAdjustmentListener(e -> System.out.println("AdjustmentEvent from scrollbar: " + e.getValue()));
        controls.add(button);
        controls.add(checkbox);
        controls.add(choice);
        controls.add(field);
        Canvas canvas = new Canvas() {
            // Runs on every repaint: the oval spans x 10 to 70 and y 10 to 50, inside the 100 by
            // 80 canvas.
            public void paint(Graphics g) {
                g.setColor(Color.blue);
                g.fillOval(10, 10, 60, 40);
                System.out.println("Canvas painted");
            }
        };
        canvas.setSize(100, 80);
        // Frame uses BorderLayout by default, so these constants choose the regions.
        frame.add(controls, BorderLayout.NORTH);
        frame.add(new TextArea("Notes", 5, 30), BorderLayout.CENTER);
        frame.add(canvas, BorderLayout.EAST);
        frame.add(scrollbar, BorderLayout.SOUTH);

        MenuBar menuBar = new MenuBar();
        Menu menu = new Menu("View");
        CheckboxMenuItem wrap = new CheckboxMenuItem("Wrap", false);
        wrap.addItemListener(e -> System.out.println("ItemEvent from menu item: " + e.getItem() + " " + (e.getStateChange() == 1 ? "SELECTED" : "DESELECTED")));
        menu.add(wrap);
        menuBar.add(menu);
        frame.setMenuBar(menuBar);

        frame.addWindowListener(new WindowAdapter() {
            // Without dispose the close button would only print; disposing releases the native
            // window.
            public void windowClosing(WindowEvent e) { System.out.println("WindowEvent: closing " + frame.getBounds()); frame.dispose(); }
        });
        // Position and size are set before showing, so the window first appears at 40,40 with size
        // 600 by 400.
        frame.setBounds(40, 40, 600, 400);
        frame.setVisible(true);
    }
}
