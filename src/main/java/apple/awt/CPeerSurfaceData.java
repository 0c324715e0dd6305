package apple.awt;

import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

import sun.java2d.SurfaceData;

/**
 * The surface of a container peer's view. An active one queues its simple primitives and has
 * them flushed to the peer's view automatically; an inactive one draws nothing.
 */
public class CPeerSurfaceData extends CSurfaceData {
    ContainerModel fPeer;
    private boolean fFocusLocked = false;

    static CPeerSurfaceData createData(ContainerModel peer, boolean active) {
        return new CPeerSurfaceData(peer, active);
    }

    CPeerSurfaceData(ContainerModel peer, boolean active) {
        super(peer.getCGContext(), active, peer.getGraphicsConfiguration());
        fPeer = peer;
        fGraphicsQueue.setEnabled(active && RuntimeOptions.EnableLazyDrawing, true, peer);
    }

    /**
     * The view's focus is locked for drawing until completeContext.
     */
    void setFocusLocked() {
        fFocusLocked = true;
    }

    /**
     * Draws what waits, then ends drawing into a locked view.
     */
    void completeContext() {
        flush();
        if (fFocusLocked) {
            fFocusLocked = false;
            completeContext(fContext);
        }
    }

    private native void completeContext(long context);

    public Rectangle getBounds() {
        return new Rectangle(0, 0, fPeer.fTarget.getWidth(), fPeer.fTarget.getHeight());
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        return fPeer.getGraphicsConfiguration();
    }

    /**
     * The peer picks the surface that suits the calling thread now.
     */
    public SurfaceData getReplacement() {
        return fPeer.getSurfaceData();
    }

    public Object getDestination() {
        return fPeer.fTarget;
    }
}
