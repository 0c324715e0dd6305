/*
 * Stand-in for the runtime's sun.awt.image.AcceleratedOffScreenImage, absent from JDK 17: an
 * OffScreenImage that keeps an accelerated copy of its pixels for destinations that can take it.
 * Subclasses say which destinations and operations are accelerated and build the copy.
 */
package sun.awt.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

import sun.java2d.StateTracker;
import sun.java2d.SunGraphics2D;
import sun.java2d.SurfaceData;
import sun.java2d.loops.CompositeType;

public abstract class AcceleratedOffScreenImage extends OffScreenImage {
    protected static boolean accelerationEnabled = true;
    protected SurfaceData surfaceDataSw;
    protected SurfaceData surfaceDataHw;
    protected boolean surfaceLossHw;
    private StateTracker swTracker;

    public AcceleratedOffScreenImage(Component c, ColorModel cm, WritableRaster raster, boolean isRasterPremultiplied) {
        super(c, cm, raster, isRasterPremultiplied);
        surfaceDataSw = BufImgSurfaceData.createData(this);
    }

    protected abstract boolean isValidHWSD(GraphicsConfiguration gc);

    protected abstract boolean operationSupported(CompositeType comp, Color bgColor, boolean scale);

    protected abstract boolean destSurfaceAccelerated(SurfaceData destSD);

    public abstract void initAcceleratedBackground(GraphicsConfiguration gc, int width, int height);

    /**
     * The surface to draw this image from onto destSD: the accelerated copy for the destination's
     * device when the destination and the operation allow it, brought up to date with the pixels
     * first; else the software surface.
     */
    public SurfaceData getSourceSurfaceData(SurfaceData destSD, CompositeType comp, Color bgColor, boolean scale) {
        if (accelerationEnabled && destSurfaceAccelerated(destSD) && operationSupported(comp, bgColor, scale)) {
            GraphicsConfiguration gc = destSD.getDeviceConfiguration();
            boolean fresh = !isValidHWSD(gc) || surfaceLossHw;
            if (fresh) {
                initAcceleratedBackground(gc, getWidth(), getHeight());
                surfaceLossHw = false;
            }
            if (surfaceDataHw != null) {
                if (fresh || swTracker == null || !swTracker.isCurrent()) {
                    copyToHW();
                }
                return surfaceDataHw;
            }
        }
        return surfaceDataSw;
    }

    private void copyToHW() {
        Graphics2D g = new SunGraphics2D(surfaceDataHw, Color.black, Color.white, null);
        try {
            g.drawImage(this, 0, 0, null);
        } finally {
            g.dispose();
        }
        swTracker = surfaceDataSw.getStateTracker();
    }

    /**
     * A lost accelerated copy is rebuilt from the pixels on the next use.
     */
    public SurfaceData restoreContents() {
        surfaceLossHw = true;
        return surfaceDataSw;
    }
}
