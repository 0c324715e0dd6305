/*
 * Keeps the native view pointer, graphics context and surface data for a container's target
 * component, and chooses how a Graphics for that target is produced from the calling thread and
 * the current event. getGraphics and getSurfaceData branch on whether the caller is on the event
 * dispatch thread, whether the current event is a PeerPaintEvent, whether the view pointer is
 * positive and whether a live resize is under way. When drawing cannot go ahead, they ask the
 * native view to redraw or mark itself dirty and return a graphics or surface made as for an
 * inactive surface. replaceSurfaceData swaps in new surface data under fSurfaceLock, and
 * setCurrentContext and unsetCurrentContext track the native graphics context between them.
 * initContainer must run before live-resize queries, because it creates the monitor they
 * synchronize on.
 */
package apple.awt;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.PaintEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.peer.ContainerPeer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JWindow;

import sun.awt.SunGraphicsCallback;
import sun.java2d.SunGraphics2D;
import sun.java2d.SurfaceData;
import sun.java2d.pipe.Region;

public abstract class ContainerModel extends ComponentModel implements ContainerPeer {
    private static native void initIDs();
    static {
        // Runs once when the class is initialized, before any instance exists.
        initIDs();
    }
    /**
     * Monitor for fInLiveResize; it is null until initContainer runs, so synchronizing on it
     * earlier throws NullPointerException.
     */
    private Object fPaintingLock;
    private boolean fInLiveResize;
    /**
     * Native view pointer: -1 after initContainer and fetched lazily by getViewPtr; 0 counts as an
     * inactive surface, and only positive values allow drawing on the dispatch thread.
     */
    long fNSView;
    /**
     * Value returned by the native call that made fCurrentNSGraphicsContext current; getCGContext
     * prefers it when non-zero, and unsetCurrentContext resets both fields to 0.
     */
    long fCurrentContext;
    long fCurrentNSGraphicsContext;
    /**
     * Shared surface for dispatch-thread drawing, replaced under fSurfaceLock; it is null after
     * dispose, after a switch to dummy graphics, or before the first non-zero-size replacement.
     */
    private CPeerSurfaceData fSurfaceData;
    private Object fSurfaceLock = new SurfaceLock();
    /**
     * Swing targets skip the heavyweight-child clip in createGraphics.
     */
    private boolean fTargetIsSwingComponent;
    Insets fInsets = new Insets(0, 0, 0, 0);
    /**
     * Fallback when the target has no font, and the font of every dummy graphics.
     */
    static Font sDefaultFont = new Font("Lucida Grande", Font.PLAIN, 13);
    /**
     * Checked for isResizePending before drawing from the dispatch thread outside a peer paint.
     */
    PeerPaintEvent fPeerPainterLOCKABLE;
    
    ContainerModel(Component component) {
        super(component);
        this.fTargetIsSwingComponent = component instanceof JComponent || component instanceof JFrame || component instanceof JWindow;
    }

    /**
     * -1 marks the view pointer as not yet fetched, so the first getViewPtr call asks the native
     * side.
     */
    void initContainer() {
        this.fNSView = -1L;
        this.fPaintingLock = new PaintingLock();
        this.fInLiveResize = false;
        this.fCurrentContext = 0L;
        this.fCurrentNSGraphicsContext = 0L;
        this.fSurfaceData = null;
    }

	/**
	 * The field is cleared before the surface is invalidated, so later readers find null instead
	 * of a surface being torn down; the superclass dispose runs last.
	 */
	protected void disposeImpl() {
		CocoaEvent.dispatchAlert(null);

		if (this.fSurfaceData != null) {
			CPeerSurfaceData surface = this.fSurfaceData;
			this.fSurfaceData = null;
			surface.invalidate();
		}

		super.disposeImpl();
	}

