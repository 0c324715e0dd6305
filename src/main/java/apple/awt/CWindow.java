/*
 * Bridges an AWT Window or Dialog to a native window whose integer handle is kept in fNSWindow and
 * passed to every native call. The ComponentModel constructor calls initPeer, which fills in
 * default colors and font, creates the native window from the target's current state, and builds
 * the PeerPaintEvent that getPeerPainter hands out under fPeerPainterLOCK. Bounds, visibility,
 * title and state requests are forwarded to the native window. Screen location and insets are
 * cached on the Java side. The window registers as a display-change listener on its device and
 * moves that registration when displayChanged finds it on another screen.
 */
package apple.awt;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.peer.DialogPeer;
import java.awt.peer.WindowPeer;

import sun.awt.AWTAccessor;

public class CWindow extends ContainerModel implements WindowPeer, DialogPeer {

    /**
     * Bit flags for a native window style, meant to be OR-ed together; initPeer passes a style
     * mask of 0 and uses none of these.
     */
    public final int kNSBorderlessWindowMask = 0;
    public final int kNSTitledWindowMask = 1;
    public final int kNSClosableWindowMask = 1 << 1;
    public final int kNSMiniaturizableWindowMask = 1 << 2;
    public final int kNSResizableWindowMask = 1 << 3;    
    
    public final int kNSTexturedBackgroundWindowMask = 256; 
    
    /**
     * Backing store policies. initPeer passes kNSBackingStoreRetained.
     */
    public static final int kNSBackingStoreRetained = 0;
    public static final int kNSBackingStoreNonretained = 1;
    public static final int kNSBackingStoreBuffered = 2;
    
    /**
     * The shared 1x1 size that getMinimumSize returns.
     */
    private static final int kMinWindowWidth = 1, kMinWindowHeight = 1;
    private static final Dimension kMinSize = new Dimension(kMinWindowWidth, kMinWindowHeight);
        
    /**
     * Native window handle, set by initPeer and setWindowControllerView and cleared to 0 by
     * disposeImpl.
     */
    int fNSWindow;
    boolean fIsDisplayed = false;
    boolean fIsTexturedType = false;
	
	Object fPeerPainterLOCK;
    
    Point fLocationOnScreen = null;

    private static native void initIDs();

    /**
     * super(target) runs initPeer before this body, so fPeerPainterLOCK does not yet exist while
     * initPeer runs.
     */
    public CWindow(Component target) {
    	super(target);
    	fPeerPainterLOCK = new Object();
	    fGraphicsConfiguration = getGraphicsConfiguration();
        ((CGraphicsDevice)fGraphicsConfiguration.getDevice()).addDisplayChangedListener(this);
    }

    /**
     * The listener is removed from the current configuration's device, which displayChanged keeps
     * in step with the registration. fNSWindow is zeroed before the superclass disposes the model,
     * so later location queries give null.
     */
    protected void disposeImpl() {
        ((CGraphicsDevice)getGraphicsConfiguration().getDevice()).removeDisplayChangedListener(this);
        fNSWindow = 0;
        super.disposeImpl();
    }

    public void syncTo(Component target) {
        super.syncTo(target);
    }

    /**
     * A value of -1 in fNSView means the view pointer has not been fetched yet; the first call
     * asks the native window and later calls return the cached value.
     */
    public long getViewPtr() {
        if (fNSView == -1) {
            fNSView = _getViewPtr(fNSWindow);
        }
        return fNSView;
    }
    
    private native long _getViewPtr(long fNSWindow);

    public boolean handlesWheelScrolling() {
	    return false;
    }

    /**
     * Returns the previous state and marks the window displayed, so the first call returns false
     * and every later call returns true.
     */
    public boolean flipIsDisplayed() {
	    if (fIsDisplayed == false) {
	        fIsDisplayed = true;
	        return false;
	    }
	    return true;
    }

