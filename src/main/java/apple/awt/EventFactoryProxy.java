/*
 * Turns notifications about views into AWT work. Resize and move notifications become
 * ComponentEvents posted through CToolkit. Component additions and focus changes become
 * InvocationEvents posted to the event queue of the target's AppContext. Drawing and printing
 * requests go to the container's peer painter, and live-resize start and end toggle a flag under
 * the peer's painting lock. One static field holds a current event shared by all threads, read and
 * written through the package-level accessors.
 */
package apple.awt;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.InvocationEvent;
import java.awt.image.BufferedImage;
import java.awt.peer.ComponentPeer;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

public class EventFactoryProxy {
    /**
     * Read and written only through setCurrentEvent and getCurrentEvent, with no locking, so every
     * thread sees the one last value stored.
     */
    private static Object sAllThreadsCurrentEvent = null;

    static Class eventFactoryProxyClass;
    /**
     * Filled lazily by changeFocus on first use and then reused as the AppContext key under which
     * the KeyboardFocusManager is stored.
     */
    static Class keyboardFocusManagerClass;

    /*
     * Bridge w. java land..
     */

    private static void postComponentResizedEvent(int cmd, Object peer) {
        // The trace call runs only when assertions are enabled; each callback here opens with one.
        assert CToolkit.stdio("EventFactoryProxy.postComponentResizedEvent");
        try {
            // cmd is not used; a peer that is not a CComponent makes this cast throw, and the
            // catch below only prints it.
            CComponent component = (CComponent)peer;
            ComponentEvent event = new ComponentEvent(component.fTarget, ComponentEvent.COMPONENT_RESIZED);

            // A container does not post the event itself but gives it to its peer painter's
            // addResizeEvent.
            if (component instanceof ContainerModel) {
                ((ContainerModel)component).fPeerPainterLOCKABLE.addResizeEvent(event);
            }
            else {
                // Not a container: post the resize event directly.
                CToolkit.postEvent(component, event);
            }
        }
        catch (Throwable x) {
            // Any failure, including a bad cast, is printed and swallowed so nothing propagates
            // back to the caller.
            x.printStackTrace();
        }
    }

    private static void postComponentMovedEvent(int cmd, Object peer) {
        assert CToolkit.stdio("EventFactoryProxy.postComponentMovedEvent");
        try {
            CComponent component = (CComponent)peer;
            CToolkit.postEvent(component, new ComponentEvent(component.fTarget, ComponentEvent.COMPONENT_MOVED));
        }
        catch (Throwable x) {
            x.printStackTrace();
        }
    }

    private static void postComponentAdded(final ComponentModel model) {
        assert CToolkit.stdio("EventFactoryProxy.postComponentAdded");
        try {
            final Component component = model.fTarget;
            // A window revalidates itself, any other component revalidates its parent, and a
            // parentless container revalidates itself; a parentless non-container gets no layout
            // at all.
            Runnable runnable = new Runnable() {
                public void run() {
                    if (component instanceof java.awt.Window) {
                        java.awt.Window window = (java.awt.Window)component;
                        window.invalidate();
                        window.validate();
                        window.doLayout();
                    }
                    else {
                        java.awt.Container parent = component.getParent();
                        if (parent != null) {
                            parent.invalidate();
                            parent.validate();
                            parent.doLayout();
                        }
                        else if (component instanceof java.awt.Container) {
                            java.awt.Container container = (java.awt.Container)component;
                            container.invalidate();
                            container.validate();
                            container.doLayout();
                        }
                    }
                }
            };
            InvocationEvent event = new InvocationEvent(Toolkit.getDefaultToolkit(), runnable);
            // The layout runs later on the event thread of the component's AppContext; when no
            // AppContext is found the work is dropped without a message.
            AppContext appContext = CToolkit.finalTargetToAppContext(component);
            if (appContext != null) {
                SunToolkit.postEvent(appContext, event);
            }
        }
        catch (Throwable x) {
            x.printStackTrace();
        }
    }

    private static void drawRectForView(long inView, int x, int y, int w, int h, boolean drawingToScreen, Object containerModel, long nsgraphicscontext) {
        assert CToolkit.stdio("EventFactoryProxy.drawRectForView");

        PeerPaintEvent peerPainter = ((ContainerModel)containerModel).getPeerPainter();
        // Painting is skipped when the container has no peer painter.
        if (peerPainter != null) {
            peerPainter.paintFromCocoaDrawRect(x, y, w, h, drawingToScreen, nsgraphicscontext);
        }
    }

