/*
 * Stand-in for the runtime's sun.awt.image.SunVolatileImage in the shape the Cocoa toolkit's
 * volatile image extends: a software surface, optionally an accelerated one made by the subclass,
 * and the loss flags that validate() and contentsLost() report. Its surface manager gives the
 * current surface, so the runtime's pipes can draw the image as they draw JDK 17's own.
 */
package sun.awt.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.ImageCapabilities;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.VolatileImage;

import sun.java2d.SunGraphics2D;
import sun.java2d.SurfaceData;

/**
 * Keeps the image's pixels in an opaque RGB buffered image and draws through SunGraphics2D onto
 * whichever surface is current; a subclass can make another surface current by overriding
 * initAcceleratedBackground. The surface manager registered in the constructor gives the runtime's
 * pipes that current surface and sends restoration back to restoreContents, which clears the
 * contents to the component's background or white.
 */
public class SunVolatileImage extends VolatileImage {
    protected static boolean accelerationEnabled = true;
    protected SurfaceData surfaceData;
    protected SurfaceData surfaceDataSw;
    protected SurfaceData surfaceDataHw;
    protected boolean surfaceLoss;
    protected boolean surfaceLossHw;
    protected ImageCapabilities imageCaps;
    protected Component comp;
    protected GraphicsConfiguration graphicsConfig;
    private int width;
    private int height;
    private BufferedImage softwareImage;

    public SunVolatileImage(Component comp, int width, int height) {
        this(comp, comp.getGraphicsConfiguration(), width, height);
    }

    public SunVolatileImage(Component comp, int width, int height, Object context) {
        this(comp, comp.getGraphicsConfiguration(), width, height);
    }

    public SunVolatileImage(GraphicsConfiguration graphicsConfig, int width, int height) {
        this(null, graphicsConfig, width, height);
    }

    private SunVolatileImage(Component comp, GraphicsConfiguration graphicsConfig, int width, int height) {
        this.comp = comp;
        this.graphicsConfig = graphicsConfig;
        this.width = width;
        this.height = height;
        this.transparency = Transparency.OPAQUE;
        imageCaps = new DefaultImageCapabilities();
        SurfaceManager.setManager(this, new SurfaceManager() {
            public SurfaceData getPrimarySurfaceData() {
                return surfaceData;
            }

            public SurfaceData restoreContents() {
                return SunVolatileImage.this.restoreContents();
            }
        });
        if (accelerationEnabled) {
            initAcceleratedBackground();
        } else {
            surfaceData = getSurfaceDataSw();
        }
        initContents();
    }

    public void initAcceleratedBackground() {
        surfaceData = getSurfaceDataSw();
    }

    protected SurfaceData getSurfaceDataSw() {
        if (surfaceDataSw == null) {
            softwareImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            surfaceDataSw = BufImgSurfaceData.createData(softwareImage);
        }
        return surfaceDataSw;
    }

    /**
     * Fills the current surface with the component's background, or white.
     */
    protected void initContents() {
        Graphics2D g = createGraphics();
        try {
            g.clearRect(0, 0, width, height);
        } finally {
            g.dispose();
        }
    }

    /**
     * Rebuilds a lost accelerated surface (or falls back to the software one) and clears the
     * contents; the caller repaints them.
     */
    public SurfaceData restoreContents() {
        if (surfaceLossHw || surfaceData == null) {
            surfaceLossHw = false;
            if (accelerationEnabled) {
                initAcceleratedBackground();
            } else {
                surfaceData = getSurfaceDataSw();
            }
        }
        initContents();
        return surfaceData;
    }

    public boolean isAccelerated() {
        return surfaceData != null && surfaceData == surfaceDataHw;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth(ImageObserver observer) {
        return width;
    }

    public int getHeight(ImageObserver observer) {
        return height;
    }

    public Object getProperty(String name, ImageObserver observer) {
        return UndefinedProperty;
    }

    public Graphics2D createGraphics() {
        Color fg = (comp != null) ? comp.getForeground() : null;
        Color bg = (comp != null) ? comp.getBackground() : null;
        Font font = (comp != null) ? comp.getFont() : null;
        return new SunGraphics2D(surfaceData, fg != null ? fg : Color.black, bg != null ? bg : Color.white, font);
    }

    public BufferedImage getSnapshot() {
        BufferedImage snapshot = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        snapshot.setData(surfaceData.getRaster(0, 0, width, height));
        return snapshot;
    }

    /**
     * Restores lost contents: IMAGE_RESTORED then, IMAGE_OK otherwise.
     */
    public int validate(GraphicsConfiguration gc) {
        // The gc argument is ignored here, so IMAGE_INCOMPATIBLE is never returned, unlike the
        // runtime's class, whose surface manager checks the configuration first.
        if (surfaceLoss) {
            restoreContents();
            surfaceLoss = false;
            return IMAGE_RESTORED;
        }
        return IMAGE_OK;
    }

    public boolean contentsLost() {
        return surfaceLoss;
    }

    public ImageCapabilities getCapabilities() {
        return imageCaps;
    }

    protected class DefaultImageCapabilities extends ImageCapabilities {
        protected DefaultImageCapabilities() {
            super(accelerationEnabled);
        }
    }
}
