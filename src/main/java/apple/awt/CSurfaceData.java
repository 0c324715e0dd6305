package apple.awt;

import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.image.Raster;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import sun.awt.SunHints;
import sun.java2d.SunGraphics2D;
import sun.java2d.SurfaceData;
import sun.java2d.loops.SurfaceType;
import sun.java2d.pipe.NullPipe;
import sun.java2d.pipe.OutlineTextRenderer;
import sun.java2d.pipe.Region;
import sun.java2d.pipe.TextPipe;

/**
 * A surface that draws into a CoreGraphics context through CRenderer. The graphics state of each
 * primitive is kept in int and object parameters; fChangeFlag says what changed since the last
 * primitive, and simple primitives of plain colour wait in a GraphicsQueue.
 */
public abstract class CSurfaceData extends SurfaceData {
    static final SurfaceType kCocoaSurface = SurfaceType.IntArgbPre.deriveSubType("CoreGraphics context");
    static final CRenderer fCRenderer = new CRenderer();
    static final NullPipe sNullPipe = new NullPipe();
    static final TextPipe sTextPipe = new OutlineTextRenderer();
    /**
     * JDK 17 looks a graphics' text hints up in a table that SunHints fills as it loads, and the
     * outline text pipe asks for them first; loading it here lets a program's first string draw.
     */
    static final Object kDefaultTextAntialiasing = SunHints.VALUE_TEXT_ANTIALIAS_DEFAULT;
    /**
     * The largest queue, in ints.
     */
    static final int kMaxQueueSize = RuntimeOptions.EnableLazyDrawingQueueSize;

    // fChangeFlag bits; a primitive is queued only when no bit but the first two is set
    static final int kGraphicsChanged = 1;
    static final int kClipChanged = 2;
    static final int kCompositeChanged = 4;
    static final int kPaintChanged = 8;
    static final int kStrokeChanged = 16;
    static final int kFontChanged = 32;

    // fIntParameters indexes
    static final int kClipX1 = 0, kClipY1 = 1, kClipX2 = 2, kClipY2 = 3;
    static final int kCompositeState = 4;
    static final int kPaintType = 19;
    static final int kColorARGB = 20;
    static final int kIntParameterCount = 21;
    // paint types: only plain colours can be queued
    static final int kColorPaint = 0, kGradientPaint = 1, kTranslucentColorPaint = 2, kPatternPaint = 3;
    // fObjectParameters indexes
    static final int kClip = 0, kComposite = 1, kStroke = 2, kFont = 3, kPaint = 4;

    IntBuffer fIntParameters = getBufferOfSize(kIntParameterCount).asIntBuffer();
    Object fObjectParameters[] = new Object[5];
    int fChangeFlag;
    SunGraphics2D sg2dCurrent;
    GraphicsQueue fGraphicsQueue = new GraphicsQueue(this);
    /**
     * The CoreGraphics context drawn into.
     */
    long fContext;
    private boolean fActive;

    protected CSurfaceData(long context, boolean active, GraphicsConfiguration config) {
        super(kCocoaSurface, config.getColorModel());
        fContext = context;
        fActive = active;
    }

    /**
     * A direct buffer of the given number of ints, in native order.
     */
    static ByteBuffer getBufferOfSize(int ints) {
        return ByteBuffer.allocateDirect(ints * 4).order(ByteOrder.nativeOrder());
    }

    /**
     * 0 is the queued CoreGraphics renderer, which takes lines (5), rects (6), round rects (7),
     * ovals (8) and arcs (9); any other primitive is drawn at once (1).
     */
    static int getRendererTypeForPrimitive(int op) {
        return (op >= CRenderer.kLine && op <= CRenderer.kArc) ? 0 : 1;
    }

    boolean isGraphicsQueueEnabled() {
        return fGraphicsQueue.fEnabled;
    }

    /**
     * Queued drawing changes the surface's contents as drawing does.
     */
    void markDirty(boolean dirty) {
        if (dirty) markDirty();
    }

    boolean isActive() {
        return fActive && isValid();
    }

