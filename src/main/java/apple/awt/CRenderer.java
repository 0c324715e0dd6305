package apple.awt;

import java.awt.Color;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.function.Predicate;

import sun.awt.image.AcceleratedOffScreenImage;
import sun.java2d.SunGraphics2D;
import sun.java2d.SurfaceData;
import sun.java2d.pipe.DrawImagePipe;
import sun.java2d.pipe.PixelDrawPipe;
import sun.java2d.pipe.PixelFillPipe;
import sun.java2d.pipe.ShapeDrawPipe;

/**
 * Draws into a CSurfaceData. Lines, rects, round rects, ovals and arcs go to the surface's queue
 * when it takes them, and are drawn at once otherwise; shapes, polygons and images are drawn at
 * once. Coordinates are moved by the graphics' translation.
 */
public class CRenderer implements PixelDrawPipe, PixelFillPipe, ShapeDrawPipe, DrawImagePipe {
    static final int kLine = 5, kRect = 6, kRoundRect = 7, kOval = 8, kArc = 9, kShape = 10, kImage = 11;
    // points of each PathIterator segment type
    static final int kSegmentPoints[] = {1, 1, 2, 3, 0};

    /**
     * Offers the primitive to the surface's queue, and draws it at once when the queue refuses.
     */
    private static void draw(SunGraphics2D sg2d, int op, float[] args, Predicate<GraphicsQueue> queued) {
        CSurfaceData sd = (CSurfaceData)sg2d.getSurfaceData();
        synchronized (sd) {
            sd.setupGraphicsState(sg2d);
            if (!queued.test(sd.fGraphicsQueue)) {
                sd.drawPrimitive(op, args, 0);
            }
        }
    }

    /**
     * Draws the primitive at once, after what waits in the queue; nsImage is an image op's NSImage.
     */
    private static void drawAtOnce(SunGraphics2D sg2d, int op, float[] args, long nsImage) {
        CSurfaceData sd = (CSurfaceData)sg2d.getSurfaceData();
        synchronized (sd) {
            sd.setupGraphicsState(sg2d);
            sd.fGraphicsQueue.flushIfNeeded();
            sd.drawPrimitive(op, args, nsImage);
        }
    }

    public void drawLine(SunGraphics2D sg2d, int x1, int y1, int x2, int y2) {
        float[] a = {x1 + sg2d.transX, y1 + sg2d.transY, x2 + sg2d.transX, y2 + sg2d.transY};
        draw(sg2d, kLine, a, q -> q.addLine(a[0], a[1], a[2], a[3]));
    }

    private void rect(SunGraphics2D sg2d, int x, int y, int w, int h, boolean fill) {
        float[] a = {x + sg2d.transX, y + sg2d.transY, w, h, fill ? 1 : 0};
        draw(sg2d, kRect, a, q -> q.addRect(a[0], a[1], w, h, fill));
    }

    private void roundRect(SunGraphics2D sg2d, int x, int y, int w, int h, int arcW, int arcH, boolean fill) {
        float[] a = {x + sg2d.transX, y + sg2d.transY, w, h, arcW, arcH, fill ? 1 : 0};
        draw(sg2d, kRoundRect, a, q -> q.addRoundRect(a[0], a[1], w, h, arcW, arcH, fill));
    }

    private void oval(SunGraphics2D sg2d, int x, int y, int w, int h, boolean fill) {
        float[] a = {x + sg2d.transX, y + sg2d.transY, w, h, fill ? 1 : 0};
        draw(sg2d, kOval, a, q -> q.addOval(a[0], a[1], w, h, fill));
    }

    /**
     * An open arc is drawn and a pie is filled; the arc type goes with it.
     */
    private void arc(SunGraphics2D sg2d, int x, int y, int w, int h, int start, int extent, boolean fill) {
        int type = fill ? Arc2D.PIE : Arc2D.OPEN;
        float[] a = {x + sg2d.transX, y + sg2d.transY, w, h, start, extent, type, fill ? 1 : 0};
        draw(sg2d, kArc, a, q -> q.addArc(a[0], a[1], w, h, start, extent, type, fill));
    }

    /**
     * A shape is drawn at once, after what waits in the queue: the fill flag, then each segment
     * of its outline in device space, its PathIterator type followed by its points.
     */
    private void shape(SunGraphics2D sg2d, Shape s, boolean fill) {
        float[] a = new float[64], coords = new float[6];
        int n = 0;
        a[n++] = fill ? 1 : 0;
        for (PathIterator i = s.getPathIterator(sg2d.transform); !i.isDone(); i.next()) {
            int type = i.currentSegment(coords);
            if (n + 7 > a.length) a = Arrays.copyOf(a, a.length * 2);
            a[n++] = type;
            System.arraycopy(coords, 0, a, n, kSegmentPoints[type] * 2);
            n += kSegmentPoints[type] * 2;
        }
        drawAtOnce(sg2d, kShape, Arrays.copyOf(a, n), 0);
    }

