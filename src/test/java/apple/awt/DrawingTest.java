/*
 * Tests how drawing through a component's Graphics reaches its native view. Each test shows a
 * component in a 300 by 200 frame and draws on it. It then reads the view's drawing log from the
 * describe reply, one line per command with its paint and clip. Drawing on the event thread is
 * queued and sent in flush batches ended by complete; the static block sets the largest queue size
 * before any surface exists. Holding the surface's lock keeps the timed flusher from splitting a
 * batch. Further tests cover off-thread graphics, dropped drawing, text, images, paints and the
 * clip around heavyweight children.
 */
package apple.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import sun.java2d.SunGraphics2D;
import sun.java2d.pipe.Region;
import standin.Desktop;

public class DrawingTest {
    static final String CLIP = " clip 0 0 300 178"; // a canvas filling a 300 by 200 frame
    static {
        // read when the first surface is made: the queue may grow to 500 ints (24 -> 120 -> 600, then full)
        System.setProperty("apple.awt.graphics.EnableLazyDrawingQueueSize", "500");
    }

    /**
     * Each call makes a new frame, and under the frame's default layout a canvas fills it, which
     * gives the bounds in CLIP.
     */
    static <T extends Component> T show(T c) {
        Frame frame = new Frame("Draw");
        frame.add(c);
        frame.setBounds(10, 20, 300, 200);
        frame.setVisible(true);
        return c;
    }

    static long view(Component c) {
        // The native view handle from the peer's ContainerModel, which describe needs to return
        // that view's drawing log.
        return ((ContainerModel)CToolkit.targetToPeer(c)).getViewPtr();
    }

    /** What was drawn into the view since the log had the given length. */
    static String log(long view, int from) {
        // The first line of the reply is dropped so that only the log is left; from is a character
        // offset, so callers pass an earlier log length to see only newer lines.
        return Desktop.act("describe " + view).replaceFirst("^.*\n?", "").substring(from);
    }

    static Object surface(Graphics g) { // no project type in a signature: surefire lists tests without the run flags
        return ((SunGraphics2D)g).getSurfaceData();
    }

    static String drawLineOnEventThread(Component c) throws Exception {
        // The line is drawn in one event, and a second empty event waits for work queued after it,
        // so the log read next includes what the first event flushed.
        EventQueue.invokeAndWait(() -> c.getGraphics().drawLine(7, 8, 9, 10));
        EventQueue.invokeAndWait(() -> {});
        return log(view(c), 0);
    }

    @Test
    public void simpleShapesOnTheEventThreadReachTheViewInOneFlushAndTheFlushEventCompletes() throws Exception {
        Canvas canvas = show(new Canvas());
        // Waits out the events from showing, so from marks the log length after any drawing they
        // caused.
        EventQueue.invokeAndWait(() -> {});
        int from = log(view(canvas), 0).length();
        EventQueue.invokeAndWait(() -> {
            Graphics g = canvas.getGraphics();
            synchronized (surface(g)) { // holds off the 50 ms auto-flusher
                g.drawLine(1, 2, 3, 4);
                g.drawRect(5, 6, 7, 8);
                g.fillRoundRect(1, 1, 10, 10, 3, 3);
                g.drawOval(2, 2, 5, 5);
                g.fillArc(0, 0, 20, 20, 0, 90);
            }
        });
        EventQueue.invokeAndWait(() -> {});
        // All five shapes must arrive in one flush followed by complete; the default paint is
        // opaque black, #ff000000, and a leading focus line is removed before comparing.
        assertEquals("flush 41\nline 1 2 3 4 #ff000000" + CLIP + "\nrect 5 6 7 8 0 #ff000000" + CLIP + "\nroundrect 1 1 10 10 3 3 1 #ff000000" + CLIP
                + "\noval 2 2 5 5 0 #ff000000" + CLIP + "\narc 0 0 20 20 0 90 2 1 #ff000000" + CLIP + "\ncomplete\n",
                log(view(canvas), from).replaceFirst("^focus \\d+\n", ""));
    }

