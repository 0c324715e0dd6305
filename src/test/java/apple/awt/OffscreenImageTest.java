/*
 * Tests that an offscreen image made by a frame keeps one accelerated surface for each screen it
 * is drawn on. drawn draws the image onto the frame and returns the surface the drawing took it
 * from. Moving the frame to the other screen must give another surface, and moving back must reuse
 * the first. Sending the screen setup again makes both surfaces invalid, and flushing the image
 * makes it create another.
 */
package apple.awt;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;

import org.junit.Test;

import sun.java2d.SunGraphics2D;
import sun.java2d.SurfaceData;
import sun.java2d.loops.CompositeType;
import standin.Desktop;

public class OffscreenImageTest {
    static {
        // Volatile images only: offscreen images stay accelerated.
        System.setProperty("sun.java2d.noddraw", "");
    }

    /** Draws img onto the frame and returns the surface the drawing took it from. */
    static SurfaceData drawn(Frame frame, Image img) {
        SunGraphics2D g = (SunGraphics2D)frame.getGraphics();
        g.drawImage(img, 0, 0, null);
        return ((OSXOffScreenImage)img).getSourceSurfaceData(g.surfaceData, g.imageComp, null, false);
    }

    static void move(Frame frame, int x) throws Exception {
        Desktop.act("move " + ((CWindow)CToolkit.targetToPeer(frame)).fNSWindow + " " + x + " 100");
        EventQueue.invokeAndWait(() -> {});
    }

    @Test
    public void offscreenImageKeepsOneAcceleratedSurfacePerScreen() throws Exception {
        Desktop.act("screens 1440x900 1024x768");
        Frame frame = new Frame("Offscreen");
        frame.setBounds(10, 20, 200, 100);
        frame.setVisible(true);
        Image img = frame.createImage(20, 10);
        Graphics g = img.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 20, 10);
        SurfaceData s0 = drawn(frame, img);
        assertTrue(s0 instanceof OSXOffScreenSurfaceData);
        // Element 199 is the last pixel of the 20 by 10 image, and its RGB must be the red filled
        // in.
        assertEquals(0xff0000, s0.getRaster(0, 0, 20, 10).getDataBuffer().getElem(199) & 0xffffff);
        // x 1500 lies beyond the 1440-pixel width of the first screen given to the screens
        // command.
        move(frame, 1500);
        SurfaceData s1 = drawn(frame, img);
        assertTrue(s1 instanceof OSXOffScreenSurfaceData);
        assertNotSame(s0, s1);
        move(frame, 100);
        assertSame(s0, drawn(frame, img));

        OSXOffScreenImage o = (OSXOffScreenImage)img;
        assertTrue(o.operationSupported(CompositeType.SrcNoEa, null, true));
        assertFalse(o.operationSupported(CompositeType.SrcOver, null, false));
        assertFalse(o.operationSupported(CompositeType.Xor, null, false));

        // Sending the same setup again invalidates both surfaces, and the next draw must make a
        // new, valid one.
        Desktop.act("screens 1440x900 1024x768");
        assertFalse(s0.isValid() || s1.isValid());
        SurfaceData s2 = drawn(frame, img);
        assertTrue(s2.isValid() && s2 != s0);
        img.flush();
        assertNotSame(s2, drawn(frame, img));

        assertFalse(frame.createVolatileImage(4, 4).getCapabilities().isAccelerated());
        frame.dispose();
    }
}
