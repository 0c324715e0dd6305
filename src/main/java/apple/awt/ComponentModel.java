/*
 * Shared base for native-backed component peers, where each peer keeps an integer pointer to its
 * native model in fModelPtr. The constructor finds the nearest ancestor that has a model, calls
 * the subclass's initPeer with that ancestor's pointer, stores the returned pointer and registers
 * the peer under its target. Visibility, enabled state, bounds, colors, font and cursor are then
 * forwarded to native code with fModelPtr. Screen location is built from the enclosing CWindow's
 * location plus the bounds offsets of each ancestor.
 */
package apple.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.VolatileImage;
import java.awt.peer.ComponentPeer;

import sun.awt.SunToolkit;

public abstract class ComponentModel extends CComponent {
    
    protected GraphicsConfiguration fGraphicsConfiguration;
    
    protected int fModelPtr;
    
    int fOldWidth = 0, fOldHeight = 0;

    /**
     * initPeer is called before any subclass field initializer or constructor body has run, so
     * subclass fields are still at their defaults during that call.
     */
    public ComponentModel(Component target) {
        fTarget = target;
        fGraphicsConfiguration = fTarget.getGraphicsConfiguration();
        fOldWidth = target.getWidth();
        fOldHeight = target.getHeight();

        int modelParent = findParentModel(fTarget);
        fModelPtr = initPeer(modelParent);

        SunToolkit.insertTargetMapping(this, sun.awt.SunToolkit.targetToAppContext(fTarget));
    }

    public abstract int initPeer(int parentModelPtr);

    /**
     * The pointer is cleared before the native dispose, using the saved value, so the peer no
     * longer holds a pointer to a disposed model.
     */
    protected void disposeImpl() {
        CToolkit.targetDisposedPeer(fTarget, this);
        long p = fModelPtr;
        fModelPtr = 0;
        _disposeImpl(p);
    }
    private native void _disposeImpl(long nsPtr);

    /**
     * Walks up the parent chain and returns the model pointer of the first ancestor whose peer is
     * a ComponentModel, or 0 when there is none.
     */
    static int findParentModel(Component comp) {
        Component parent = comp.getParent();
        while (parent != null) {
            ComponentPeer peer = (ComponentPeer)CToolkit.targetToPeer(parent);
            if (peer instanceof ComponentModel) return ((ComponentModel)peer).fModelPtr;
            parent = parent.getParent();
        }
        return 0;
    }

    /**
     * Like findParentModel, but only a CWindow peer ends the walk, so intermediate containers are
     * skipped.
     */
    int findWindowModelForChildComponent() {
        Component parent = fTarget.getParent();
        while (parent != null) {
            ComponentPeer peer = (ComponentPeer)CToolkit.targetToPeer(parent);
            if (peer instanceof CWindow) return ((ComponentModel)peer).fModelPtr;
            parent = parent.getParent();
        }
        return 0;
    }

    int getModelPtr() {
        return fModelPtr;
    }

    public final GraphicsConfiguration getGraphicsConfiguration() {
        return fGraphicsConfiguration;
    }

    public final VolatileImage createVolatileImage(int w, int h) {
        return new OSXVolatileImage(fTarget, w, h);
    }

    public void setVisible(boolean b) {
        _setVisible(fModelPtr, b);
    }
    private native void _setVisible(int nsPtr, boolean b);

    public void setEnabled(boolean b) {
        _setEnabled(fModelPtr, b);
    }
    private native void _setEnabled(int nsPtr, boolean b);

    
    /**
     * Only a size change marks the surface stale; a move alone does not.
     */
    public void setBounds(int x, int y, int width, int height) {
        _setBounds(fModelPtr, x, y, width, height);
        
        if (fOldWidth != width || fOldHeight != height) {
            markSurfaceDataStale();
            fOldWidth = width;
            fOldHeight = height;
        }
    }
    private native void _setBounds(int nsPtr, int x, int y, int width, int height);

    /**
     * The cursor comes from the source of the event being dispatched when that source is a
     * Component, and otherwise from the target. Nothing happens while the target is not showing.
     */
    public void updateCursorImmediately() {
        if (! fTarget.isShowing()) return;

        java.awt.AWTEvent awtEvent = EventQueue.getCurrentEvent();
        Object source = null;
        if (awtEvent != null) {
            source = awtEvent.getSource();
        }
        Cursor cursor = null;
        if (source instanceof Component) {
            cursor = ((Component)source).getCursor();
        } else {
            cursor = fTarget.getCursor();
        }
        _updateCursorImmediately(fModelPtr, cursor);
    }

    protected native void _updateCursorImmediately(int nsPtr, java.awt.Cursor cursor);
    
    /**
     * Adds each component's bounds origin while walking up to the window. For example, with the
     * window at (100,200), a panel at (10,20) and a button at (5,5) in the panel, the button's
     * location is (115,225).
     */
    public Point getLocationOnScreen() {
        CWindow aCWindow = getCWindowContainer();
        Point result = aCWindow.getLocationOnScreen();
        Component comp = fTarget;
        while (CToolkit.targetToPeer(comp) != aCWindow) {
            Rectangle r2d = comp.getBounds();
            result.x += r2d.x;
            result.y += r2d.y;
            comp = comp.getParent();
        }
        return result;
    }

    public void setForeground(Color color) {
 	    _setForeground(fModelPtr, color);
    }

    public void setBackground(Color color) {
        _setBackground(fModelPtr, color);
    }

    private native void _setForeground(int nsPtr, Color color);
    private native void _setBackground(int nsPtr, Color color);


    public void setFont(Font font) {
        _setFont(fModelPtr, font);
    }
    private native void _setFont(int nsPtr, Font f);

    /**
     * Uses the parent's Graphics. Any Throwable, such as one thrown when there is no parent, gives
     * null.
     */
    public Graphics getGraphics() {
try{
        return fTarget.getParent().getGraphics();
}catch(Throwable t){
	
}
return null;
    }
}