    @Test
    public void queueGrowsFiveFoldAndFlushesWhenFullOrDrawsAtOnceWithLazyDrawingOff() throws Exception {
        Canvas canvas = show(new Canvas());
        EventQueue.invokeAndWait(() -> {
            Graphics g = canvas.getGraphics();
            synchronized (surface(g)) {
                // All 119 lines are drawn under one lock, so only a full queue can force a flush
                // part way through.
                for (int i = 0; i < 119; i++) g.drawLine(i, 0, i, 1);
            }
        });
        EventQueue.invokeAndWait(() -> {});
        String log = log(view(canvas), 0);
        // 19 lines copied into 120 ints, 99 into 600 after the 120 are flushed, 1 after the full 600
        assertEquals("[flush 116, flush 596, flush 8]", log.lines().filter(l -> l.startsWith("flush")).toList().toString());
        assertEquals(119, log.lines().filter(l -> l.startsWith("line")).count());

        // resetOptions is called after each change so the option is read again; the finally block
        // clears the property and resets, so later tests draw lazily.
        System.setProperty("apple.awt.graphics.EnableLazyDrawing", "false");
        RuntimeOptions.resetOptions();
        try {
            Canvas direct = show(new Canvas());
            // With lazy drawing off, the line reaches the view before complete with no flush line.
            assertTrue(drawLineOnEventThread(direct).matches("focus \\d+\nline 7 8 9 10 #ff000000" + CLIP + "\ncomplete\n"));
        } finally {
            System.clearProperty("apple.awt.graphics.EnableLazyDrawing");
            RuntimeOptions.resetOptions();
        }
    }

