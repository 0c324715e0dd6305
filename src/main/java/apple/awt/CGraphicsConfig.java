package apple.awt;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.ImageCapabilities;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.VolatileImage;

/**
 * The one configuration of a screen: 24-bit RGB, and 32-bit ARGB for images that are not opaque.
 * Its compatible images keep their pixels in an IntegerNIORaster.
 */
public class CGraphicsConfig extends GraphicsConfiguration {
    private static final ColorModel sOpaqueModel = new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff);
    private final CGraphicsDevice fDevice;

    public CGraphicsConfig(CGraphicsDevice device) {
        fDevice = device;
    }

    public GraphicsDevice getDevice() {
        return fDevice;
    }

    String getIDString() {
        return "Display " + fDevice.getScreen();
    }

    public ColorModel getColorModel() {
        return sOpaqueModel;
    }

    public ColorModel getColorModel(int transparency) {
        return (transparency == Transparency.OPAQUE) ? sOpaqueModel : ColorModel.getRGBdefault();
    }

    public BufferedImage createCompatibleImage(int width, int height, int transparency) {
        ColorModel model = getColorModel(transparency);
        IntegerNIORaster raster = IntegerNIORaster.createNIORaster(width, height, model, new Point(0, 0));
        return new BufferedImage(model, raster, false, null);
    }

    /**
     * Every form of createCompatibleVolatileImage ends here: an OSXVolatileImage of this
     * configuration.
     */
    public VolatileImage createCompatibleVolatileImage(int width, int height, ImageCapabilities caps, int transparency) {
        return new OSXVolatileImage(this, width, height);
    }

    public AffineTransform getDefaultTransform() {
        return new AffineTransform();
    }

    /**
     * Scales 72 user units to an inch of this screen.
     */
    public AffineTransform getNormalizingTransform() {
        double scale = fDevice.getScreenResolution() / 72.0;
        return AffineTransform.getScaleInstance(scale, scale);
    }

    public Rectangle getBounds() {
        return _getBounds(fDevice.getNSScreen());
    }

    private native Rectangle _getBounds(long nsScreen);
}