    private static long printRectForView(int inView, int x, int y, int w, int h, Object containerModel, float scaleX, float scaleY) {
        assert CToolkit.stdio("EventFactoryProxy.printRectForView");
        // Stays 0 when there is no peer painter, so a caller receives 0 instead of an image
        // handle.
        long nsimage = 0;

        PeerPaintEvent peerPainter = ((ContainerModel)containerModel).getPeerPainter();
        if (peerPainter != null) {
            Image image = peerPainter.printFromCocoaDrawRect(x, y, w, h, scaleX, scaleY);

            // Assumes the painter returns a BufferedImage; any other Image makes this cast throw,
            // and nothing here catches it.
            nsimage = new CImage((BufferedImage)image).getNSImage();
            // The handle is retained before it is returned, leaving the caller a reference to
            // balance.
            SimpleSystemAPI.retain(nsimage);
        }

        return nsimage;
    }

    private static void viewWillStartLiveResize(int orientation, Object containerModel) {
        assert CToolkit.stdio("EventFactoryProxy.viewWillStartLiveResize");

        ContainerModel peer = (ContainerModel)containerModel;
        // Taking the painting lock keeps the flag change from interleaving with any code that
        // holds the same lock.
        synchronized (peer.getPaintingLock()) {
            peer.setInLiveResizing(true);
        }
    }

    private static void viewDidEndLiveResize(int orientation, Object containerModel) {
        assert CToolkit.stdio("EventFactoryProxy.viewDidEndLiveResize");

        ContainerModel peer = (ContainerModel)containerModel;
        synchronized (peer.getPaintingLock()) {
            peer.setInLiveResizing(false);
        }
    }

    private static int forwardEvent(AWTEvent event) {
        assert CToolkit.stdio("EventFactoryProxy.forwardEvent:" + event.getClass());

        // Only ComponentEvents are posted; any other non-null event just dumps the current stack,
        // a null event is ignored, and 0 is returned in every case.
        if (event instanceof ComponentEvent) {
            CToolkit.postEvent(event);
        }
        else if (event != null) { // Ignore empty events
            Thread.dumpStack();
        }

        return 0;
    }

    private static void changeFocus(final boolean forward, final Component component) {
        assert CToolkit.stdio("EventFactoryProxy.changeFocus");

        AppContext appContext = CToolkit.finalTargetToAppContext(component);
        if (appContext == null) return;
        // The class object is looked up once and cached; the manager itself is the value the
        // AppContext holds under that key.
        final KeyboardFocusManager cKFM = (KeyboardFocusManager)appContext.get(keyboardFocusManagerClass == null ? (keyboardFocusManagerClass = classForName("java.awt.KeyboardFocusManager")) : keyboardFocusManagerClass);

        Runnable runnable = new Runnable() {
            public void run() {
                if (forward) {
                    cKFM.focusNextComponent();
                }
                else {
                    cKFM.focusPreviousComponent();
                }
            }
        };

        // The focus move runs later on the event queue of the component's AppContext, not on the
        // calling thread.
        SunToolkit.postEvent(appContext, new InvocationEvent(Toolkit.getDefaultToolkit(), runnable));
    }

    private static void windowMoved(final CWindow window) {
        assert CToolkit.stdio("EventFactoryProxy.windowMoved");

        // Update the screen and location of the window on the event thread.
        SunToolkit.executeOnEventHandlerThread(window.fTarget, new Runnable() {
            public void run() {
                window.displayChanged();
                window.updateLocationOnScreen();
            }
        });
    }

    static void setCurrentEvent(Object event) {
        sAllThreadsCurrentEvent = event;
    }

    static Object getCurrentEvent() {
        return sAllThreadsCurrentEvent;
    }

    private static java.awt.Component findFocusTraversalRoot(ComponentPeer target) {
       // Only a window peer yields a root: the initial component chosen by its focus traversal
       // policy; every other peer gives null.
       if (target instanceof CWindow) {
           java.awt.Window window = (java.awt.Window)((CWindow)target).fTarget;
           FocusTraversalPolicy policy = window.getFocusTraversalPolicy();
           return policy.getInitialComponent(window);
        }
        return null;
    }

    static Class classForName(String name) {
        // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying
        // the same message, so changeFocus needs no try block.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
