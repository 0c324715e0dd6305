package apple.awt;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.security.AccessController;

import sun.awt.image.BufImgSurfaceData;
import sun.java2d.SurfaceData;
import sun.java2d.loops.SurfaceType;
import sun.security.action.GetPropertyAction;

/**
 * Offscreen surface backed by a BufferedImage whose raster is an IntegerNIORaster.
 */
public class OSXOffScreenSurfaceData extends BufImgSurfaceData
{
    public static final String DESC_INT_ARGB_DDA = "Integer ARGB";
    public static final SurfaceType sIntArgbDDA = SurfaceType.IntRgb.deriveSubType("Integer ARGB");
    private int fTransparency;
    private Image fImage;
    private static boolean sForceVRAMhwaccel;

    /**
     * The switches take effect only if the property is "false"/"f" or "true"/"t"; any other value
     * is treated the same as leaving the property unset.
     */
    static
    {
        initIDs();

        String str1 = (String)AccessController.doPrivileged(new GetPropertyAction("sun.java2d.nohwaccel"));

        String str2 = (String)AccessController.doPrivileged(new GetPropertyAction("sun.java2d.hwacceloffscreen"));

        String str3 = (String)AccessController.doPrivileged(new GetPropertyAction("sun.java2d.hwaccelforcevram"));

        String str4 = (String)AccessController.doPrivileged(new GetPropertyAction("sun.java2d.hwaccelblit"));

        String str5 = (String)AccessController.doPrivileged(new GetPropertyAction("sun.java2d.hwaccelscale"));

        boolean bool1 = (str2 != null) && ((str2.equals("false")) || (str2.equals("f")));

        sForceVRAMhwaccel = (str3 != null) && ((str3.equals("true")) || (str3.equals("t")));

        boolean bool2 = (str4 != null) && ((str4.equals("false")) || (str4.equals("f")));

        boolean bool3 = (str5 == null) || (str5.equals("false")) || (str5.equals("f"));

        // initHwaccel runs only if sun.java2d.nohwaccel is unset, hwacceloffscreen is not "false"
        // or "f", and no screen magnifier is reported as present.
        if ((str1 == null) && (!bool1))
        {
            String str6 = (String)AccessController.doPrivileged(new GetPropertyAction("javax.accessibility.screen_magnifier_present"));

            if ((str6 == null) || (!str6.equals("true")))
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

    /**
     * Returns null when the device has offscreen acceleration disabled, so callers must handle
     * null.
     */
    public static OSXOffScreenSurfaceData createData(int paramInt1, int paramInt2, ColorModel paramColorModel, GraphicsConfiguration paramGraphicsConfiguration, Image paramImage, boolean paramBoolean)
    {
        CGraphicsDevice localCGraphicsDevice = (CGraphicsDevice)paramGraphicsConfiguration.getDevice();

        if (!localCGraphicsDevice.isOffscreenAccelerationEnabled())
            return null;

        // Values from java.awt.Transparency: 1 is OPAQUE and 2 is BITMASK, used when the flag is
        // true.
        int i = 1;

        if (paramBoolean == true)
            i = 2;

        BufferedImage localBufferedImage = paramGraphicsConfiguration.createCompatibleImage(paramInt1, paramInt2, i);

        OSXOffScreenSurfaceData localOSXOffScreenSurfaceData = createDataINIO(localBufferedImage, paramImage, getSurfaceType(paramColorModel, i), i);

        ((BufImgSurfaceData)localOSXOffScreenSurfaceData).initSolidLoops();

        return localOSXOffScreenSurfaceData;
    }

    protected OSXOffScreenSurfaceData(BufferedImage paramBufferedImage, Image paramImage, SurfaceType paramSurfaceType, int paramInt)
    {
        super(paramBufferedImage.getRaster().getDataBuffer(), paramBufferedImage, paramSurfaceType, 1, 1);

        this.fImage = paramImage;
        this.fTransparency = paramInt;
    }

    /**
     * The raster must be an IntegerNIORaster; the cast throws ClassCastException for any other
     * raster.
     */
    static OSXOffScreenSurfaceData createDataINIO(BufferedImage paramBufferedImage, Image paramImage, SurfaceType paramSurfaceType, int paramInt)
    {
        OSXOffScreenSurfaceData localOSXOffScreenSurfaceData = new OSXOffScreenSurfaceData(paramBufferedImage, paramImage, paramSurfaceType, paramInt);

        IntegerNIORaster localIntegerNIORaster = (IntegerNIORaster)paramBufferedImage.getRaster();
        localOSXOffScreenSurfaceData.initRaster(localIntegerNIORaster.getDataStorage(), 0, 0, localIntegerNIORaster.getWidth(), localIntegerNIORaster.getHeight(), 4, localIntegerNIORaster.getScanlineStride() * 4, null);

        return localOSXOffScreenSurfaceData;
    }

    /**
     * Always returns the same type; neither argument changes the result.
     */
    public static SurfaceType getSurfaceType(ColorModel paramColorModel, int paramInt)
    {
        return sIntArgbDDA;
    }

    public void initSurface(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, boolean paramBoolean)
    {
    }

    /**
     * Restoration is handed to the image that owns this surface; for any other kind of image the
     * result is null.
     */
    public SurfaceData getReplacement()
    {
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

    /**
     * Always covers the whole surface, starting at 0,0.
     */
    public Raster getRaster()
    {
        return super.getRaster(0, 0, getBounds().width, getBounds().height);
    }

    public int getTransparency()
    {
        return this.fTransparency;
    }
}
