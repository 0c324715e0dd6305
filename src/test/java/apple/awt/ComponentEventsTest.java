package apple.awt;

import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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
        frame.setBounds(10, 20, 300, 200);
        frame.setVisible(true);
        EventQueue.invokeAndWait(() -> {});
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
            public void componentResized(ComponentEvent e) { note("resized", e.getComponent()); }
            public void componentMoved(ComponentEvent e) { note("moved", e.getComponent()); }
            public void componentShown(ComponentEvent e) { note("shown", e.getComponent()); }
        };
        for (Component c : new Component[] {frame, button, canvas}) c.addComponentListener(listener);
        Desktop.act("resize " + model(button) + " 50 20");
        Desktop.act("move " + model(frame) + " 40 50");
        Desktop.act("forward " + model(canvas));
        EventQueue.invokeAndWait(() -> {});
        assertEquals("[resized button true, moved frame true, shown canvas true]", got.toString());
        assertEquals("canvas", Desktop.act("root " + model(frame))); // the first focusable
    }

    @Test
    public void componentAddedRelaysOutItsParentOrItsWindowOnTheEventThread() throws Exception {
        Canvas canvas = new Canvas();
        Panel panel = named(new Panel(), "panel");
        panel.add(canvas);
        Frame frame = show(panel);
        Desktop.act("added " + model(canvas));
        EventQueue.invokeAndWait(() -> {});
        assertEquals("[layout panel true, layout panel true]", got.toString());
        got.clear();
        Desktop.act("added " + model(frame));
        EventQueue.invokeAndWait(() -> {});
        assertEquals("[layout frame true, layout frame true]", got.toString());
    }

    @Test
    public void changeFocusMovesNextOrPreviousThroughTheFocusManagerOnTheEventThread() throws Exception {
        Button button = new Button("b");
        button.setName("button");
        KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
            public Component getFocusOwner() { return button; }
            public void focusNextComponent(Component c) { note("next", c); }
            public void focusPreviousComponent(Component c) { note("previous", c); }
        });
        show(button);
        Desktop.act("focus " + model(button) + " next");
        Desktop.act("focus " + model(button) + " prev");
        EventQueue.invokeAndWait(() -> {});
        assertEquals("[next button true, previous button true]", got.toString());
    }
}
