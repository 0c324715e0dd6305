package apple.awt;

import java.awt.Component;

import sun.awt.AppContext;
import sun.awt.PeerEvent;
import sun.awt.SunToolkit;

/**
 * An event made for Cocoa's requests (paint, flush) that runs on the target's event queue.
 */
public abstract class CocoaEvent extends PeerEvent {
    static final int kPaintPriority = 1;
    static final int kFlushPriority = 2;

    /**
     * The queue orders the event by its PeerEvent flags; the priority names the kind of request.
     */
    public CocoaEvent(Object source, Runnable runnable, long flags, int priority) {
        super(source, runnable, flags);
    }

    protected abstract Component getTarget();

    protected abstract Object getEventTarget();

    boolean postToQueue() {
        return postToAppContext();
    }

    /**
     * Posts to the app context of the target; false when the target has none.
     */
    boolean postToAppContext() {
        AppContext context = CToolkit.finalTargetToAppContext(getTarget());
        if (context == null) return false;
        SunToolkit.postEvent(context, this);
        return true;
    }

    /**
     * Tells Cocoa that the event thread is about to draw into or dispose of the peer (null: any
     * peer), so that native work pending for it is done first.
     */
    static native void dispatchAlert(ContainerModel peer);
}
