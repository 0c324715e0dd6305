/*
 * Drives native events through Desktop.act and checks what AWT listeners see and on which thread.
 * Each container is named and given a FlowLayout that logs its layouts. note appends the event,
 * the component's name and whether it ran on the event dispatch thread to got, a synchronized list
 * because more than one thread can write to it. model gives the peer's fModelPtr, which
 * Desktop.act commands use to address a component. show clears got after the queue drains, so
 * assertions see only what each test triggers.
 */
package apple.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import standin.Desktop;

public class ComponentEventsTest {
    final List<String> got = Collections.synchronizedList(new ArrayList<>());

    void note(String what, Component c) {
        got.add(what + " " + c.getName() + " " + EventQueue.isDispatchThread());
    }

    static int model(Component c) {
        return ((ComponentModel)CToolkit.targetToPeer(c)).fModelPtr;
    }

    <T extends Container> T named(T c, String name) {
        c.setName(name);
        c.setLayout(new FlowLayout() {
            public void layoutContainer(Container target) { note("layout", target); super.layoutContainer(target); }
        });
        return c;
    }

    Frame show(Component... children) throws Exception {
        Frame frame = named(new Frame("Events"), "frame");
        for (Component c : children) frame.add(c);
        // Fixed bounds give the later move and resize steps known starting values.
        frame.setBounds(10, 20, 300, 200);
        frame.setVisible(true);
        CToolkit.sToolkit.realSync(); // until the queue is empty: the frame is key and has its focus owner
        got.clear();
        return frame;
    }

    @Test
    public void resizeMoveAndForwardedEventsFromCocoaReachListenersOnTheEventThread() throws Exception {
        Button button = new Button("b");
        button.setName("button");
        Canvas canvas = new Canvas();
        canvas.setName("canvas");
        Frame frame = show(button, canvas);
        ComponentAdapter listener = new ComponentAdapter() {
            public void componentResized(ComponentEvent e) { note("resized " + e.getComponent().getSize(), e.getComponent()); }
            public void componentMoved(ComponentEvent e) { note("moved " + e.getComponent().getLocation(), e.getComponent()); }
            public void componentShown(ComponentEvent e) { note("shown", e.getComponent()); }
        };
        for (Component c : new Component[] {frame, button, canvas}) c.addComponentListener(listener);
        Desktop.act("resize " + model(button) + " 50 20");
        Desktop.act("move " + model(frame) + " 40 50");
        Desktop.act("forward " + model(canvas));
        // Waiting for an empty task on the event thread returns only after the events posted
        // before it have been dispatched.
        EventQueue.invokeAndWait(() -> {});
        // The log follows the order of the commands, and the forward to the canvas arrives as
        // componentShown.
        assertEquals("[resized java.awt.Dimension[width=50,height=20] button true, moved java.awt.Point[x=40,y=50] frame true, shown canvas true]", got.toString());
        assertEquals("canvas", Desktop.act("root " + model(frame))); // the first focusable
        got.clear();
        Desktop.act("resize " + model(frame) + " 400 300"); // Cocoa redraws the frame: the frame is laid out, then told
        awaitResized(400);
        // Only the first two entries are compared, since more layouts may follow the resize.
        assertEquals("[layout frame true, resized java.awt.Dimension[width=400,height=300] frame true]", got.subList(0, 2).toString());
        // The location stays at the earlier move to 40,50 while the size takes the native resize.
        assertEquals(new Rectangle(40, 50, 400, 300), frame.getBounds());
        EventQueue.invokeAndWait(() -> frame.setSize(377, 266));
        awaitResized(377);
        assertTrue(got.contains("resized java.awt.Dimension[width=377,height=266] frame true"));
        Point laidOut = button.getLocation();
        EventQueue.invokeAndWait(() -> { frame.invalidate(); frame.validate(); });
        assertEquals(laidOut, button.getLocation()); // the children were already laid out to the new size
    }

    /** Waits for the frame's resize to the given width, which comes when Cocoa redraws the frame. */
    void awaitResized(int width) throws InterruptedException {
        // Polls every 10 ms for at most 500 tries, about 5 seconds, and returns quietly on
        // timeout, so the assertions after it report the miss.
        for (int i = 0; i < 500 && !got.toString().contains("width=" + width + ","); i++) Thread.sleep(10);
    }

    @Test
    public void componentAddedRelaysOutItsParentOrItsWindowOnTheEventThread() throws Exception {
        Canvas canvas = new Canvas();
        Panel panel = named(new Panel(), "panel");
        panel.add(canvas);
        Frame frame = show(panel);
        Desktop.act("added " + model(canvas));
        EventQueue.invokeAndWait(() -> {});
        // An added event for the canvas lays out its parent panel twice and the frame not at all.
        assertEquals("[layout panel true, layout panel true]", got.toString());
        got.clear();
        Desktop.act("added " + model(frame));
        EventQueue.invokeAndWait(() -> {});
        // When the added component is the frame itself, the frame is what gets laid out.
        assertEquals("[layout frame true, layout frame true]", got.toString());
    }

    @Test
    public void focusRequestsAndChangeFocusMoveTheFocusOwnerOnTheEventThread() throws Exception {
        Button one = new Button("one"), two = new Button("two");
        TextField field = new TextField(10);
        one.setName("one");
        two.setName("two");
        field.setName("field");
        FocusListener listener = new FocusAdapter() {
            public void focusGained(FocusEvent e) { note("gained", e.getComponent()); }
        };
        for (Component c : new Component[] {one, field, two}) c.addFocusListener(listener);
        // With keyboard navigation on, buttons are focusable, so one becomes the first focus
        // owner. The finally block turns it off again even when an assertion fails, so later tests
        // keep the default.
        Desktop.act("keyboard on"); // buttons take focus too
        try {
            Frame frame = show(one, field, two);
            KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            assertEquals(one, focus.getFocusOwner()); // the shown frame is key, its first focusable the owner
            field.requestFocus();
            CToolkit.sToolkit.realSync();
            Desktop.act("focus " + model(field) + " next");
            CToolkit.sToolkit.realSync();
            assertEquals(two, focus.getFocusOwner());
            Desktop.act("focus " + model(two) + " prev");
            CToolkit.sToolkit.realSync();
            // The gain of one happened inside show and was cleared. The log holds the request to
            // field, next to two, then prev back to field.
            assertEquals("[gained field true, gained two true, gained field true]", got.toString());
            frame.dispose();
        } finally {
            Desktop.act("keyboard off");
        }
    }
}