    /**
     * The owner's native handle is passed so the new window can be attached to its owner; 0 means
     * no owner. initContainer runs first so the default colors and font it sets are the ones read
     * from the target below. This runs inside the ComponentModel constructor, before
     * fPeerPainterLOCK exists, so the painter is assigned without the lock.
     */
    public int initPeer(int modelPtr_ContainerOrWindowOnOwner) {
        long owner = 0;
	    if (((Window)fTarget).getOwner() != null) {
	        owner = ((CWindow)CToolkit.targetToPeer(((Window)fTarget).getOwner())).fNSWindow;
	    }

	    initContainer();

	    Rectangle bounds = fTarget.getBounds();
	    CGraphicsDevice device = (CGraphicsDevice)getGraphicsConfiguration().getDevice();
	
	    // The style mask is passed as 0. State is taken only from a Frame, and every Dialog is
	    // flagged through modal_isDialog.
	    fNSWindow = createNativeWindow(fTarget, owner, bounds.x, bounds.y, bounds.width, bounds.height, fTarget.isEnabled(), fTarget.isVisible(), fTarget.getFont(), fTarget.getBackground(), fTarget.isBackgroundSet(), fTarget.getForeground(), fTarget.isForegroundSet(), fTarget.getCursor(), getType(), getTitle(), 0, (fTarget instanceof Frame) ? ((Frame)fTarget).getState() : Frame.NORMAL, kNSBackingStoreRetained, device.getNSScreen(), (fTarget instanceof Dialog), (fTarget instanceof Frame) && ((Frame)fTarget).isUndecorated());
	
		fPeerPainterLOCKABLE = new PeerPaintEvent(this, getViewPtr());
	
	    return fNSWindow;
    }

    protected native int createNativeWindow(Component target, long owner, int x, int y, int width, int height, boolean enabled, boolean visible, Font font, Color bgColor, boolean isBgColorSet, Color fgColor, boolean isFgColorSet, Cursor cursor, int windowType, String title, int styleMask, int state, int backingStorePolicy, long screenNSObject, boolean modal_isDialog, boolean undecorated);
    protected native int attachPaintingSurface(int fNSWindow);
    protected native void removePaintingSurface(int fNSWindow);

    /**
     * Hook that subclasses override to supply the window type passed to createNativeWindow.
     */
    protected int getType() {
        return 0;
    }
    
    protected Color getBackgroundColor() {
        return java.awt.SystemColor.window;
    }

    protected String getTitle() {
        return null;
    }

    /**
     * The painter is swapped under fPeerPainterLOCK, matching getPeerPainter, so a reader on
     * another thread sees the new painter.
     */
    protected final void setWindowControllerView(int nsWindow, int windowControllerPtr, int viewPtr) {
	    fNSWindow = nsWindow;
	    getViewPtr(); // want to make sure we have fNSView BEFORE PeerPaintEvent picks it up.
		synchronized(fPeerPainterLOCK) {
	        fPeerPainterLOCKABLE = new PeerPaintEvent(this, viewPtr);
		}
    }

    /**
     * Fills in only the properties the application left unset: black foreground, the
     * getBackgroundColor hook's color and the shared default font.
     */
    void initContainer() {
	    super.initContainer();
	    if (fTarget.isForegroundSet() == false) {
	        fTarget.setForeground(java.awt.Color.black);
	    }
	    if (fTarget.isBackgroundSet() == false) {
	        // Set past JDK 17's Window.setBackground, which refuses a clear color (brushed metal).
	        AWTAccessor.getComponentAccessor().setBackground(fTarget, getBackgroundColor());
	    }
	    if (fTarget.getFont() == null) {
	        fTarget.setFont(ContainerModel.sDefaultFont);
	    }
    }

	public final PeerPaintEvent getPeerPainter() {
		synchronized(fPeerPainterLOCK){
			return fPeerPainterLOCKABLE;
		}
	}

    public void mouseWheel(int eventNSEvent) {
    }

    public void toFront() {
        toFront(fNSWindow);
    }
    private native void toFront(long nsWindow);

    public void toBack() {
        toBack(fNSWindow);
    }
    private native void toBack(long nsWindow);

    public void setTitle(String title) {
        _setTitle(fNSWindow, title);
    }
    private native void _setTitle(long nsWindow, String title);

    public void setResizable(boolean resizable) {
        _setResizable(fNSWindow, resizable);
    }
    private native void _setResizable(int nsWindow, boolean resizable);

