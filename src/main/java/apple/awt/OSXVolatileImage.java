/*
 * A volatile image that uses an OSXOffScreenSurfaceData as its hardware surface when it can, and
 * falls back to the software surface otherwise. Each constructor registers the image as a
 * display-change listener once the superclass is built. initAcceleratedBackground picks the active
 * surface. displayChanged, paletteChanged, flush and restoreContents set the surface-loss flags.
 * The capabilities object reports true volatility from isAccelerated.
 */
package apple.awt;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.ImageCapabilities;
import java.awt.image.ColorModel;
import java.security.AccessController;

import sun.awt.DisplayChangedListener;
import sun.awt.image.SunVolatileImage;
import sun.java2d.InvalidPipeException;
import sun.java2d.SurfaceData;
import sun.security.action.GetPropertyAction;

public class OSXVolatileImage extends SunVolatileImage
    implements DisplayChangedListener
{
    static
    {
        String noDDraw = AccessController.doPrivileged(new GetPropertyAction("sun.java2d.noddraw"));

        String ddOffscreen = AccessController.doPrivileged(new GetPropertyAction("sun.java2d.ddoffscreen"));

        boolean offscreenOff = (ddOffscreen != null) && ((ddOffscreen.equals("false")) || (ddOffscreen.equals("f")));

        // Acceleration is turned off for the whole class when sun.java2d.noddraw has any value, or
        // when sun.java2d.ddoffscreen is exactly "false" or "f".
        if ((noDDraw != null) || (offscreenOff))
            accelerationEnabled = false;
    }

    /**
     * Called by each constructor after its super call, so the listener is registered once per
     * instance.
     */
    private void initialize()
    {

        ((CGraphicsEnvironment)GraphicsEnvironment.getLocalGraphicsEnvironment()).addDisplayChangedListener(this);
    }

    public OSXVolatileImage(Component component, int width, int height)
    {
        super(component, width, height);
        initialize();
    }

    public OSXVolatileImage(Component component, int width, int height, Object context)
    {
        super(component, width, height, context);
        initialize();
    }

    public OSXVolatileImage(GraphicsConfiguration config, int width, int height)
    {
        super(config, width, height);
        initialize();
    }

    protected OSXOffScreenSurfaceData createHWData()
    {
        // The surface is built for this image's graphicsConfig with the device color model and is
        // always opaque. The result is null when the device has off-screen acceleration disabled.
        return OSXOffScreenSurfaceData.createData(getWidth(), getHeight(), getDeviceColorModel(), this.graphicsConfig, this, false);
    }

    public void initAcceleratedBackground()
    {
        try
        {
            // Both a null hardware surface and an InvalidPipeException end with the software
            // surface as the active one.
            this.surfaceDataHw = createHWData();

            if (this.surfaceDataHw != null)
            {
                // The hardware surface becomes the active one, and initContents runs only on this
                // path.
                this.surfaceData = this.surfaceDataHw;

                initContents();
                return;
            }
        }
        catch (InvalidPipeException e)
        {
            this.surfaceDataHw = null;
        }

        this.surfaceData = getSurfaceDataSw();
    }

    public SurfaceData restoreContents()
    {
        // Both loss flags are set only when acceleration is enabled. The superclass restore runs
        // either way.
        if (accelerationEnabled)
        {
            this.surfaceLossHw = true;
            this.surfaceLoss = true;
        }
        return super.restoreContents();
    }

    protected ColorModel getDeviceColorModel()
    {
        // A component's current configuration takes precedence over the stored graphicsConfig.
        // Whichever is used must be a CGraphicsConfig.
        if (this.comp != null)
            return ((CGraphicsConfig)this.comp.getGraphicsConfiguration()).getColorModel();

        return ((CGraphicsConfig)this.graphicsConfig).getColorModel();
    }

    protected void restoreSurfaceDataHw()
    {
        ((OSXOffScreenSurfaceData)this.surfaceDataHw).restoreSurface();
    }

    public void displayChanged()
    {
        if (!accelerationEnabled)
            return;

        // The loss flags are set even when there is no hardware surface to drop.
        this.surfaceLoss = true;
        this.surfaceLossHw = true;

        if (this.surfaceDataHw != null)
        {
            // The software reference is cleared before getSurfaceDataSw supplies the active
            // surface, and this switch happens before the old hardware surface is invalidated.
            this.surfaceDataSw = null;
            this.surfaceData = getSurfaceDataSw();

            SurfaceData oldSurface = this.surfaceDataHw;

            this.surfaceDataHw = null;
            oldSurface.invalidate();

            // The configuration is re-read so that the next createHWData builds for the
            // component's current device.
            if (this.comp != null)
                this.graphicsConfig = this.comp.getGraphicsConfiguration();
        }
    }

    public void paletteChanged()
    {
        // Only the general loss flag is set. The hardware surface and surfaceLossHw are left as
        // they are.
        this.surfaceLoss = true;
    }

    public ImageCapabilities getCapabilities()
    {
        // The capabilities object is replaced once, the first time it is requested while
        // acceleration is on.
        if ((accelerationEnabled) && (!(this.imageCaps instanceof HWACImageCaps)))
        {
            this.imageCaps = new HWACImageCaps();
        }

        return super.getCapabilities();
    }

    public void flush()
    {
        this.surfaceLoss = true;
        OSXOffScreenSurfaceData oldSurface = (OSXOffScreenSurfaceData)this.surfaceDataHw;
        // The field is cleared before the old surface is flushed, and a null surface is skipped.
        this.surfaceDataHw = null;

        if (oldSurface != null)
            oldSurface.flush();
    }

    public String toString()
    {
        return super.toString() + " surfaceDataHw=" + this.surfaceDataHw + " surfaceData=" + this.surfaceData;
    }

    private class HWACImageCaps extends SunVolatileImage.DefaultImageCapabilities
    {
        private HWACImageCaps()
        {
            super();
        }

        public boolean isTrueVolatile()
        {
            // The answer follows the image's current acceleration state, so it can change over the
            // image's life.
            return OSXVolatileImage.this.isAccelerated();
        }
    }
}