    @Test
    public void offThreadGraphicsDrawThroughTheirOwnSurfaceWhichFlushesItselfAndThenExpires() throws Exception {
        Canvas canvas = show(new Canvas());
        EventQueue.invokeAndWait(() -> {});
        int from = log(view(canvas), 0).length();
        // Taken and used on the test thread, off the event thread.
        Graphics g = canvas.getGraphics();
        g.drawLine(1, 2, 3, 4);
        // The loop waits up to two seconds for the line to appear and for the surface's flusher
        // task to end.
        GraphicsQueue queue = ((CSurfaceData)surface(g)).fGraphicsQueue;
        long end = System.currentTimeMillis() + 2000;
        while ((log(view(canvas), from).isEmpty() || queue.fFlusherTask != null) && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals("flush 8\nline 1 2 3 4 #ff000000" + CLIP + "\n", log(view(canvas), from));
        assertNull(queue.fFlusherTask);

        from = log(view(canvas), 0).length();
        g.drawLine(5, 6, 7, 8); // drawing again starts a new task, which flushes to the same view
        end = System.currentTimeMillis() + 2000;
        while (log(view(canvas), from).isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals("flush 8\nline 5 6 7 8 #ff000000" + CLIP + "\n", log(view(canvas), from));
    }

    @Test
    public void drawingDuringLiveResizeOrIntoARefusingViewIsDroppedAndRedrawnLater() throws Exception {
        Canvas canvas = show(new Canvas());
        int window = ((ComponentModel)CToolkit.targetToPeer(canvas.getParent())).fModelPtr;
        // While the window is in a live resize, the line is not drawn and the log shows only
        // redraw-later.
        Desktop.act("live-resize " + window + " start");
        assertEquals("redraw-later\n", drawLineOnEventThread(canvas));
        Desktop.act("live-resize " + window + " end");
        Desktop.act("refuse " + view(canvas) + " on");
        // The log is read from 0, so it now holds both redraw-later entries, the second from the
        // refusing view.
        assertEquals("redraw-later\nredraw-later\n", drawLineOnEventThread(canvas));
        Desktop.act("refuse " + view(canvas) + " off");
        assertTrue(drawLineOnEventThread(canvas).endsWith("line 7 8 9 10 #ff000000" + CLIP + "\ncomplete\n"));
    }

    /** An outline as the view records it: each segment's letter and points, to six digits. */
    static String outline(Shape s) {
        StringBuilder b = new StringBuilder();
        float[] c = new float[6];
        for (PathIterator i = s.getPathIterator(null); !i.isDone(); i.next()) {
            int type = i.currentSegment(c);
            // The PathIterator segment type indexes MLQCZ: move, line, quad, cubic and close.
            b.append(' ').append("MLQCZ".charAt(type));
            // CRenderer.kSegmentPoints gives the number of points for each segment type, each
            // point being two floats.
            for (int k = 0; k < CRenderer.kSegmentPoints[type] * 2; k++) {
                // Each float is rounded to six significant digits, half-even, with trailing zeros
                // stripped and plain notation, so 40.0 prints as 40.
                b.append(' ').append(new BigDecimal(c[k]).round(new MathContext(6, RoundingMode.HALF_EVEN)).stripTrailingZeros().toPlainString());
            }
        }
        return b.toString();
    }

    static String pixels(BufferedImage image) {
        // Images are compared by size and a hash of all their ARGB pixels.
        return image.getWidth() + "x" + image.getHeight() + " pixels " + Arrays.hashCode(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
    }

    @Test
    public void textShapesImagesAndPaintsReachTheViewWhole() throws Exception {
        Canvas canvas = show(new Canvas());
        BufferedImage known = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        known.setRGB(0, 0, 0xff00ff00);
        Color cocoaColor = new CColorPaint(0.2f, 0.4f, 0.6f, 0.8f);
        AtomicReference<String> expected = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {});
        int from = log(view(canvas), 0).length();
        EventQueue.invokeAndWait(() -> {
            Graphics2D g = (Graphics2D)canvas.getGraphics();
            g.drawString("Hi", 10, 20); // the program's first string: nothing has loaded the text hints yet
            // The expected text outline is the TextLayout outline of the same string and font,
            // moved to the baseline point 10,20.
            String text = outline(new TextLayout("Hi", g.getFont(), g.getFontRenderContext()).getOutline(AffineTransform.getTranslateInstance(10, 20)));
            g.fillPolygon(new int[] {1, 40, 20}, new int[] {2, 3, 30}, 3);
            g.drawImage(known, 5, 6, null);
            // Only the second pixel of this image is set, to blue, while known has its first pixel
            // green, so their pixel hashes differ.
            BufferedImage offscreen = (BufferedImage)canvas.createImage(2, 1);
            offscreen.setRGB(1, 0, 0xff0000ff);
            g.drawImage(offscreen, 7, 8, null);
            g.setPaint(new GradientPaint(0, 0, Color.red, 40, 0, Color.blue));
            g.fillRect(0, 0, 40, 10);
            // The log then shows clip 2 3 52 63: the left and top edges, then 2 + 50 and 3 + 60
            // for the right and bottom.
            g.setClip(2, 3, 50, 60);
            g.setPaint(cocoaColor);
            g.fillRect(1, 1, 4, 4);
            g.setPaint(Color.black); // equal to a CColorPaint as a Color: both are black
            g.fillRect(10, 10, 9, 9);
            g.setPaint(new Color(0x40, 0x40, 0x40));
            g.fillRect(20, 10, 9, 9);
            Color other = new CColorPaint(0.9f, 0.1f, 0.3f, 1f);
            g.setPaint(other);
            g.fillRect(30, 10, 9, 9);
            // Guards the expected string: the two images must differ, and the outline must not be
            // trivially short.
            assertTrue(!pixels(known).equals(pixels(offscreen)) && text.length() > 100);
            // Built inside the event and handed out through expected; it also places a flush
            // between the CColorPaint rectangle and the black one.
            expected.set("shape 1" + text + " #ff000000" + CLIP + "\nshape 1 M 1 2 L 40 3 L 20 30 Z #ff000000" + CLIP
                    + "\nimage 5 6 2 1 " + pixels(known) + " #ff000000" + CLIP + "\nimage 7 8 2 1 " + pixels(offscreen) + " #ff000000" + CLIP
                    + "\nrect 0 0 40 10 1 gradient 0,0 #ffff0000 40,0 #ff0000ff" + CLIP
                    + "\nrect 1 1 4 4 1 nscolor " + ((CColorPaint)cocoaColor).getNSColor() + " 0.2,0.4,0.6,0.8 clip 2 3 52 63"
                    + "\nflush 18\nrect 10 10 9 9 1 #ff000000 clip 2 3 52 63\nrect 20 10 9 9 1 #ff404040 clip 2 3 52 63"
                    + "\nrect 30 10 9 9 1 nscolor " + ((CColorPaint)other).getNSColor() + " 0.9,0.1,0.3,1 clip 2 3 52 63\ncomplete\n");
        });
        EventQueue.invokeAndWait(() -> {});
        assertEquals(expected.get(), log(view(canvas), from).replaceFirst("^focus \\d+\n", ""));
    }

    @Test
    public void heavyweightChildrenAreCutOutOfContainerGraphicsAndSetClipKeepsTheCut() throws Exception {
        Panel panel = new Panel(null);
        Button button = new Button("in");
        button.setBounds(20, 20, 40, 30);
        panel.add(button);
        show(panel);
        AtomicReference<String> clips = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            Graphics g = panel.getGraphics();
            // Before setClip, the composite clip must leave out the button's area around 40,35 and
            // keep the empty corner at 5,5; setClip over the whole frame must not bring the cut
            // area back.
            Region before = ((SunGraphics2D)g).getCompClip();
            g.setClip(0, 0, 300, 200);
            Region after = ((SunGraphics2D)g).getCompClip();
            clips.set(before.contains(40, 35) + " " + before.contains(5, 5) + " " + after.contains(40, 35) + " " + after.contains(5, 5));
        });
        assertEquals("false true false true", clips.get());
    }
}
