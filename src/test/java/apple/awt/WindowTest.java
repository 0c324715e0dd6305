/*
 * Exercises the window peers against native windows that Desktop.act describes. Frames, dialogs
 * and plain windows pass titles, styles, state, bounds, menus and icons to the native side. A
 * window moved across screens takes the new device once the event queue runs. Cocoa window events
 * become AWT window and focus events, and an applet frame lives inside a given Cocoa view. The
 * static block sets up two screens before any test. show() gives each window the same bounds,
 * makes it visible and returns its peer.
 */
package apple.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import standin.Desktop;

public class WindowTest {
    static {
        // Runs when the class loads, so every test sees a 1440x900 and a 1024x768 screen.
        Desktop.act("screens 1440x900 1024x768");
    }

    static String describe(int handle) {
        return Desktop.act("describe " + handle);
    }

    /**
     * Padding both sides with spaces makes each part match only whole space-separated tokens, so
     * "type=7" does not match inside "type=71".
     */
    static void has(String described, String... parts) {
        for (String part : parts) assertTrue(described + " lacks " + part, (" " + described + " ").contains(" " + part + " "));
    }

    @SuppressWarnings("unchecked")
    static <T> T peer(Object target) {
        return (T)CToolkit.targetToPeer(target);
    }

    static <T> T show(Window window) {
        window.setBounds(10, 20, 300, 200);
        window.setVisible(true);
        return peer(window);
    }

    @Test
    public void frameAndOwnedDialogReachTheNativeWindow() throws Exception {
        Frame frame = new Frame("Title");
        CFrame peer = show(frame);
        has(describe(peer.fNSWindow), "window parent=0 bounds=10,20,300,200", "owner=0", "type=15", "title=Title", "state=0", "visible=1", "dialog=0");
        Dialog dialog = new Dialog(frame, "Ask");
        dialog.setVisible(true);
        has(describe(((CWindow)peer(dialog)).fNSWindow), "owner=" + peer.fNSWindow, "dialog=1", "title=Ask");
        Window popup = new Window(frame);
        popup.setVisible(true);
        has(describe(((CWindow)peer(popup)).fNSWindow), "owner=" + peer.fNSWindow, "type=0", "dialog=0", "visible=1");

        frame.setTitle("New");
        frame.setResizable(false);
        frame.setState(Frame.ICONIFIED);
        frame.setMaximizedBounds(new Rectangle(0, 22, 800, 600));
        frame.toBack();
        // Making the frame not resizable changes its type from 15 to 7.
        has(describe(peer.fNSWindow), "title=New", "type=7", "state=1", "maxbounds=0,22,800,600", "order=back");
        assertEquals(Frame.ICONIFIED, peer.getState());
        frame.setMaximizedBounds(null);
        frame.toFront();
        has(describe(peer.fNSWindow), "maxbounds=none", "order=front");

        assertEquals(22, frame.getInsets().top);
        frame.setMinimumSize(new Dimension(100, 50));
        frame.setSize(400, 300);
        // The minimum height reaches the native window with the 22-pixel top inset added: 50 + 22
        // = 72.
        has(describe(peer.fNSWindow), "bounds=10,20,400,300", "minsize=100x72");

        // The point returned is a copy, so translating it leaves the frame where it was.
        Point location = frame.getLocationOnScreen();
        location.translate(5, 5);
        assertEquals(new Point(10, 20), frame.getLocationOnScreen());

        frame.dispose();
        // dispose clears the peer's native window handle to 0.
        assertEquals(0, peer.fNSWindow);
    }

    @Test
    public void menuBarAndIconReachTheNativeWindow() throws Exception {
        Frame frame = new Frame("Menus");
        CFrame peer = show(frame);
        MenuBar bar = new MenuBar();
        bar.add(new Menu("File"));
        frame.setMenuBar(bar);
        frame.setIconImage(new BufferedImage(16, 24, BufferedImage.TYPE_INT_ARGB));
        // The native window holds the bar peer's handle and the icon's 16x24 size.
        has(describe(peer.fNSWindow), "menubar=" + ((CMenuBar)peer(bar)).fModelPtr, "iconsize=16x24");
        frame.setMenuBar(null);
        has(describe(peer.fNSWindow), "menubar=0");
        frame.dispose();
    }