    public void validatePipe(SunGraphics2D sg2d) {
        sg2d.drawpipe = fCRenderer;
        sg2d.fillpipe = fCRenderer;
        sg2d.shapepipe = fCRenderer;
        sg2d.imagepipe = fCRenderer;
        sg2d.textpipe = sTextPipe;
    }

    /**
     * Brings the parameters up to the state of sg2d and sets fChangeFlag to what differs from the
     * last primitive. The queue copies the whole state when it starts a batch, so an idle queue
     * only needs to know of a new graphics or paint.
     */
    void setupGraphicsState(SunGraphics2D sg2d) {
        int flag = 0;
        if (sg2d != sg2dCurrent) {
            sg2dCurrent = sg2d;
            flag |= kGraphicsChanged;
        }
        Region clip = sg2d.getCompClip();
        flag |= setObject(kClip, clip, kClipChanged);
        fIntParameters.put(kClipX1, clip.getLoX()).put(kClipY1, clip.getLoY()).put(kClipX2, clip.getHiX()).put(kClipY2, clip.getHiY());
        flag |= setObject(kComposite, sg2d.composite, kCompositeChanged);
        fIntParameters.put(kCompositeState, sg2d.compositeState);
        flag |= setObject(kStroke, sg2d.stroke, kStrokeChanged);
        flag |= setObject(kFont, sg2d.getFont(), kFontChanged);
        flag |= setObject(kPaint, sg2d.paint, kPaintChanged);
        // a CColorPaint's colour lives in its NSColor, which the queue cannot carry
        int paintType = (sg2d.paint instanceof CColorPaint) ? kPatternPaint
                : (sg2d.paintState == SunGraphics2D.PAINT_OPAQUECOLOR) ? kColorPaint
                : (sg2d.paintState == SunGraphics2D.PAINT_ALPHACOLOR) ? kTranslucentColorPaint
                : (sg2d.paintState == SunGraphics2D.PAINT_TEXTURE) ? kPatternPaint : kGradientPaint;
        if (fIntParameters.get(kPaintType) != paintType || fIntParameters.get(kColorARGB) != sg2d.eargb) {
            flag |= kPaintChanged;
        }
        fIntParameters.put(kPaintType, paintType).put(kColorARGB, sg2d.eargb);
        if (!fGraphicsQueue.needToFlush()) {
            flag &= (kGraphicsChanged | kPaintChanged);
        }
        fChangeFlag = flag;
    }

    private int setObject(int index, Object value, int changeBit) {
        // both ways: as a Color, black equals a CColorPaint, whose own colour is its NSColor
        if (value == null ? fObjectParameters[index] == null : value.equals(fObjectParameters[index]) && fObjectParameters[index].equals(value)) {
            return 0;
        }
        fObjectParameters[index] = value;
        return changeBit;
    }

    /**
     * Draws one primitive now, with the current int and object parameters as the queue's flush
     * has them; nsImage is the NSImage an image op draws, 0 otherwise. An inactive surface draws
     * nothing.
     */
    void drawPrimitive(int op, float[] args, long nsImage) {
        if (isActive()) {
            drawPrimitive(fContext, fIntParameters, fObjectParameters, op, args, nsImage);
        }
    }

    private native void drawPrimitive(long context, IntBuffer intParameters, Object[] objectParameters, int op, float[] args, long nsImage);

    /**
     * Draws what waits in the queue.
     */
    public void flush() {
        synchronized (this) {
            fGraphicsQueue.flushIfNeeded();
        }
    }

    /**
     * The queue is stopped and emptied before the surface is invalidated.
     */
    public void invalidate() {
        synchronized (this) {
            fGraphicsQueue.setEnabled(false, false, null);
            fGraphicsQueue.flushIfNeeded();
        }
        super.invalidate();
    }

    /**
     * A CoreGraphics context has no pixels that Java can read.
     */
    public Raster getRaster(int x, int y, int w, int h) {
        return null;
    }

    public abstract Rectangle getBounds();
}
