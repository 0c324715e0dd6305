/*
 * Tests how a canvas peer paints when native draw requests arrive through Desktop.act. show()
 * builds a frame holding a red-square canvas, and each test then sends "resize", "draw" or "print"
 * commands against the peer's view handle. The tests check the recorded paint and resize lines,
 * the layout count, and the drawing log that "describe" returns. The shared list got collects
 * lines from paint and from resize listeners, and show() empties it once the frame is up. The
 * nested field lets paint send a second request from inside its own painting.
 */
package apple.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import standin.Desktop;

public class PaintTest {
    /**
     * Synchronized because paint and the listeners add to it on the event thread while the test
     * thread reads it.
     */
    final List<String> got = Collections.synchronizedList(new ArrayList<>());
    /**
     * Bumped by the frame's layout manager on each layoutContainer call; the first test uses it to
     * see that a resize brings exactly one relayout.
     */
    int layouts;
    /**
     * A command that paint sends once, from inside its own painting; null means none.
     */
    String nested;

    /** A canvas that paints a red square, in a frame that counts its layouts. */
    Canvas show() throws Exception {
        Frame frame = new Frame("Paint");
        frame.setLayout(new BorderLayout() {
            public void layoutContainer(Container c) { layouts++; super.layoutContainer(c); }
        });
        Canvas canvas = new Canvas() {
            public void paint(Graphics g) {
                got.add("paint " + g.getClipBounds() + " " + EventQueue.isDispatchThread());
                // The field is read and cleared before acting, so a paint entered again by that
                // request sees null and does not repeat it.
                String request = nested;
                nested = null;
                if (request != null) Desktop.act(request);
                g.setColor(Color.red);
                g.fillRect(10, 10, 20, 20); // drawn at once: the composite changed after the clear
                g.drawLine(0, 0, 5, 5); // queued
            }
        };
        frame.add(canvas);
        frame.setBounds(10, 20, 300, 200);
        frame.setVisible(true);
        // An empty task run with invokeAndWait waits until the events queued by showing the frame
        // have run, so the clear that follows drops the first paint and tests count only their
        // own.
        EventQueue.invokeAndWait(() -> {});
        got.clear();
        return canvas;
    }

    @Test
    public void cocoaDrawRequestDeliversThePendingResizeFirstThenPaintsTheDamagedArea() throws Exception {
        Canvas canvas = show();
        ContainerModel peer = (ContainerModel)CToolkit.targetToPeer(canvas);
        canvas.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) { got.add("resized " + EventQueue.isDispatchThread()); }
        });
        long view = peer.getViewPtr();
        // A 120x80 resize of the native view, which posts nothing to the record until the next
        // draw request.
        Desktop.act("resize " + view + " 120 80");
        EventQueue.invokeAndWait(() -> {});
        assertEquals("[]", got.toString()); // the painter holds it
        int before = layouts;
        // The draw returns the context handle, which the log check below expects in the focus and
        // unfocus lines around the painting.
        String context = Desktop.act("draw " + view + " 1 2 30 40");
        EventQueue.invokeAndWait(() -> {});
        // the relayout gives the canvas, resized to 120x80, the size of the frame's centre again
        assertEquals("[resized true, paint java.awt.Rectangle[x=1,y=2,width=30,height=40] true, resized true]", got.toString());
        assertEquals(before + 1, layouts);
        // The damaged area is first cleared to white, then the square and the line are drawn, all
        // clipped to it; "clip 1 2 31 42" is the draw rectangle 1,2,30,40 written as corners, 1+30
        // and 2+40.
        assertTrue(Desktop.act("describe " + view).endsWith("\nfocus " + context
                + "\nflush 9\nrect 1 2 30 40 1 #ffffffff clip 1 2 31 42\nrect 10 10 20 20 1 #ffff0000 clip 1 2 31 42\nflush 8"
                + "\nline 0 0 5 5 #ffff0000 clip 1 2 31 42\nunfocus "
                + context + "\n"));
        // Once the draw is done the peer no longer holds a context.
        assertEquals(0L, peer.fCurrentContext);

        Desktop.act("resize " + view + " 100 80");
        Desktop.act("draw " + view + " 0 0 5 5");
        // Without waiting on the queue the record grows from 3 to 5, two entries for this resize
        // and draw.
        assertEquals(5, got.size());
        assertEquals(before + 1, layouts); // relayout only the first time
    }

    /**
     * The timeout turns a hang in the nested draw into a failure.
     */
    @Test(timeout = 10000)
    public void requestDuringAnotherIsDroppedAndOneWithoutContextPaintsNothing() throws Exception {
        Canvas canvas = show();
        ContainerModel peer = (ContainerModel)CToolkit.targetToPeer(canvas);
        long view = peer.getViewPtr();
        nested = "draw " + view + " 0 0 5 5";
        Desktop.act("draw " + view + " 0 0 10 10");
        assertEquals(1, got.size()); // the nested request returned without painting

        // Called straight on the painter with a context of 0, the request paints nothing, so the
        // count stays at 1.
        peer.getPeerPainter().paintFromCocoaDrawRect(0, 0, 10, 10, false, 0L);
        EventQueue.invokeAndWait(() -> {});
        assertEquals(1, got.size());
    }

    @Test
    public void printingAViewHandsBackItsScaledPaintingAsANativeImageWithOneExtraRetain() throws Exception {
        Canvas canvas = show();
        ContainerModel peer = (ContainerModel)CToolkit.targetToPeer(canvas);
        // Printing a 100x50 area at scale 1.5 gives a 150x75 image, whose handle comes back as a
        // decimal string.
        String image = Desktop.act("print " + peer.getViewPtr() + " 0 0 100 50 1.5 1.5");
        assertTrue(Desktop.act("describe " + image).startsWith("image parent=0 bounds=0,0,150,75 refs=2 "));
        CImage back = new CImage(Long.parseLong(image));
        back.convertToBI();
        BufferedImage pixels = (BufferedImage)back.getConvertedBI();
        assertEquals(0xffff0000, pixels.getRGB(16, 44)); // the square from 15 to 45
        // This point lies just outside the scaled square, so it is a zero pixel.
        assertEquals(0, pixels.getRGB(14, 46));
    }
}