    @Test
    public void styleFollowsDecorationResizingAndBrushedMetal() throws Exception {
        Frame plain = new Frame();
        plain.setUndecorated(true);
        Dialog fixed = new Dialog(plain);
        fixed.setResizable(false);
        // An undecorated frame gets type 0, and a dialog that is not resizable gets type 7.
        has(describe(((CWindow)show(plain)).fNSWindow), "type=0");
        fixed.setVisible(true);
        has(describe(((CWindow)peer(fixed)).fNSWindow), "type=7");
        // The property takes effect only when resetOptions reads it; the finally block clears it
        // and resets again for later tests.
        System.setProperty("apple.awt.brushMetalLook", "true");
        RuntimeOptions.resetOptions();
        try {
            Frame metal = new Frame();
            Frame bare = new Frame();
            bare.setUndecorated(true);
            Dialog dialog = new Dialog(metal);
            has(describe(((CWindow)show(bare)).fNSWindow), "type=256");
            // The decorated brushed-metal frame gets a transparent background, while the dialog
            // keeps type 15.
            has(describe(((CWindow)show(metal)).fNSWindow), "type=271", "background=00000000");
            dialog.setVisible(true);
            has(describe(((CWindow)peer(dialog)).fNSWindow), "type=15");
            metal.dispose();
            bare.dispose();
        } finally {
            System.clearProperty("apple.awt.brushMetalLook");
            RuntimeOptions.resetOptions();
            plain.dispose();
        }
    }

    @Test
    public void windowMovedToSecondScreenTakesItsDevice() throws Exception {
        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        Frame frame = new Frame("Moving");
        CFrame peer = show(frame);
        assertSame(screens[0], peer.getGraphicsConfiguration().getDevice());

        CountDownLatch release = new CountDownLatch(1);
        // The latch blocks the event thread, so the move's effect stays queued and the device is
        // still screen 0 until it is released.
        EventQueue.invokeLater(() -> { try { release.await(); } catch (InterruptedException e) { } });
        // x=1500 is past the first screen's width of 1440, so the window lands on the second
        // screen.
        assertEquals("ok", Desktop.act("move " + peer.fNSWindow + " 1500 100"));
        assertSame(screens[0], peer.getGraphicsConfiguration().getDevice());
        release.countDown();
        EventQueue.invokeAndWait(() -> { });
        assertSame(screens[1], peer.getGraphicsConfiguration().getDevice());
        assertEquals(new Point(1500, 100), frame.getLocationOnScreen());

        Object config = peer.getGraphicsConfiguration();
        ((CGraphicsDevice)screens[0]).displayChanged();
        assertSame(config, peer.getGraphicsConfiguration());
        ((CGraphicsDevice)screens[1]).displayChanged();
        assertNotSame(config, config = peer.getGraphicsConfiguration());

        // x=5000 is past both screens, which end at 1440 + 1024 = 2464, yet the window keeps its
        // device and configuration.
        Desktop.act("move " + peer.fNSWindow + " 5000 100");
        EventQueue.invokeAndWait(() -> { });
        assertSame(config, peer.getGraphicsConfiguration());
        assertEquals(new Point(5000, 100), frame.getLocationOnScreen());
        frame.dispose();
    }

    /** Runs the queue until it is empty, and hands back what was noted since the last call. */
    static String noted(List<String> got) {
        // realSync runs the event queue until it is empty, so every event posted so far has been
        // noted.
        CToolkit.sToolkit.realSync();
        String noted = got.toString();
        got.clear();
        return noted;
    }

