package apple.awt;

import java.awt.AWTEvent;
import java.awt.BufferCapabilities;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.PaintEvent;
import java.awt.image.ColorModel;
import java.awt.peer.ComponentPeer;
import java.awt.peer.ContainerPeer;
import java.awt.peer.KeyboardFocusManagerPeer;

import sun.awt.DisplayChangedListener;
import sun.awt.KeyboardFocusManagerPeerImpl;
import sun.awt.RepaintArea;
import sun.java2d.pipe.Region;

/**
 * Base of every component peer: the target, the damage waiting to be painted, the layout and
 * dispose state, and the buffers of a full-screen window.
 */
public abstract class CComponent implements ComponentPeer, DisplayChangedListener {
    Component fTarget;
    RepaintArea paintArea = new RepaintArea();
    boolean paintPending = false;
    boolean isLayouting = false;
    int oldWidth = 0, oldHeight = 0;
    private boolean fDisposed = false;
    private Image fFrontBuffer;
    private Image fBackBuffer;

    /**
     * Runs once; later calls do nothing.
     */
    public final void dispose() {
        synchronized (this) {
            if (fDisposed) return;
            fDisposed = true;
        }
        disposeImpl();
    }

    protected abstract void disposeImpl();

    boolean isDisposed() {
        return fDisposed;
    }

    public abstract void setBounds(int x, int y, int width, int height);

    public void setBounds(int x, int y, int width, int height, int op) {
        setBounds(x, y, width, height);
    }

    /**
     * As JDK 17's peers do: the focus manager decides, then the focus events are posted. A view
     * takes focus in the key window, so its window is made key first when it is not.
     */
    public boolean requestFocus(Component lightweightChild, boolean temporary, boolean focusedWindowChangeAllowed, long time, FocusEvent.Cause cause) {
        int result = KeyboardFocusManagerPeerImpl.shouldNativelyFocusHeavyweight(fTarget, lightweightChild, temporary, focusedWindowChangeAllowed, time, cause);
        if (result != KeyboardFocusManagerPeerImpl.SNFH_SUCCESS_PROCEED) return result == KeyboardFocusManagerPeerImpl.SNFH_SUCCESS_HANDLED;
        KeyboardFocusManagerPeer focus = CToolkit.sToolkit.getKeyboardFocusManagerPeer();
        CWindow window = getCWindowContainer();
        if (window != null && focus.getCurrentFocusedWindow() != window.fTarget) window.toFront();
        return KeyboardFocusManagerPeerImpl.deliverFocus(lightweightChild, fTarget, temporary, focusedWindowChangeAllowed, time, cause, focus.getCurrentFocusOwner());
    }

    void postEvent(AWTEvent event) {
        CToolkit.postEvent(this, event);
    }

    public void handleEvent(AWTEvent event) {
    }

    /**
     * Damage is gathered here and painted when the event is handled or layout ends.
     */
    public void coalescePaintEvent(PaintEvent event) {
        paintArea.add(event.getUpdateRect(), event.getID());
    }

    /**
     * Only a container peer has a surface to go stale.
     */
    void markSurfaceDataStale() {
    }

    boolean shouldClearRectBeforePaint() {
        return true;
    }

    public void paint(Graphics g) {
        fTarget.paint(g);
    }

    public void print(Graphics g) {
        fTarget.print(g);
    }

    /**
     * Pushes the target's bounds, enabled state and visibility to the native side.
     */
    public void syncTo(Component target) {
        setBounds(target.getX(), target.getY(), target.getWidth(), target.getHeight());
        setEnabled(target.isEnabled());
        setVisible(target.isVisible());
    }

    /**
     * The native side holds no state that the target lacks.
     */
    public void syncFrom(Component target) {
    }

    /**
     * The nearest enclosing window peer, or null.
     */
    CWindow getCWindowContainer() {
        for (Component c = fTarget; c != null; c = c.getParent()) {
            Object peer = CToolkit.targetToPeer(c);
            if (peer instanceof CWindow) return (CWindow)peer;
        }
        return null;
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public Dimension getMinimumSize() {
        return fTarget.getSize();
    }

    public ColorModel getColorModel() {
        return getGraphicsConfiguration().getColorModel();
    }

    public FontMetrics getFontMetrics(Font font) {
        return CToolkit.sToolkit.getFontMetrics(font);
    }

    public Image createImage(int width, int height) {
        ColorModel model = getColorModel();
        return new OSXOffScreenImage(fTarget, model, model.createCompatibleWritableRaster(width, height), model.isAlphaPremultiplied());
    }

    public boolean isObscured() { return false; }
    public boolean canDetermineObscurity() { return false; }
    public void setZOrder(ComponentPeer above) { }
    public void applyShape(Region shape) { }
    public boolean updateGraphicsData(GraphicsConfiguration gc) { return false; }
    public boolean isReparentSupported() { return false; }
    public void reparent(ContainerPeer newContainer) { throw new UnsupportedOperationException(); }
    public void layout() { }

// begin full screen
    /**
     * True while the target is the full-screen window of a device in native full screen.
     */
    boolean isFullScreen() {
        GraphicsDevice device = getGraphicsConfiguration().getDevice();
        return device.getFullScreenWindow() == fTarget && ((CGraphicsDevice)device).isFullScreen();
    }

    void createFrontBuffer() {
        fFrontBuffer = createImage(fTarget.getWidth(), fTarget.getHeight());
    }

    void createBackBuffer() {
        fBackBuffer = createImage(fTarget.getWidth(), fTarget.getHeight());
    }

    Image getFrontBuffer() {
        if (fFrontBuffer == null) createFrontBuffer();
        return fFrontBuffer;
    }

    public void createBuffers(int numBuffers, BufferCapabilities caps) {
        createBackBuffer();
    }

    public Image getBackBuffer() {
        return fBackBuffer;
    }

    public void flip(int x1, int y1, int x2, int y2, BufferCapabilities.FlipContents flipAction) {
        Graphics g = getFrontBuffer().getGraphics();
        try {
            g.drawImage(fBackBuffer, x1, y1, x2, y2, x1, y1, x2, y2, null);
        } finally {
            g.dispose();
        }
    }

    public void destroyBuffers() {
        fBackBuffer = null;
    }
// end full screen

    /**
     * After a display change the target is painted again for its new screen.
     */
    public void displayChanged() {
        fTarget.repaint();
    }

    public void paletteChanged() {
        fTarget.repaint();
    }
}
