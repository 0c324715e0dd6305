/*
 * Follows volatile images through drawing, a move to the second screen and a display change. Drawn
 * images show up in the canvas view's log with their pixels. A display change loses their contents
 * and drops them to a software surface. Validate then restores an accelerated
 * OSXOffScreenSurfaceData, and flush has the same loss-and-restore effect.
 */
package apple.awt;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.VolatileImage;

import org.junit.Test;

import sun.java2d.SunGraphics2D;
import sun.java2d.SurfaceData;
import standin.Desktop;

public class VolatileImageTest {
    /**
     * Each call creates a fresh Graphics, so the surface returned is the image's current one
     * rather than one fetched earlier.
     */
    static SurfaceData surface(VolatileImage vi) {
        return ((SunGraphics2D)vi.createGraphics()).surfaceData;
    }

    @Test
    public void volatileImageIsAcceleratedUntilADisplayChange() throws Exception {
        Desktop.act("screens 1440x900 1024x768");
        Frame frame = new Frame("Volatile");
        Canvas canvas = new Canvas();
        frame.add(canvas);
        frame.setBounds(10, 20, 200, 100);
        frame.setVisible(true);
        VolatileImage vi = frame.createVolatileImage(20, 10);
        VolatileImage fromConfig = frame.getGraphicsConfiguration().createCompatibleVolatileImage(3, 2);
        // The subclass exposes graphicsConfig through toString, so the test can see which device
        // it follows after the move.
        Object probe = new OSXVolatileImage(frame, 2, 2) {
            public String toString() {
                return graphicsConfig.getDevice().getIDstring();
            }
        };
        Graphics2D g = vi.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 20, 10);
        SurfaceData hw = ((SunGraphics2D)g).surfaceData;
        assertTrue(hw instanceof OSXOffScreenSurfaceData);
        assertTrue(hw.getRaster(0, 0, 20, 10) instanceof IntegerNIORaster);
        assertEquals(0xffff0000, vi.getSnapshot().getRGB(19, 9));
        assertTrue(vi.getCapabilities().isTrueVolatile());
        assertTrue(fromConfig instanceof OSXVolatileImage && fromConfig.getCapabilities().isTrueVolatile());
        fromConfig.getGraphics().fillRect(0, 0, 1, 1);
        boolean[] drawn = new boolean[2];
        EventQueue.invokeAndWait(() -> {
            Graphics onCanvas = canvas.getGraphics();
            drawn[0] = onCanvas.drawImage(vi, 0, 0, null);
            drawn[1] = onCanvas.drawImage(fromConfig, 4, 5, null);
        });
        assertTrue(drawn[0] && drawn[1]);
        String view = Desktop.act("describe " + ((ContainerModel)CToolkit.targetToPeer(canvas)).getViewPtr());
        // Each drawn image appears in the view's log with its position, size and pixels.
        assertTrue(view.contains("\nimage 0 0 20 10 " + DrawingTest.pixels(vi.getSnapshot()) + " "));
        assertTrue(view.contains("\nimage 4 5 3 2 " + DrawingTest.pixels(fromConfig.getSnapshot()) + " "));

        // x=1500 is past the first screen's 1440 width, so the frame moves onto the second screen
        // before the display change.
        Desktop.act("move " + ((CWindow)CToolkit.targetToPeer(frame)).fNSWindow + " 1500 100");
        EventQueue.invokeAndWait(() -> {});
        Desktop.act("screens 1440x900 1024x768");
        assertTrue(vi.contentsLost() && fromConfig.contentsLost());
        assertFalse(vi.getCapabilities().isTrueVolatile());
        // The old hardware surface is no longer valid, and a new Graphics gets a valid software
        // surface instead.
        assertFalse(hw.isValid());
        SurfaceData sw = surface(vi);
        assertTrue(sw.isValid() && !(sw instanceof OSXOffScreenSurfaceData));
        assertEquals("Display 1", probe.toString());
        assertEquals(VolatileImage.IMAGE_RESTORED, vi.validate(null));
        assertEquals(VolatileImage.IMAGE_RESTORED, fromConfig.validate(null));
        assertFalse(vi.contentsLost() || fromConfig.contentsLost());
        assertTrue(surface(vi) instanceof OSXOffScreenSurfaceData);
        assertTrue(vi.getCapabilities().isTrueVolatile());

        // flush loses the contents the way a display change does, and validate brings acceleration
        // back.
        vi.flush();
        assertTrue(vi.contentsLost());
        assertFalse(vi.getCapabilities().isTrueVolatile());
        assertEquals(VolatileImage.IMAGE_RESTORED, vi.validate(null));
        assertTrue(vi.getCapabilities().isTrueVolatile());
        frame.dispose();
    }
}