    public Rectangle getBounds() {
        return this.fTarget.getBounds();
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    /**
     * Rectangles pile up in the inherited paint area until paintDamagedArea paints them; this form
     * tags them as PAINT.
     */
    void addDamagedArea(Rectangle rect) {
        this.paintArea.add(rect, PaintEvent.PAINT);
    }

    void addDamagedArea(Rectangle rect, int id) {
        this.paintArea.add(rect, id);
    }

    void addDamagedArea(int x, int y, int width, int height) {
        this.addDamagedArea(new Rectangle(x, y, width, height));
    }

    /**
     * Surface data is rebuilt first so painting uses a surface that matches the current size; a
     * failure is printed, and paintPending is still cleared.
     */
    void paintDamagedArea() {
        try {
            this.replaceSurfaceData();
            this.paintArea.paint(this.fTarget, this.shouldClearRectBeforePaint());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.paintPending = false;
    }

    /**
     * A value of 0 or below, including the -1 from initContainer, triggers a native lookup; a
     * positive result is cached, and a lookup that returns 0 is retried on the next call.
     */
    public long getViewPtr() {
        if (this.fNSView <= 0L) {
            this.fNSView = this._getViewPtr(this.fModelPtr);
        }

        return this.fNSView;
    }

    private native long _getViewPtr(long modelPtr);

    /**
     * Unlike getViewPtr, this re-fetches even when a positive pointer is cached.
     */
    void resetViewPtr() {
        this.fNSView = this._getViewPtr(this.fModelPtr);
    }

    public abstract PeerPaintEvent getPeerPainter();

    Object getPaintingLock() {
        return this.fPaintingLock;
    }

    void setInLiveResizing(boolean inLiveResize) {
        synchronized (this.fPaintingLock) {
            this.fInLiveResize = inLiveResize;
        }
    }

    /**
     * A non-window target uses its enclosing CWindow's flag when it has one; windows and targets
     * without such a window report their own flag.
     */
    boolean inLiveResize() {
        if (!(this.fTarget instanceof Window)) {
            CWindow windowContainer = this.getCWindowContainer();
            if (windowContainer != null) {
                return windowContainer.inLiveResize();
            }
        }

        synchronized (this.fPaintingLock) {
            return this.fInLiveResize;
        }
    }

    /**
     * True when the view pointer is 0, or on the dispatch thread outside a peer paint while a
     * valid view is in live resize. Example: fNSView = -1 fails both the == 0 and the > 0 tests,
     * so it returns false.
     */
    boolean isInactiveSurfaceSituation() {
        return this.fNSView == 0L || EventQueue.isDispatchThread() && !(EventFactoryProxy.getCurrentEvent() instanceof PeerPaintEvent) && this.fNSView > 0L && this.inLiveResize();
    }

    public void handleEvent(AWTEvent event) {
        int id = event.getID();
        switch(id) {
        // PAINT clears paintPending and then deliberately falls through to share the UPDATE path.
        // Other event ids are ignored.
        case PaintEvent.PAINT:
            this.paintPending = false;
        case PaintEvent.UPDATE:
            // Damage from this event is not added at all while layout runs, while a paint is
            // pending, or while the surface is inactive.
            boolean inactive = this.isInactiveSurfaceSituation();
            if (!this.isLayouting && !this.paintPending && !inactive) {
                this.addDamagedArea(((PaintEvent)event).getUpdateRect(), id);
                this.paintDamagedArea();
            }
        default:
        }
    }

    /**
     * Starts from the target's bounds moved to origin 0,0 and XORs in the bounds of each child
     * whose peer is a ComponentModel; returns null when no child has such a peer.
     */
    private Area createHeavyClip(Component[] components) {
        Rectangle bounds = null;
        GeneralPath path = new GeneralPath();
        bounds = this.fTarget.getBounds();
        bounds.x = 0;
        bounds.y = 0;
        Area area = new Area(bounds);
        boolean hasHeavyChildren = false;

        for(int i = 0; i < components.length; ++i) {
            if (CToolkit.targetToPeer(components[i]) instanceof ComponentModel) {
                bounds = components[i].getBounds();
                // Moves the child rectangle one pixel up and left while keeping its width and
                // height; for example, a child at (10,10) of size 20x20 becomes (9,9,20,20).
                --bounds.x;
                --bounds.y;
                path.append(bounds, false);
                hasHeavyChildren = true;
            }
        }

        if (hasHeavyChildren) {
            Area heavyArea = new Area(path);
            // XOR removes the parts of the child rectangles that lie inside the target, so drawing
            // through this clip skips heavyweight children.
            area.exclusiveOr(heavyArea);
            return area;
        } else {
            return null;
        }
    }

    /**
     * Acts only on Container targets with at least one child; any failure is printed and leaves
     * the graphics unconstrained.
     */
    private void applyHeavyClip(Graphics2D graphics) {
        if (this.fTarget instanceof Container) {
            try {
                Component[] components = ((Container)this.fTarget).getComponents();
                if (components.length > 0) {
                    Area clip = this.createHeavyClip(components);
                    if (clip != null) {
                        // A constraint, unlike a clip, survives setClip.
                        ((SunGraphics2D)graphics).constrain(0, 0, this.fTarget.getWidth(), this.fTarget.getHeight(), Region.getInstance(clip, null));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Colours fall back to black on white and the font to sDefaultFont when the target reports
     * null. A null surface throws NullPointerException, which getGraphics catches and turns into
     * dummy graphics.
     */
    private SunGraphics2D createGraphics(SurfaceData data) throws NullPointerException {
    	assert CToolkit.stdio("ContainerModel.createGraphics");
        if(data != null) {
            Font font = this.fTarget.getFont();
            Color foreground = this.fTarget.getForeground();
            Color background = this.fTarget.getBackground();
            if (this.fTargetIsSwingComponent) {
                return new SunGraphics2D(data, foreground != null ? foreground : Color.black, background != null ? background : Color.white, font != null ? font : sDefaultFont);
            } else {
            	SunGraphics2D graphics = new SunGraphics2D(data, foreground != null ? foreground : Color.black, background != null ? background : Color.white, font != null ? font : sDefaultFont);
                this.applyHeavyClip(graphics);
                return graphics;
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Full-screen returns the front buffer's graphics before any other check. On the dispatch
     * thread outside a peer paint with a positive view, it tries to prepare the view for drawing.
     * Off the dispatch thread, it draws into newly created surface data. On the dispatch thread
     * inside a peer paint, or without a positive view, it rebuilds and uses the shared surface.
     */
    public Graphics getGraphics() {
        try {
            boolean dispatchThread;
            boolean inPeerPaint;
            dispatchThread = EventQueue.isDispatchThread();
            inPeerPaint = EventFactoryProxy.getCurrentEvent() instanceof PeerPaintEvent;
            if(dispatchThread && !inPeerPaint) {
                CocoaEvent.dispatchAlert(this);
            }
            if (this.isFullScreen()) {
                return getFrontBuffer().getGraphics();
            }
            if(dispatchThread && !inPeerPaint && this.fNSView > 0L) {
            	if(!this.inLiveResize() && !this.fPeerPainterLOCKABLE.isResizePending()) {

            		long contextPtr = NSViewAPI.prepareIfCanJavaDraw(this.fNSView);

                    // Retry briefly until the view can be drawn into, then give up and redraw later
                    int attempts = 0;
                    // Polls about once per millisecond: the first prepare plus up to 11 retries,
                    // and the 12th failure gives up. The loop also stops early if a live resize
                    // starts. Interruptions of the sleep are swallowed.
                    for (; contextPtr == 0L && !this.inLiveResize(); contextPtr = NSViewAPI.prepareIfCanJavaDraw(this.fNSView)) {
                        try {
                            if (attempts > 10) {
                        	    assert CToolkit.stdio("ContainerModel.getGraphics (REJECT) : EDT, !PeerPaintEvent, redrawViewLater");
                                NSViewAPI.redrawViewLater(this.fNSView);
                                return this.switchToDummyGraphics();
                            }

                            ++attempts;
                            Thread.sleep(1L);
                        } catch (Throwable e) {
                        }
                    }

                    // Reached with 0 only when a live resize began during the retries.
                    if (contextPtr == 0L) {
                        NSViewAPI.redrawViewLater(this.fNSView);
                        return this.switchToDummyGraphics();
                    } else {
                	    assert CToolkit.stdio("ContainerModel.getGraphics : EDT, !PeerPaintEvent, attempts:" + attempts);
                        // setCurrentContext rebuilds the surface only when the context pointer
                        // changes; the following replaceSurfaceData makes sure it is rebuilt even
                        // when the same pointer comes back.
                        this.setCurrentContext(contextPtr, false);
                        this.replaceSurfaceData();
                        new FlushEvent(this, this.fNSView, this.fSurfaceData).postToQueue();
                        return this.createGraphics(this.fSurfaceData);
                    }
                } else {
            	    assert CToolkit.stdio("ContainerModel.getGraphics (REJECT) : EDT, !PeerPaintEvent, inLiveResize");
                    NSViewAPI.redrawViewLater(this.fNSView);
                    return this.switchToDummyGraphics();
                }
            } else if (!dispatchThread) {
                // Callers off the dispatch thread get their own newly created surface data instead
                // of the shared field.
                if (this.getViewPtr() > 0L && this.fTarget.isVisible()) {
                    if (!inPeerPaint) {
                	      assert CToolkit.stdio("ContainerModel.getGraphics : !EDT, !PeerPaintEvent, getOffThreadGraphics");
                	      return this.createGraphics(CPeerSurfaceData.createData(this, !this.isInactiveSurfaceSituation()));
                  } else {
            	      assert CToolkit.stdio("ContainerModel.getGraphics (REJECT) : !EDT, PeerPaintEvent, _markAsDirtyNotLiveResize");
                      NSViewAPI._markAsDirtyNotLiveResize(this.fNSView);
                      return this.switchToDummyGraphics();
                  }
                } else {
            	    assert CToolkit.stdio("ContainerModel.getGraphics (REJECT) : !EDT, !isVisible, _markAsDirtyNotLiveResize");
                    NSViewAPI._markAsDirtyNotLiveResize(this.fNSView);
                    return this.switchToDummyGraphics();
                }
            } else {
       	        assert CToolkit.stdio("ContainerModel.getGraphics : EDT, PeerPaintEvent");
            	this.replaceSurfaceData();
                return this.createGraphics(this.fSurfaceData);
            }
        } catch (NullPointerException e) {
            return this.switchToDummyGraphics();
        } catch (Throwable e) {
            System.err.println("WARNING : Unexpected exception caught in ContainerModel.getGraphics");
            e.printStackTrace();
            return this.switchToDummyGraphics();
        }
    }

    /**
     * Acts only on a non-zero pointer that differs from the stored one. It stores the pointer,
     * makes it current natively (tied to fNSView only when associateView is true) and rebuilds the
     * surface. The same non-zero pointer again does nothing, and zero clears both context fields.
     */
    void setCurrentContext(long nsGraphicsContextPtr, boolean associateView) {
        if (nsGraphicsContextPtr != 0L && nsGraphicsContextPtr != this.fCurrentNSGraphicsContext) {
            this.fCurrentNSGraphicsContext = nsGraphicsContextPtr;
            this.fCurrentContext = NSGraphicsContextAPI.setCurrentNSGraphicsContext(nsGraphicsContextPtr, associateView ? this.fNSView : 0L);
            this.replaceSurfaceData();
        }
        else if (nsGraphicsContextPtr == 0L) {
            System.out.println("Error in  setCurrentContext where nsGC == 0\n");
            this.fCurrentNSGraphicsContext = 0L;
            this.fCurrentContext = 0L; 
        }
    }

    /**
     * The native release uses the stored fCurrentNSGraphicsContext, and the argument only gates
     * it; both fields are cleared in every case.
     */
    void unsetCurrentContext(long contextPtr) {
        if (this.fNSView > 0L && contextPtr != 0L) {
            NSGraphicsContextAPI.unsetCurrentNSGraphicsContext(this.fCurrentNSGraphicsContext, this.fNSView);
        } else {
            System.err.println("Error: PeerPaintEvent graphics context reset during paint.");
            Thread.dumpStack();
        }

        this.fCurrentNSGraphicsContext = 0L;
        this.fCurrentContext = 0L;
    }

    /**
     * Follows the same thread and event cases as getGraphics but returns surface data; here the
     * first prepare is retried at most three times, 25 ms apart.
     */
    CPeerSurfaceData getSurfaceData() {
        boolean inPeerPaint = EventFactoryProxy.getCurrentEvent() instanceof PeerPaintEvent;
        if(EventQueue.isDispatchThread() && !inPeerPaint) {
            CocoaEvent.dispatchAlert(this);
        }
        if(EventQueue.isDispatchThread() && !inPeerPaint && this.fNSView > 0L) {
            if(!this.inLiveResize() && !this.fPeerPainterLOCKABLE.isResizePending()) {
                long contextPtr = NSViewAPI.prepareIfCanJavaDraw(this.fNSView);

                for(int attempts = 0; attempts < 3 && contextPtr == 0L &&  !this.inLiveResize() && !inPeerPaint ; contextPtr = NSViewAPI.prepareIfCanJavaDraw(this.fNSView)) {
                    try {
                        ++attempts;
                        Thread.sleep(25L);
                    } catch (Throwable e) {
                        ;
                    }
                }
                if(contextPtr != 0L) {
                	assert CToolkit.stdio("ContainerModel.getSurfaceData : EDT, !PeerPaintEvent");
                    // In this path the surface is rebuilt before the context is set, the reverse
                    // of getGraphics.
                    this.replaceSurfaceData();
                    this.setCurrentContext(contextPtr, false);
                    new FlushEvent(this, this.fNSView, this.fSurfaceData).postToQueue();
                    return this.fSurfaceData;
                } else {
                	// The shared surface is dropped and a new one is returned, created with false
                	// as for an inactive surface.
                	assert CToolkit.stdio("ContainerModel.getSurfaceData (REJECT) : EDT, !PeerPaintEvent, CPeerSurfaceData(this, false)");
                    synchronized(this.fSurfaceLock) {
                        if(this.fSurfaceData != null) {
                            this.fSurfaceData.invalidate();
                            this.fSurfaceData = null;
                        }
                    }
                    this.markSurfaceDataStale();
                    return CPeerSurfaceData.createData(this, false);
                }
            } else {
            	assert CToolkit.stdio("ContainerModel.getSurfaceData (REJECT) : EDT, !PeerPaintEvent, inLiveResize");
                this.markSurfaceDataStale();
                return CPeerSurfaceData.createData(this, false);
            }
        } else if (EventQueue.isDispatchThread() && inPeerPaint && this.fNSView > 0L) {
        	assert CToolkit.stdio("ContainerModel.getSurfaceData : EDT, PeerPaintEvent, replaceSurfaceData");
            this.replaceSurfaceData();
            return this.fSurfaceData;
        } else {
       	    assert CToolkit.stdio("ContainerModel.getSurfaceData : !EDT, CPeerSurfaceData(this)");
        	return CPeerSurfaceData.createData(this, !this.isInactiveSurfaceSituation());
        }
    }

    /**
     * Does nothing when width or height is 0, which leaves the old surface in place. In
     * full-screen mode the buffers are rebuilt only when the size differs from the last one, so
     * 640x480 to 800x600 rebuilds them and a second 800x600 call does not. The new surface exists
     * before the old one is invalidated.
     */
    public void replaceSurfaceData() {
    	assert CToolkit.stdio("ContainerModel.replaceSurfaceData");
        synchronized(this.fSurfaceLock) {
            int width = this.fTarget.getWidth();
            int height = this.fTarget.getHeight();
            if (width != 0 && height != 0) {
                if (isFullScreen()) {
                    if ((width != fOldWidth) || (height != fOldHeight)) {
                        createFrontBuffer();
                        createBackBuffer();
                    }
                }
                this.fOldHeight = this.fTarget.getHeight();
                this.fOldWidth = this.fTarget.getWidth();
                CPeerSurfaceData oldSurfaceData = this.fSurfaceData;
                this.fSurfaceData = CPeerSurfaceData.createData(this, !this.isInactiveSurfaceSituation());
                if (oldSurfaceData != null) {
                    oldSurfaceData.invalidate();
                }
            }
        }
    }

    /**
     * Flushes the shared surface under the lock, if there is one.
     */
    void completeContext() {
        assert CToolkit.stdio("ContainerModel.completeContext");
        synchronized(this.fSurfaceLock) {
            if(this.fSurfaceData != null) {
                this.fSurfaceData.flush();
            }
        }
    }

    /**
     * Does nothing when there is no peer painter.
     */
    void markSurfaceDataStale() {
        PeerPaintEvent peerPainter = this.getPeerPainter();
        if (peerPainter != null) {
            peerPainter.markSurfaceDataStale();
        }

    }

    /**
     * Drops the shared surface so that the next successful drawing path must rebuild it, then
     * marks the painter's surface stale.
     */
    private Graphics switchToDummyGraphics() {
        synchronized(this.fSurfaceLock) {
            if(this.fSurfaceData != null) {
                this.fSurfaceData.invalidate();
                this.fSurfaceData = null;
            }
        }

        this.markSurfaceDataStale();
        boolean inPeerPaint = EventFactoryProxy.getCurrentEvent() instanceof PeerPaintEvent;
        if(EventQueue.isDispatchThread() && !inPeerPaint) {
            CocoaEvent.dispatchAlert(this);
        }

        // Graphics that silently discards all drawing
        CPeerSurfaceData data = CPeerSurfaceData.createData(this, false);
        SunGraphics2D graphics = new SunGraphics2D(data, Color.black, Color.white, sDefaultFont);
        graphics.drawpipe = CSurfaceData.sNullPipe;
        graphics.fillpipe = CSurfaceData.sNullPipe;
        graphics.shapepipe = CSurfaceData.sNullPipe;
        graphics.textpipe = CSurfaceData.sNullPipe;
        graphics.imagepipe = CSurfaceData.sNullPipe;
        return graphics;
    }

    /**
     * Falls back to a native context built with the matrix (1,0,0,-1,0,height), which flips the y
     * axis: for height 200, y = 50 maps to 150.
     */
    long getCGContext() {
        return this.fCurrentContext != 0L ? this.fCurrentContext : this.getContainerContext(this.fModelPtr, EventQueue.isDispatchThread(), 1.0F, 0.0F, 0.0F, -1.0F, 0.0F, this.fTarget.getHeight());
    }

    private native long getContainerContext(long modelPtr, boolean onDispatchThread, float a, float b, float c, float d, float tx, float ty);

    /**
     * A container prints itself through the superclass and then prints all its children,
     * lightweight and heavyweight, through the callback; any other target prints itself.
     */
    public void print(Graphics graphics) {
        if (this.fTarget instanceof Container) {
            super.print(graphics);
            SunGraphicsCallback.PrintHeavyweightComponentsCallback.getInstance().runComponents(((Container)this.fTarget).getComponents(), graphics, SunGraphicsCallback.LIGHTWEIGHTS | SunGraphicsCallback.HEAVYWEIGHTS);
        } else {
            this.fTarget.print(graphics);
        }

    }

    /**
     * Same value as getInsets.
     */
    public Insets insets() {
        return this.getInsets();
    }

    /**
     * Unlike the Component constructor, this one leaves fTargetIsSwingComponent false.
     */
    public ContainerModel(Container container) {
        super(container);
    }

    /**
     * Sets the flag in Java and in the native model; while it is set, handleEvent drops paints and
     * isPaintPending can return true.
     */
    public void beginLayout() {
        try {
            this.isLayouting = true;
            this.setIsLayouting(this.fModelPtr, this.isLayouting);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts one PAINT with an empty rectangle when damage has piled up, no paint is pending and
     * the target does not ignore repaints; the layout flag is cleared afterwards even if posting
     * fails.
     */
    public void endLayout() {
        try {
            if (!this.paintArea.isEmpty() && !this.paintPending && !this.fTarget.getIgnoreRepaint()) {
                this.postEvent(new PaintEvent(this.fTarget, PaintEvent.PAINT, new Rectangle()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.isLayouting = false;
        this.setIsLayouting(this.fModelPtr, this.isLayouting);
    }

    private native void setIsLayouting(long modelPtr, boolean layouting);

    public void beginValidate() {
    }

    public void endValidate() {
    }

    /**
     * Converts the global pointer position into target-local coordinates and applies the cursor of
     * the deepest component there. Example: pointer (300,200) with the target at (100,50) looks up
     * (200,150). It does nothing if the target is not showing, is not a container, or has no
     * component under the pointer.
     */
    public void updateCursorImmediately() {
		if (!this.fTarget.isShowing()) {
			return;
		}

		int x = 0;
		int y = 0;
		int[] pointer = new int[2];
		CoreGraphicsAPI.CGGetGlobalInputPointerPosition(pointer);
		Point origin = this.fTarget.getLocationOnScreen();
		x = pointer[0] - origin.x;
		y = pointer[1] - origin.y;

        Component component = null;
		if (this.fTarget instanceof Container)
			component = ((Container) this.fTarget).findComponentAt(x, y);
        
		if (component == null) {
			return;
		}
		Cursor cursor = component.getCursor();
        this._updateCursorImmediately(this.fModelPtr, cursor);
    }

    /**
     * True only when a paint is pending during layout.
     */
    public boolean isPaintPending() {
        return this.paintPending && this.isLayouting;
    }

    public Insets getInsets() {
        return this.fInsets;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Empty classes whose instances serve only as monitors.
     */
    class SurfaceLock {
    }

    class PaintingLock {
    }
}
