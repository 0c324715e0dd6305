/*
 * Wraps a device-compatible BufferedImage as the SurfaceData that OSXOffScreenImage and
 * OSXVolatileImage use as their hardware surface. createData checks the device, builds a
 * compatible image with the requested transparency, and passes it to createDataINIO, which
 * constructs the surface and hands it the raster's pixel storage. The static initializer reads the
 * sun.java2d acceleration properties and a screen-magnifier property before deciding whether to
 * run initHwaccel. getReplacement hands restoration back to the image that owns the surface.
 */
package apple.awt;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.security.AccessController;

import sun.awt.image.BufImgSurfaceData;
import sun.java2d.SurfaceData;
import sun.java2d.loops.SurfaceType;
import sun.security.action.GetPropertyAction;

public class OSXOffScreenSurfaceData extends BufImgSurfaceData
{
    public static final String DESC_INT_ARGB_DDA = "Integer ARGB";
    /**
     * Every surface made here reports this subtype of IntRgb, named by DESC_INT_ARGB_DDA.
     */
    public static final SurfaceType sIntArgbDDA = SurfaceType.IntRgb.deriveSubType(DESC_INT_ARGB_DDA);
    /**
     * The Transparency constant chosen in createData: OPAQUE, or BITMASK for transparent images.
     */
    private int fTransparency;
    /**
     * The image that owns this surface, consulted by getReplacement.
     */
    private Image fImage;
    private static boolean sForceVRAMhwaccel;

    static
    {
        initIDs();

        String noHwaccel = AccessController.doPrivileged(new GetPropertyAction("sun.java2d.nohwaccel"));

        String hwaccelOffscreen = AccessController.doPrivileged(new GetPropertyAction("sun.java2d.hwacceloffscreen"));

        String hwaccelForceVram = AccessController.doPrivileged(new GetPropertyAction("sun.java2d.hwaccelforcevram"));

        String hwaccelBlit = AccessController.doPrivileged(new GetPropertyAction("sun.java2d.hwaccelblit"));

        String hwaccelScale = AccessController.doPrivileged(new GetPropertyAction("sun.java2d.hwaccelscale"));

        // A property counts as off only when it is exactly "false" or "f". For example, "FALSE" or
        // "0" leave the feature on.
        boolean offscreenOff = (hwaccelOffscreen != null) && ((hwaccelOffscreen.equals("false")) || (hwaccelOffscreen.equals("f")));

        sForceVRAMhwaccel = (hwaccelForceVram != null) && ((hwaccelForceVram.equals("true")) || (hwaccelForceVram.equals("t")));

        boolean blitOff = (hwaccelBlit != null) && ((hwaccelBlit.equals("false")) || (hwaccelBlit.equals("f")));

        // Unlike the other switches, scaling is treated as off when its property is absent.
        boolean scaleOff = (hwaccelScale == null) || (hwaccelScale.equals("false")) || (hwaccelScale.equals("f"));

        // initHwaccel runs only when sun.java2d.nohwaccel is unset, whatever value it might have,
        // and off-screen acceleration is not switched off.
        if ((noHwaccel == null) && (!offscreenOff))
        {
            String magnifierPresent = AccessController.doPrivileged(new GetPropertyAction("javax.accessibility.screen_magnifier_present"));

            // A further condition: the magnifier property must not be exactly "true".
            if ((magnifierPresent == null) || (!magnifierPresent.equals("true")))
            {
                initHwaccel();

                if (sForceVRAMhwaccel)
                {
                }
            }
        }
    }

    private static void initIDs()
    {
    }

    private static void initHwaccel()
    {
    }

    public static OSXOffScreenSurfaceData createData(int width, int height, ColorModel model, GraphicsConfiguration config, Image image, boolean transparent)
    {
        CGraphicsDevice device = (CGraphicsDevice)config.getDevice();

        // A null return means the device has off-screen acceleration disabled, and callers then
        // leave surfaceDataHw null.
        if (!device.isOffscreenAccelerationEnabled())
            return null;

        // Opaque by default. A transparent request gets BITMASK, not TRANSLUCENT.
        int transparency = Transparency.OPAQUE;

        if (transparent)
            transparency = Transparency.BITMASK;

        BufferedImage bufferedImage = config.createCompatibleImage(width, height, transparency);

        // getSurfaceType returns sIntArgbDDA for any model and transparency.
        OSXOffScreenSurfaceData surface = createDataINIO(bufferedImage, image, getSurfaceType(model, transparency), transparency);

        surface.initSolidLoops();

        return surface;
    }

    protected OSXOffScreenSurfaceData(BufferedImage bufferedImage, Image image, SurfaceType surfaceType, int transparency)
    {
        super(bufferedImage.getRaster().getDataBuffer(), bufferedImage, surfaceType, 1, 1);

        // The owner and transparency are stored only after the superclass has been built from the
        // image's data buffer.
        this.fImage = image;
        this.fTransparency = transparency;
    }

    static OSXOffScreenSurfaceData createDataINIO(BufferedImage bufferedImage, Image image, SurfaceType surfaceType, int transparency)
    {
        OSXOffScreenSurfaceData surface = new OSXOffScreenSurfaceData(bufferedImage, image, surfaceType, transparency);

        // The compatible image's raster must be an IntegerNIORaster, or this cast throws.
        IntegerNIORaster raster = (IntegerNIORaster)bufferedImage.getRaster();
        // Pixels are 4 bytes each, so the byte stride is the int scanline stride times 4. A stride
        // of 100 pixels gives 400 bytes.
        surface.initRaster(raster.getDataStorage(), 0, 0, raster.getWidth(), raster.getHeight(), 4, raster.getScanlineStride() * 4, null);

        return surface;
    }

    public static SurfaceType getSurfaceType(ColorModel model, int transparency)
    {
        // The model and transparency arguments are not consulted.
        return sIntArgbDDA;
    }

    public void initSurface(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, boolean paramBoolean)
    {
    }

    public SurfaceData getReplacement()
    {
        // Restoration is delegated to the owning image's restoreContents. Owners of any other type
        // give null.
        if (this.fImage instanceof OSXOffScreenImage)
        {
            return ((OSXOffScreenImage)this.fImage).restoreContents();
        }
        if (this.fImage instanceof OSXVolatileImage)
        {
            return ((OSXVolatileImage)this.fImage).restoreContents();
        }
        return null;
    }

    public void restoreSurface()
    {
    }

    public void flush()
    {
    }

    public Raster getRaster()
    {
        // Returns a raster covering the full surface bounds, starting at the origin.
        return super.getRaster(0, 0, getBounds().width, getBounds().height);
    }

    public int getTransparency()
    {
        return this.fTransparency;
    }
}
