package apple.awt;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.VolatileImage;

import org.junit.Test;

import sun.java2d.SunGraphics2D;
import sun.java2d.SurfaceData;
import standin.Desktop;

public class VolatileImageTest {
    static SurfaceData surface(VolatileImage vi) {
        return ((SunGraphics2D)vi.createGraphics()).surfaceData;
    }

    @Test
    public void volatileImageIsAcceleratedUntilADisplayChange() throws Exception {
        Desktop.act("screens 1440x900 1024x768");
        Frame frame = new Frame("Volatile");
        frame.setBounds(10, 20, 200, 100);
        frame.setVisible(true);
        VolatileImage vi = frame.createVolatileImage(20, 10);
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

        Desktop.act("move " + ((CWindow)CToolkit.targetToPeer(frame)).fNSWindow + " 1500 100");
        EventQueue.invokeAndWait(() -> {});
        Desktop.act("screens 1440x900 1024x768");
        assertTrue(vi.contentsLost());
        assertFalse(vi.getCapabilities().isTrueVolatile());
        assertFalse(hw.isValid());
        SurfaceData sw = surface(vi);
        assertTrue(sw.isValid() && !(sw instanceof OSXOffScreenSurfaceData));
        assertEquals("Display 1", probe.toString());
        assertEquals(VolatileImage.IMAGE_RESTORED, vi.validate(null));
        assertFalse(vi.contentsLost());
        assertTrue(surface(vi) instanceof OSXOffScreenSurfaceData);
        assertTrue(vi.getCapabilities().isTrueVolatile());

        vi.flush();
        assertTrue(vi.contentsLost());
        assertFalse(vi.getCapabilities().isTrueVolatile());
        assertEquals(VolatileImage.IMAGE_RESTORED, vi.validate(null));
        assertTrue(vi.getCapabilities().isTrueVolatile());
        frame.dispose();
    }
}
