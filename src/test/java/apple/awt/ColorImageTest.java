/*
 * Checks that CColorPaint and CImage hold native objects with the expected reference counts and
 * convert pixels without change. describe passes a native handle to Desktop.act and returns its
 * text, from which tests read fields such as refs=, rgba=, pattern= and iconsize=. A freed handle
 * describes as an error. image builds fixed ARGB pixels that tests, ClipboardTest among them,
 * compare after a round trip.
 */
package apple.awt;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import standin.Desktop;

public class ColorImageTest {
    static String describe(long h) {
        return Desktop.act("describe " + h);
    }

    static BufferedImage image(int w, int h) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < w * h; i++)
            bi.setRGB(i % w, i / w, 0xff000000 | i * 0x102030);
        return bi;
    }

    static void assertFreedAfterDispose(long h, Runnable dispose) {
        // Requires exactly one reference, so the single dispose must free the object, after which
        // the handle is unknown to the native side.
        assertTrue(describe(h), describe(h).contains("refs=1"));
        dispose.run();
        assertTrue(describe(h).startsWith("error: no object"));
    }

    @Test
    public void coloursHoldOneRetainAndCompareByNativeColour() {
        CColorPaint rgba = new CColorPaint(0.25f, 0.5f, 0.75f, 1f);
        long h = rgba.getNSColor();
        assertTrue(describe(h).contains("rgba=0.25,0.5,0.75,1"));
        CColorPaint same = new CColorPaint(h), other = new CColorPaint(0.25f, 0.5f, 0.75f, 1f);
        // Equality follows the native handle. same wraps rgba's handle and is equal; other has the
        // same components but its own handle and is not.
        assertEquals(rgba, same);
        assertNotEquals(rgba, other);
        assertNotEquals(same, java.awt.Color.black);
        assertEquals(Transparency.TRANSLUCENT, rgba.getTransparency());
        try {
            rgba.createContext(null, null, null, null, null);
            fail();
        } catch (IllegalAccessError expected) {
        }
        // Disposing the wrapper twice must give up its hold only once, since rgba's handle still
        // shows refs=1 just after.
        same.dispose();
        same.dispose();
        assertFreedAfterDispose(h, rgba::dispose);

        CColorPaint white = new CColorPaint(1f, 0.5f);
        assertTrue(describe(white.getNSColor()).contains("rgba=1,1,1,0.5"));
        assertFreedAfterDispose(white.getNSColor(), white::dispose);

        CColorPaint texture = new CColorPaint(new TexturePaint(image(2, 2), new Rectangle(0, 0, 2, 2)));
        // Pulls the pattern handle's number out of the colour description so the pattern's own
        // lifetime can be checked.
        String pattern = describe(texture.getNSColor()).replaceAll("(?s).* pattern=(\\d+).*", "$1");
        assertTrue(describe(Long.parseLong(pattern)).contains("refs=1"));
        assertFreedAfterDispose(texture.getNSColor(), texture::dispose);
        assertTrue(describe(Long.parseLong(pattern)).startsWith("error: no object"));

        CImage img = new CImage(image(2, 2));
        CColorPaint fromImage = new CColorPaint(img);
        // The colour made from the image adds a second reference to the NSImage, which disposing
        // the colour gives back.
        assertTrue(describe(img.getNSImage()).contains("refs=2"));
        fromImage.dispose();
        assertFreedAfterDispose(img.getNSImage(), img::dispose);
    }

    @Test
    public void frameIconAndImagesConvertBackToTheSamePixels() throws Exception {
        Frame frame = new Frame("Icon");
        frame.setVisible(true);
        BufferedImage bi = image(3, 2);
        frame.setIconImage(bi);
        long window = ((CWindow)CToolkit.targetToPeer(frame)).fNSWindow;
        // The icon set on the frame must reach the native window at the image's 3 by 2 size.
        assertTrue(describe(window), describe(window).contains("iconsize=3x2"));

        CImage img = new CImage(bi);
        assertEquals(3, img.getWidth(null));
        assertEquals(2, img.getHeight(null));
        img.convertToBI();
        BufferedImage back = (BufferedImage)img.getConvertedBI();
        assertArrayEquals(bi.getRGB(0, 0, 3, 2, null, 0, 3), back.getRGB(0, 0, 3, 2, null, 0, 3));
        img.convertToBI();
        // The second convertToBI leaves the cached image in place, so getConvertedBI returns the
        // very same object.
        assertSame(back, img.getConvertedBI());
        long cg = img.getConvertedCGImageRef();
        assertTrue(describe(cg).startsWith("cgimage"));
        // Repeated calls must return the same CGImage handle.
        assertEquals(cg, img.getConvertedCGImageRef());
        try {
            img.getSource();
            fail();
        } catch (IllegalAccessError expected) {
        }
        try {
            img.getGraphics();
            fail();
        } catch (IllegalAccessError expected) {
        }
        assertFreedAfterDispose(img.getNSImage(), img::dispose);
        frame.dispose();
    }

    @Test
    public void imagesFromOtherSources() throws Exception {
        int[] px = {0xff112233, 0xff445566};
        Image loaded = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(2, 1, px, 0, 2));
        CImage img = new CImage(loaded);
        assertEquals(2, img.getWidth(null));
        img.convertToBI();
        assertArrayEquals(px, ((BufferedImage)img.getConvertedBI()).getRGB(0, 0, 2, 1, null, 0, 2));

        Image broken = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(2, 1, px, 0, 2) {
            public void startProduction(ImageConsumer ic) {
                ic.imageComplete(ImageConsumer.IMAGEERROR);
            }
        });
        // A producer that reports IMAGEERROR and sends no pixels still yields a CImage, sized 1 by
        // 1.
        img = new CImage(broken);
        assertEquals(1, img.getWidth(null));
        assertEquals(1, img.getHeight(null));

        File png = File.createTempFile("icon", ".png");
        png.deleteOnExit();
        ImageIO.write(image(5, 4), "png", png);
        img = new CImage(png.getPath());
        assertEquals(5, img.getWidth(null));
        assertEquals(4, img.getHeight(null));
        img.convertToBI();
        assertArrayEquals(image(5, 4).getRGB(0, 0, 5, 4, null, 0, 5), ((BufferedImage)img.getConvertedBI()).getRGB(0, 0, 5, 4, null, 0, 5));
        assertFreedAfterDispose(img.getNSImage(), img::dispose);

        // An image built from an int argument is expected to be 32 pixels wide and freed by one
        // dispose.
        img = new CImage(7);
        assertEquals(32, img.getWidth(null));
        assertFreedAfterDispose(img.getNSImage(), img::dispose);

        CImage first = new CImage(image(1, 1));
        // Wrapping an existing NSImage handle adds a reference. Its double dispose must drop only
        // that one, leaving refs=1 for first.
        CImage second = new CImage(first.getNSImage());
        assertTrue(describe(first.getNSImage()).contains("refs=2"));
        second.dispose();
        second.dispose();
        assertFreedAfterDispose(first.getNSImage(), first::dispose);
    }
}
