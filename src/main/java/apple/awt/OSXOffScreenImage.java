/*
 * Caches hardware surfaces for an accelerated off-screen image, one per graphics device, and drops
 * them when the display setup changes or the image is flushed. The constructor registers the image
 * as a display-change listener, so the local GraphicsEnvironment must be a CGraphicsEnvironment.
 * initAcceleratedBackground reuses the surface cached for a configuration's device, or creates
 * one. isValidHWSD accepts the current surface only while it is still the one cached for that
 * device. displayChanged and flush swap in an empty cache under the image's lock, then invalidate
 * or flush the old surfaces.
 */
package apple.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

import sun.awt.DisplayChangedListener;
import sun.awt.image.AcceleratedOffScreenImage;
import sun.java2d.InvalidPipeException;
import sun.java2d.SurfaceData;
import sun.java2d.loops.CompositeType;

public class OSXOffScreenImage extends AcceleratedOffScreenImage
    implements DisplayChangedListener
{
    /**
     * Maps a GraphicsDevice to the hardware SurfaceData made for it. Entries are added only by
     * initAcceleratedBackground, and the map is replaced as a whole rather than cleared in place.
     */
    private Hashtable cachedHWSD = new Hashtable();

    public OSXOffScreenImage(Component component, ColorModel model, WritableRaster raster, boolean premultiplied)
    {
        super(component, model, raster, premultiplied);

        ((CGraphicsEnvironment)GraphicsEnvironment.getLocalGraphicsEnvironment()).addDisplayChangedListener(this);
    }

    public void displayChanged()
    {

        // Nothing is discarded when acceleration is disabled.
        if (!accelerationEnabled)
        {
            return;
        }

        synchronized (this)
        {
            if (surfaceDataHw != null)
            {
                // The old map is detached before its surfaces are invalidated, so any caller that
                // takes the lock afterwards sees an empty cache and builds a new surface.
                Hashtable oldSurfaces = this.cachedHWSD;
                this.surfaceDataHw = null;
                this.cachedHWSD = new Hashtable();

                Object[] surfaces = oldSurfaces.values().toArray();

                for (int i = 0; i < surfaces.length; i++)
                    ((SurfaceData)surfaces[i]).invalidate();
            }
        }
    }

    public void paletteChanged()
    {
        this.surfaceDataSw.markDirty();
    }

    protected boolean isValidHWSD(GraphicsConfiguration config)
    {
        // This compares identity: a surface cached for another device, or one dropped by
        // displayChanged or flush, fails the check.
        return (this.surfaceDataHw != null) && (this.surfaceDataHw == this.cachedHWSD.get(config.getDevice()));
    }

    /**
     * Only SrcNoEa and SrcOverNoEa are accelerated; the background color and scaling do not
     * affect the result.
     */
    protected boolean operationSupported(CompositeType compositeType, Color bgColor, boolean scale)
    {
        return (CompositeType.SrcNoEa.equals(compositeType)) || (CompositeType.SrcOverNoEa.equals(compositeType));
    }

    protected boolean destSurfaceAccelerated(SurfaceData destination)
    {
        return (destination instanceof OSXOffScreenSurfaceData) || (destination instanceof CSurfaceData);
    }

    public void initAcceleratedBackground(GraphicsConfiguration config, int width, int height)
    {
        synchronized (this)
        {
            try
            {
                // A new surface is created and cached only on a cache miss. A null result from
                // createData is not cached, so the next call tries again.
                this.surfaceDataHw = (SurfaceData)this.cachedHWSD.get(config.getDevice());
                if (this.surfaceDataHw == null)
                {
                    this.surfaceDataHw = OSXOffScreenSurfaceData.createData(getWidth(), getHeight(), config.getColorModel(), config, this, isTransparent());

                    if (this.surfaceDataHw != null)
                        this.cachedHWSD.put(config.getDevice(), this.surfaceDataHw);
                }
            }
            catch (InvalidPipeException e)
            {
                // A failed pipe leaves surfaceDataHw null, not pointing at a half-made surface.
                this.surfaceDataHw = null;
            }
        }
    }

    protected boolean isTransparent()
    {
        return false;
    }

    public void flush()
    {
        synchronized (this)
        {
            // Unlike displayChanged, flush runs even when acceleration is disabled, and it records
            // the hardware loss.
            this.surfaceLossHw = true;
            this.surfaceDataHw = null;

            Hashtable oldSurfaces = this.cachedHWSD;
            this.cachedHWSD = new Hashtable();

            Object[] surfaces = oldSurfaces.values().toArray();

            // Every cached value came from OSXOffScreenSurfaceData.createData, so this cast holds.
            for (int i = 0; i < surfaces.length; i++)
                ((OSXOffScreenSurfaceData)surfaces[i]).flush();
        }
    }
}