    public void drawRect(SunGraphics2D sg2d, int x, int y, int w, int h) { rect(sg2d, x, y, w, h, false); }
    public void fillRect(SunGraphics2D sg2d, int x, int y, int w, int h) { rect(sg2d, x, y, w, h, true); }
    public void drawRoundRect(SunGraphics2D sg2d, int x, int y, int w, int h, int arcW, int arcH) { roundRect(sg2d, x, y, w, h, arcW, arcH, false); }
    public void fillRoundRect(SunGraphics2D sg2d, int x, int y, int w, int h, int arcW, int arcH) { roundRect(sg2d, x, y, w, h, arcW, arcH, true); }
    public void drawOval(SunGraphics2D sg2d, int x, int y, int w, int h) { oval(sg2d, x, y, w, h, false); }
    public void fillOval(SunGraphics2D sg2d, int x, int y, int w, int h) { oval(sg2d, x, y, w, h, true); }
    public void drawArc(SunGraphics2D sg2d, int x, int y, int w, int h, int start, int extent) { arc(sg2d, x, y, w, h, start, extent, false); }
    public void fillArc(SunGraphics2D sg2d, int x, int y, int w, int h, int start, int extent) { arc(sg2d, x, y, w, h, start, extent, true); }
    public void drawPolyline(SunGraphics2D sg2d, int[] xs, int[] ys, int n) { shape(sg2d, new Polygon(xs, ys, n), false); }
    public void drawPolygon(SunGraphics2D sg2d, int[] xs, int[] ys, int n) { shape(sg2d, new Polygon(xs, ys, n), false); }
    public void fillPolygon(SunGraphics2D sg2d, int[] xs, int[] ys, int n) { shape(sg2d, new Polygon(xs, ys, n), true); }
    public void draw(SunGraphics2D sg2d, Shape s) { shape(sg2d, s, false); }
    public void fill(SunGraphics2D sg2d, Shape s) { shape(sg2d, s, true); }

// begin DrawImagePipe
    /**
     * Draws the image's pixels, as an NSImage, into the destination rectangle. An offscreen image
     * that keeps an accelerated copy is drawn from the surface it gives.
     */
    private boolean image(SunGraphics2D sg2d, Image img, int x, int y, int w, int h, Color bg, boolean scale) {
        Image pixels = img;
        if (img instanceof AcceleratedOffScreenImage) {
            SurfaceData src = ((AcceleratedOffScreenImage)img).getSourceSurfaceData(sg2d.getSurfaceData(), sg2d.imageComp, bg, scale);
            WritableRaster raster = (WritableRaster)src.getRaster(0, 0, img.getWidth(null), img.getHeight(null));
            pixels = new BufferedImage(src.getColorModel(), raster, src.getColorModel().isAlphaPremultiplied(), null);
        }
        CImage nsImage = new CImage(pixels);
        drawAtOnce(sg2d, kImage, new float[] {x + sg2d.transX, y + sg2d.transY, w, h}, nsImage.getNSImage());
        nsImage.dispose();
        return true;
    }

    public boolean copyImage(SunGraphics2D sg2d, Image img, int x, int y, Color bg, ImageObserver observer) {
        return image(sg2d, img, x, y, img.getWidth(null), img.getHeight(null), bg, false);
    }
    public boolean copyImage(SunGraphics2D sg2d, Image img, int dx, int dy, int sx, int sy, int w, int h, Color bg, ImageObserver observer) {
        return image(sg2d, img, dx, dy, w, h, bg, false);
    }
    public boolean scaleImage(SunGraphics2D sg2d, Image img, int x, int y, int w, int h, Color bg, ImageObserver observer) {
        return image(sg2d, img, x, y, w, h, bg, true);
    }
    public boolean scaleImage(SunGraphics2D sg2d, Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver observer) {
        return image(sg2d, img, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), bg, true);
    }
    public boolean transformImage(SunGraphics2D sg2d, Image img, AffineTransform atfm, ImageObserver observer) {
        Rectangle b = atfm.createTransformedShape(new Rectangle(img.getWidth(null), img.getHeight(null))).getBounds();
        return image(sg2d, img, b.x, b.y, b.width, b.height, null, true);
    }
    public void transformImage(SunGraphics2D sg2d, BufferedImage img, BufferedImageOp op, int x, int y) {
        image(sg2d, img, x, y, img.getWidth(), img.getHeight(), null, false);
    }
// end DrawImagePipe
}
