/*
 * Tests the screen devices and graphics environment against a desktop set up by "screens"
 * commands. A display change keeps the same device objects, gives them fresh configurations and
 * notifies device and environment listeners. The tests also cover font name mapping, drawing into
 * images, security checks on printing and full screen, and display modes in real and fake full
 * screen. The class setup installs a 1440x900 and a 1024x768 screen side by side. The static told
 * list collects the lines of listeners built by listener() and is never cleared.
 */
package apple.awt;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.lang.ref.Reference;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.awt.DisplayChangedListener;
import standin.Desktop;

public class ScreensTest {
    static final List<String> told = new ArrayList<>();

    /**
     * The listener notes "fresh" when, at notification time, the device's default configuration is
     * no longer old, so it shows whether the device was updated before its listeners ran.
     */
    static DisplayChangedListener listener(String name, GraphicsDevice device, GraphicsConfiguration old) {
        return new DisplayChangedListener() {
            public void displayChanged() { told.add(name + (device.getDefaultConfiguration() != old ? " fresh" : " stale")); }
            public void paletteChanged() { told.add(name + " palette"); }
        };
    }

    @BeforeClass
    public static void twoScreens() {
        assertEquals("ok", Desktop.act("screens 1440x900 1024x768"));
    }

    @Test
    public void displayChangeKeepsDevicesAndFansOut() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        assertTrue(ge instanceof CGraphicsEnvironment);
        GraphicsDevice[] devices = ge.getScreenDevices();
        assertEquals(2, devices.length);
        assertSame(devices[0], ge.getDefaultScreenDevice());
        // The second screen lies right of the first, starting at x=1440.
        assertEquals(new Rectangle(1440, 0, 1024, 768), devices[1].getDefaultConfiguration().getBounds());
        GraphicsConfiguration old0 = devices[0].getDefaultConfiguration(), old1 = devices[1].getDefaultConfiguration();
        // The reachability fence at the end keeps these listeners reachable until every
        // notification has been checked.
        DisplayChangedListener[] keep = {listener("device0", devices[0], old0),
            listener("device1", devices[1], old1), listener("environment", devices[1], old1)};
        ((CGraphicsDevice)devices[0]).addDisplayChangedListener(keep[0]);
        ((CGraphicsDevice)devices[1]).addDisplayChangedListener(keep[1]);
        ((CGraphicsEnvironment)ge).addDisplayChangedListener(keep[2]);

        // The device objects stay the same and the first is resized to 1280x800; the listeners see
        // fresh configurations, in the order device0, device1, environment.
        assertEquals("ok", Desktop.act("screens 1280x800 1024x768"));
        assertArrayEquals(devices, ge.getScreenDevices());
        assertEquals(new Rectangle(0, 0, 1280, 800), devices[0].getDefaultConfiguration().getBounds());
        assertEquals(List.of("device0 fresh", "device1 fresh", "environment fresh"), told);
        // A palette change reaches only the environment listener, as the fourth entry.
        assertEquals("ok", Desktop.act("palette"));
        assertEquals("environment palette", told.get(3));
        Reference.reachabilityFence(keep);
    }

    @Test
    public void fontsAndImageGraphics() {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        CGraphicsEnvironment ge = (CGraphicsEnvironment)env;
        // For these inputs both mappings return the name unchanged.
        assertEquals("Helvetica", ge.mapFamilyName("Helvetica", Font.BOLD | Font.ITALIC));
        assertEquals("Courier-Bold", ge.mapFontName("Courier-Bold", Font.PLAIN));
        assertEquals(sun.awt.font.NativeFontWrapper.getFontPath(true), ge.getPlatformFontPath(true));
        assertThrows(NullPointerException.class, () -> env.createGraphics(null));

        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Graphics on a buffered image starts with 13-point plain Lucida Grande.
        assertEquals(new Font("Lucida Grande", Font.PLAIN, 13), g.getFont());
        g.drawString("Aa", 0, 1);
        g.fillRect(0, 0, 2, 1);
        // The fill in the default black covers the text, and clearRect turns only the right pixel
        // white.
        g.clearRect(1, 0, 1, 1);
        assertEquals(0xff000000, image.getRGB(0, 0));
        assertEquals(0xffffffff, image.getRGB(1, 0));
    }

    @Test
    public void securityManagerGuardsPrintingAndFullScreen() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        assertTrue(((CGraphicsEnvironment)ge).getPrinterJob() instanceof CPrinterJob);
        // This manager refuses only the two permissions named, so every other check passes,
        // including putting the manager back to null in the finally block.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
                if (p.getName().equals("queuePrintJob") || p.getName().equals("fullScreenExclusive"))
                    throw new SecurityException(p.getName());
            }
        });
        try {
            assertThrows(SecurityException.class, () -> ((CGraphicsEnvironment)ge).getPrinterJob());
            assertThrows(SecurityException.class, () -> ge.getDefaultScreenDevice().setFullScreenWindow(null));
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void deviceModesAndFullScreen() {
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        CGraphicsDevice cdevice = (CGraphicsDevice)device;
        // Outside full screen the device has one configuration and one display mode, and
        // setDisplayMode refuses null and any mode not listed.
        assertSame(device.getDefaultConfiguration(), device.getConfigurations()[0]);
        assertEquals(1, device.getConfigurations().length);
        assertEquals("Display 0", device.getIDstring());
        assertArrayEquals(new DisplayMode[] {device.getDisplayMode()}, device.getDisplayModes());
        assertThrows(IllegalArgumentException.class, () -> device.setDisplayMode(null));
        assertThrows(IllegalArgumentException.class, () -> device.setDisplayMode(new DisplayMode(123, 45, 32, 60)));

        Frame frame = new Frame("Full");
        device.setFullScreenWindow(frame);
        assertTrue(cdevice.isFullScreen());
        assertTrue(Desktop.act("describe " + cdevice.getNSScreen()).contains(" fullscreen=1"));
        // In full screen the device offers four modes.
        assertEquals(4, device.getDisplayModes().length);
        device.setDisplayMode(new DisplayMode(800, 600, 32, 60));
        assertThrows(IllegalArgumentException.class, () -> device.setDisplayMode(new DisplayMode(640, 480, 8, 60)));
        device.setFullScreenWindow(null);
        assertFalse(cdevice.isFullScreen());
        assertTrue(Desktop.act("describe " + cdevice.getNSScreen()).contains(" fullscreen=0"));
        assertEquals(1, device.getDisplayModes().length);
        // After full screen ends, the mode refused inside full screen is not refused.
        device.setDisplayMode(new DisplayMode(640, 480, 8, 60));

        // With FakeFullScreen set, the frame becomes the full-screen window but neither the device
        // nor the native screen enters full screen.
        RuntimeOptions.FakeFullScreen = true;
        try {
            device.setFullScreenWindow(frame);
            assertSame(frame, device.getFullScreenWindow());
            assertFalse(cdevice.isFullScreen());
            assertTrue(Desktop.act("describe " + cdevice.getNSScreen()).contains(" fullscreen=0"));
            device.setFullScreenWindow(null);
            assertNull(device.getFullScreenWindow());
        } finally {
            RuntimeOptions.FakeFullScreen = false;
            frame.dispose();
        }
    }
}