    @Test
    public void cocoaPostsWindowEventsAndReportsTheWindowsTheProgramMoves() throws Exception {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        AWTEventListener notes = e -> {
            Object name = ((ComponentEvent)e).getComponent().getName();
            // Only named components are noted, and only the part of paramString before its first
            // comma, which is the event id.
            if (name != null) got.add(e.paramString().replaceAll(",.*", "") + " " + name);
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(notes, AWTEvent.WINDOW_EVENT_MASK | AWTEvent.WINDOW_FOCUS_EVENT_MASK | AWTEvent.WINDOW_STATE_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
        Frame frame = new Frame("Events");
        Dialog dialog = new Dialog(frame, "Owned");
        TextField field = new TextField(10);
        frame.setLayout(new FlowLayout());
        frame.add(field);
        frame.setName("frame");
        field.setName("field");
        dialog.setName("dialog");
        dialog.addWindowListener(new WindowAdapter() {
            // Closing the dialog disposes of it, which the close command below relies on.
            public void windowClosing(WindowEvent e) { e.getWindow().dispose(); }
        });
        try {
            show(frame);
            assertEquals("[WINDOW_ACTIVATED frame, WINDOW_GAINED_FOCUS frame, WINDOW_OPENED frame, FOCUS_GAINED field]", noted(got));
            dialog.setVisible(true);
            int window = ((CWindow)peer(dialog)).fNSWindow;
            assertEquals("[FOCUS_LOST field, WINDOW_LOST_FOCUS frame, WINDOW_DEACTIVATED frame, WINDOW_ACTIVATED dialog, WINDOW_GAINED_FOCUS dialog, WINDOW_OPENED dialog, FOCUS_GAINED dialog]", noted(got));
            field.requestFocus(); // its window is made key
            assertEquals("[FOCUS_LOST dialog, WINDOW_LOST_FOCUS dialog, WINDOW_DEACTIVATED dialog, WINDOW_ACTIVATED frame, WINDOW_GAINED_FOCUS frame, FOCUS_GAINED field]", noted(got));
            dialog.toFront();
            assertEquals("[FOCUS_LOST field, WINDOW_LOST_FOCUS frame, WINDOW_DEACTIVATED frame, WINDOW_ACTIVATED dialog, WINDOW_GAINED_FOCUS dialog, FOCUS_GAINED dialog]", noted(got));
            Desktop.act("close " + window); // the listener disposes of it: the owner becomes key again
            assertEquals("[WINDOW_CLOSING dialog, FOCUS_LOST dialog, WINDOW_LOST_FOCUS dialog, WINDOW_DEACTIVATED dialog, WINDOW_ACTIVATED frame, WINDOW_GAINED_FOCUS frame, WINDOW_CLOSED dialog, FOCUS_GAINED field]", noted(got));
            assertEquals("0", Desktop.act("find " + window)); // freed

            frame.addWindowStateListener(e -> got.add(e.getOldState() + " to " + e.getNewState()));
            frame.setState(Frame.ICONIFIED);
            // Iconifying also takes focus from the field and the frame, and deiconifying gives it
            // back after the state events.
            assertEquals("[FOCUS_LOST field, WINDOW_LOST_FOCUS frame, WINDOW_DEACTIVATED frame, WINDOW_ICONIFIED frame, WINDOW_STATE_CHANGED frame, 0 to 1]", noted(got));
            frame.setState(Frame.NORMAL);
            assertEquals("[WINDOW_DEICONIFIED frame, WINDOW_STATE_CHANGED frame, 1 to 0, WINDOW_ACTIVATED frame, WINDOW_GAINED_FOCUS frame, FOCUS_GAINED field]", noted(got));

            assertEquals(new Point(10, 20), frame.getLocationOnScreen());
            frame.setLocation(222, 111);
            // Drains the queue so the move has been applied before the location checks.
            noted(got);
            assertEquals(new Point(222, 111), frame.getLocationOnScreen());
            // The field's screen position is the frame's position plus the field's offset within
            // the frame.
            assertEquals(new Point(222 + field.getX(), 111 + field.getY()), field.getLocationOnScreen());
            frame.dispose();
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(notes);
        }
    }

    /** What an embedding program has: a frame that names the Cocoa view it lives in. */
    static class Embedded extends Frame implements EmbeddableAppletFrame {
        /**
         * Read once, when the frame is built, from the "view" command; getCocoaParentView returns
         * this value.
         */
        final int view = Integer.parseInt(Desktop.act("view"));

        public int getCocoaParentView() {
            return view;
        }
    }

    @Test
    public void appletFrameLivesInItsCocoaParentView() throws Exception {
        Embedded applet = new Embedded();
        applet.setLayout(null);
        CAppletFrame peer = show(applet);
        String window = describe(peer.fNSWindow);
        // The native window sits in the given view, starts with a 0x0 minimum size and cannot be
        // closed.
        has(window, "window parent=" + applet.view, "applet=1", "minsize=0x0", "maxwidth=0", "closeable=0", "visible=1");
        assertTrue(window.contains(" view=" + peer.getViewPtr() + " "));
        applet.setLocation(30, 40);
        // After the move the window is placed at 30,40 in its parent view and its minimum size is
        // 128x32, which getMinimumSize also reports.
        has(describe(peer.fNSWindow), "bounds=30,40,300,200", "minsize=128x32");
        assertEquals(new Point(30, 40), peer.getLocationInWindow());
        assertEquals(new Point(30, 40), applet.getLocationOnScreen());
        assertEquals(new Dimension(128, 32), applet.getMinimumSize());
        applet.setVisible(false);
        has(describe(peer.fNSWindow), "visible=0");
        applet.dispose();
    }
}