    public void setState(int state) {
  	    _setState(fNSWindow, state);
    }

    private native void _setState(int nsWindow, int state);
	
    public int getState() {
	    return _getState(fNSWindow);
    }
    
    private native int _getState(int nsWindow);
	
    /**
     * A null rectangle clears any maximized bounds on the native window instead of setting new
     * ones.
     */
    public void setMaximizedBounds(Rectangle bounds) {
         if (bounds == null) {
            _resetMaxBounds(fNSWindow);
        } else {
            _setMaximizeBounds(fNSWindow, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }
    private native void _resetMaxBounds(int nsWindow);
    private native void _setMaximizeBounds(int nsWindow, int x, int y, int w, int h);
    
    private native java.awt.Insets _getInsets(int nsWindow);

    /**
     * CWindow field initializers run after the ComponentModel constructor has called initPeer, so
     * fNSWindow already holds the native handle here. The insets are read once and never
     * refreshed.
     */
    java.awt.Insets fInsets = _getInsets(fNSWindow);

    /**
     * Every call returns the same Insets instance.
     */
    public java.awt.Insets getInsets() {
	    return fInsets;
    }

    public void setVisible(boolean vis) {
        _setVisible(fNSWindow, fTarget.isEnabled(), vis);
    }
    
	private native void _setVisible(int nsWindow, boolean enabled, boolean visible);
	
	/**
	 * Per-thread reentrancy flag for setBounds; each thread starts with false.
	 */
	private static ThreadLocal fInThreadResizeThreadLocalValue = new ThreadLocal() {
	    protected synchronized Object initialValue() {
	        return new Boolean(false);
	    }
    };
    
    private boolean isInThreadResize() {
        return ((Boolean)fInThreadResizeThreadLocalValue.get()).booleanValue();
    }
    
    private void setInThreadResize(boolean isInThreadResize) {
        fInThreadResizeThreadLocalValue.set(new Boolean(isInThreadResize));
    }

    /**
     * A setBounds call made on a thread that is already inside setBounds returns at once, while
     * other threads are not blocked. The native call gets a minimum frame size, which is the
     * target's minimum content size plus the insets. For example, a minimum of 100x50 with insets
     * top 22 and left, right and bottom 0 gives 100x72. A null minimum size falls back to the
     * requested size.
     */
    public void setBounds(int x, int y, int width, int height) {
	    if (isInThreadResize()) return;
	    setInThreadResize(true);

        Dimension minSize = fTarget.getMinimumSize();
        if (minSize == null) minSize = new Dimension(width, height);
	
        paintPending = ((width != oldWidth) || (height != oldHeight));
        _setBounds(fNSWindow, x, y, width, height, minSize.width + fInsets.left + fInsets.right, minSize.height + fInsets.top + fInsets.bottom);

        // Only a size change marks the surface stale and records the new size; a plain move leaves
        // it alone.
        if (width != oldWidth ||height != oldHeight) {
            markSurfaceDataStale();
            oldWidth = width;
            oldHeight = height;
        }
        setInThreadResize(false);
    }
	
     private native void _setBounds(int nsWindow, int x, int y, int width, int height, int minWidth, int minHeight);

    /**
     * A window is its own origin, so this one shared point is returned.
     */
    private static Point alwaysZeroZero=new Point(0,0);
    public Point getLocationInWindow() {
        return alwaysZeroZero;
    }
    /**
     * The location is computed lazily and cached. A clone is returned because
     * ComponentModel.getLocationOnScreen adds child offsets to the returned point in place.
     */
    public Point getLocationOnScreen() {
        if (fLocationOnScreen == null) updateLocationOnScreen();

	    return (fLocationOnScreen == null) ? null : (Point)fLocationOnScreen.clone();
    }
    /**
     * With no native window the cache is set to null. Otherwise the native call writes x into r[0]
     * and y into r[1].
     */
    void updateLocationOnScreen() {
        if (fNSWindow == 0) { fLocationOnScreen = null; return; }

	    int[] r = new int[2];
	    _getLocationOnScreen(fNSWindow, r);

	    fLocationOnScreen = new Point(r[0], r[1]);
    }
    private native void _getLocationOnScreen(long nsWindow, int[] resultPoint2);

    public void requestFocus() {
	    CToolkit.notImplemented();
    }

    public boolean isFocusTraversable() {
        CToolkit.notImplemented();
	    return false;
    }

    public boolean isFocusable() {
	    return false;
    }

    public Dimension getMinimumSize() {
        System.out.println("Returning win : " + kMinSize);
        return kMinSize;
    }

    CWindow getCWindowContainer() {
        return this;
    }

    CWindow getOwningWindow() {
        return this;
    }

    void windowUpdate() {
    }

    /**
     * COMPONENT_RESIZED events are dropped here, and every other event goes to the superclass
     * handler.
     */
    public void handleEvent(AWTEvent e) {
 	    switch( e.getID() ) {
	        case java.awt.event.ComponentEvent.COMPONENT_RESIZED:
		    // resize events are not passed on
	        break;
	        default:
	            super.handleEvent(e);
	        break;
	    }
    }

    /**
     * Any Throwable is printed and treated as not modal.
     */
    private boolean isModal() {
        try {
	        if ((fTarget instanceof java.awt.Dialog) == false) return false;
	        return ((java.awt.Dialog)fTarget).isModal();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
    
    /**
     * The window counts as full screen only when its device reports this exact target as its
     * full-screen window. Any Throwable, including one from a null Graphics, is printed and gives
     * false.
     */
    private boolean isFullScreenWindow() {
        try {
            if (((Graphics2D)fTarget.getGraphics()).getDeviceConfiguration().getDevice().getFullScreenWindow() == fTarget) return true;
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    private native void resetGraphicsConfiguration(long nsWindow);

    public void setDocumentEdited(boolean flag) {
        _setDocumentEdited(fNSWindow, flag);
    }
    private native void _setDocumentEdited(int nsWindow, boolean flag);
    
    public void updateIconImages() { }
    /**
     * Re-sends the target's current bounds so the native minimum size is worked out again from
     * getMinimumSize and the insets.
     */
    public void updateMinimumSize() { setBounds(fTarget.getX(), fTarget.getY(), fTarget.getWidth(), fTarget.getHeight()); }
    public void updateFocusableWindowState() { }
    public void setModalBlocked(Dialog blocker, boolean blocked) { }
    public void updateAlwaysOnTopState() { }
    public void setOpacity(float opacity) { }
    public void setOpaque(boolean isOpaque) { }
    public void updateWindow() { }
    public void repositionSecurityWarning() { }
    public void blockWindows(java.util.List<Window> windows) { }
    public void emulateActivation(boolean activate) { }
    public void setBoundsPrivate(int x, int y, int width, int height) { setBounds(x, y, width, height); }
    public Rectangle getBoundsPrivate() { return fTarget.getBounds(); }

    /**
     * A negative screen index from the native side leaves the configuration and the listener as
     * they are. The listener moves only when the device actually changes, so a window is never
     * registered twice on one device.
     */
    public void displayChanged() {
        int newScreen = CGraphicsDevice.getScreenIndexForCWindow(fNSWindow);
        if (newScreen < 0) {
            return;
        }

        CGraphicsDevice oldDevice = (CGraphicsDevice) getGraphicsConfiguration().getDevice();
        CGraphicsDevice newDevice = (CGraphicsDevice) GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[newScreen];
        
        // The configuration is switched, in the target too, before the native reset and before
        // super.displayChanged, so both see the new device.
        fGraphicsConfiguration = (CGraphicsConfig) newDevice.getDefaultConfiguration();
        AWTAccessor.getComponentAccessor().setGraphicsConfiguration(fTarget, fGraphicsConfiguration);
        
        resetGraphicsConfiguration(fNSWindow);
        if (oldDevice != newDevice) {
            oldDevice.removeDisplayChangedListener(this);
            newDevice.addDisplayChangedListener(this);
        }
        super.displayChanged();
    }

    static {
        // The native IDs are loaded only when a display is present.
        if (! GraphicsEnvironment.isHeadless()) {
            initIDs();
        }
    }
}
