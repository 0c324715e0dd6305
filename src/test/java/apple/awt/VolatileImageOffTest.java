/*
 * Checks that with sun.java2d.ddoffscreen set to "f" before the frame is made, a volatile image is
 * not accelerated and its contents survive a "screens" change.
 */
package apple.awt;

import static org.junit.Assert.assertFalse;

import java.awt.Frame;
import java.awt.image.VolatileImage;

import org.junit.Test;

import standin.Desktop;

public class VolatileImageOffTest {
    @Test
    public void ddoffscreenFalseTurnsAccelerationOff() {
        System.setProperty("sun.java2d.ddoffscreen", "f");
        Frame frame = new Frame("Off");
        frame.setVisible(true);
        VolatileImage vi = frame.createVolatileImage(4, 4);
        assertFalse(vi.getCapabilities().isAccelerated());
        Desktop.act("screens 1024x768");
        assertFalse(vi.contentsLost());
        frame.dispose();
    }
}
