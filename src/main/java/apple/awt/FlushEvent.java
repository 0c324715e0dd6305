/*
 * A CocoaEvent at flush priority that finishes drawing for one peer's view. The constructor
 * flushes the surface at once and sets its focus lock; dispatch later completes the surface
 * context only if the surface is still valid. Two events are equal when they share the peer object
 * and view handle.
 */
package apple.awt;

import java.awt.Component;

public class FlushEvent extends CocoaEvent {
    ContainerModel fPeer;
    long fView;
    CPeerSurfaceData fSurface;

    public FlushEvent(ContainerModel peer, long view, CPeerSurfaceData surface) {
        super(peer, null, PRIORITY_EVENT, CocoaEvent.kFlushPriority);
        fPeer = peer;
        fView = view;
        fSurface = surface;
        fSurface.flush(); // flush synchronously here
        fSurface.setFocusLocked();
    }

    protected Component getTarget() {
        return fPeer.fTarget;
    }

    protected Object getEventTarget() {
        return fPeer;
    }

    boolean postToQueue() {
        return postToAppContext();
    }

    public synchronized void dispatch() {
        if (fSurface.isValid()) {
            fSurface.completeContext();
        }
    }

    public boolean equals(Object o) {
        try {
            // A null or non-FlushEvent argument makes the cast or field access throw, which yields
            // false.
            FlushEvent fe = (FlushEvent)o;

            return (fPeer == fe.fPeer) &&
                   (fView == fe.fView);
        } catch (Throwable x) {
            return false;
        }
    }
}
