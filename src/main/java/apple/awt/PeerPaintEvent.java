/*
 * Turns a Cocoa drawRect request into an AWT paint of the peer's target and makes the calling
 * thread wait for it. paintFromCocoaDrawRect records the damaged area and graphics context, posts
 * the event, then polls until it is marked dispatched. dispatch, reached directly or through run,
 * delivers any pending resize, paints with the peer's context set, and on every path marks itself
 * dispatched and notifies waiters. fInPaintLOCK guards the per-request state and the paint itself,
 * fResizeEventLOCK guards the single pending resize, and the event's own monitor pairs dispatch
 * with the waiting caller. printFromCocoaDrawRect instead paints the target into a scaled image.
 */
package apple.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import sun.awt.PeerEvent;

public class PeerPaintEvent extends CocoaEvent
    implements Runnable
{
    /**
     * The peer whose target is painted, and whose context calls bracket each paint.
     */
    ContainerModel fPeer;
    /**
     * The native view pointer. A value of 0 makes dispatch re-read it from the peer.
     */
    private long fView;
    /**
     * Held while request state is set or cleared and for the whole paint, so a new request cannot
     * change the context mid-paint.
     */
    public Object fInPaintLOCK = new Object();
    /**
     * True from request setup until cleanup. A drawRect that arrives in that window is dropped.
     */
    private boolean fInPaintLOCKABLE = false;
    boolean fDispatched = false;
    /**
     * The context for the current request. It is 0 outside a request.
     */
    private long fNSGraphicsContext = 0L;
    boolean fLiveResize = false;
    /**
     * Cleared by the first resize that is dispatched, which is the only one that revalidates a
     * container.
     */
    boolean fFirstTimePaintedByCocoa = true;
    private Object fResizeEventLOCK = new Object();
    /**
     * Holds at most one pending resize, and a newer one replaces an older one.
     */
    ComponentEvent fResizeEvent;
    /**
     * Set by markSurfaceDataStale and consumed by the next paint, which replaces the peer's
     * surface data before drawing.
     */
    private boolean fSurfaceDataStale = false;

    public PeerPaintEvent(ContainerModel peer, long view)
    {
        super(peer, null, PRIORITY_EVENT, kPaintPriority);
        this.fPeer = peer;
        this.fView = view;
        this.fResizeEvent = null;
    }

    public PeerEvent coalesceEvents(PeerEvent event)
    {
        // Only the same event coalesces. Two distinct paint events are never merged.
        if (event == this)
            return event;

        return null;
    }

    void markSurfaceDataStale()
    {
        this.fSurfaceDataStale = true;
    }

    public void addResizeEvent(ComponentEvent resizeEvent)
    {
        synchronized (this.fResizeEventLOCK)
        {
            this.fResizeEvent = resizeEvent;
        }
    }

    public ComponentEvent popResizeEvent()
    {
        synchronized (this.fResizeEventLOCK)
        {
            // Taken and cleared under one lock, so each resize event is delivered once.
            ComponentEvent resizeEvent = this.fResizeEvent;
            this.fResizeEvent = null;
            return resizeEvent;
        }
    }

    public boolean isResizePending()
    {
        synchronized (this.fResizeEventLOCK)
        {
            return this.fResizeEvent != null;
        }
    }

    public void run()
    {
        dispatch();
    }

    protected Component getTarget()
    {
        return this.fPeer.fTarget;
    }

    protected Object getEventTarget()
    {
        return this.fPeer;
    }

    public synchronized void dispatch()
    {
        long view;
        try
        {
            CocoaEvent.dispatchAlert(null);

            // Hidden targets are not painted, but waiters are still released.
            if (!this.fPeer.fTarget.isVisible())
            {
                this.fDispatched = true;
                notifyAll();
                return;
            }

            // Painting is skipped when no graphics context has been supplied.
            if (this.fNSGraphicsContext == 0L)
            {
                this.fDispatched = true;
                notifyAll();
                return;
            }

            view = this.fView;

            if (view == 0L)
            {
                // A missing view pointer is re-fetched from the peer and cached. Painting is
                // skipped if it is still 0.
                this.fPeer.resetViewPtr();
                view = this.fPeer.getViewPtr();
                this.fView = view;

                if (view == 0L)
                {
                    this.fDispatched = true;
                    notifyAll();
                    return;
                }

            }

            try
            {
                synchronized (this.fInPaintLOCK)
                {
                    ComponentEvent resizeEvent = popResizeEvent();
                    Container toValidate;
                    if (resizeEvent != null)
                    {
                        toValidate = null;

                        // Only the first resize revalidates: the target's parent, or the target
                        // itself if it has no parent and is a Container.
                        if (this.fFirstTimePaintedByCocoa)
                        {
                            this.fFirstTimePaintedByCocoa = false;
                            toValidate = this.fPeer.fTarget.getParent();

                            if (toValidate == null)
                            {
                                Component target = this.fPeer.fTarget;

                                if ((target instanceof Container))
                                    toValidate = (Container)target;
                            }

                        }

                        try
                        {
                            // The resize is delivered before painting. Errors from it or from
                            // validation are printed, and painting goes on.
                            this.fPeer.fTarget.dispatchEvent(resizeEvent);

                            if (toValidate != null)
                            {
                                toValidate.invalidate();
                                toValidate.validate();
                            }
                        }
                        catch (Throwable t)
                        {
                            t.printStackTrace();
                        }

                    }

                    // The Cocoa context is made current before any drawing and unset afterwards,
                    // with completeContext run in between.
                    this.fPeer.setCurrentContext(this.fNSGraphicsContext, true);

                    // The stale flag is cleared before the replacement, so one mark causes one
                    // replacement.
                    if (this.fSurfaceDataStale)
                    {
                        this.fSurfaceDataStale = false;
                        this.fPeer.replaceSurfaceData();
                    }
                    this.fPeer.getGraphics();
                    try
                    {
                        // Paint failures are printed, not thrown, so that completeContext and
                        // unsetCurrentContext still run.
                        this.fPeer.paintDamagedArea();
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                    }

                    this.fPeer.completeContext();
                    this.fPeer.unsetCurrentContext(this.fNSGraphicsContext);
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
            finally
            {
                this.fDispatched = true;
                notifyAll();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            this.fDispatched = true;
            notifyAll();
        }
    }

    private synchronized boolean waitForDispatch()
    {
        // Publishes this event as current. The current event changing to something other than a
        // paint event counts toward giving up.
        EventFactoryProxy.setCurrentEvent(this);
        int pollsOutsidePaint = 0;
        try
        {
            // Polls every 30 ms while the target is visible and the event is not dispatched. It
            // stops after three polls that find a non-paint current event, which is at least about
            // 90 ms.
            while ((this.fPeer.fTarget.isVisible()) && (!this.fDispatched))
            {
                wait(30L);

                if (!(EventFactoryProxy.getCurrentEvent() instanceof PeerPaintEvent))
                    pollsOutsidePaint++;

                if (pollsOutsidePaint > 2)
                    break;
            }
        }
        catch (InterruptedException e)
        {
            EventFactoryProxy.setCurrentEvent(null);
            e.printStackTrace();
            return false;
        }
        EventFactoryProxy.setCurrentEvent(null);
        return false;
    }

    public void paintFromCocoaDrawRect(int x, int y, int width, int height, boolean liveResize, long nsGraphicsContext)
    {
        synchronized (this.fInPaintLOCK)
        {
            // A request already in progress makes this one return at once, and its rectangle is
            // not added.
            if (this.fInPaintLOCKABLE)
            {
                return;
            }
            // fDispatched is reset before posting, so the wait below cannot see a true value left
            // over from the last request.
            this.fDispatched = false;

            this.fInPaintLOCKABLE = true;
            this.fNSGraphicsContext = nsGraphicsContext;
            this.fLiveResize = liveResize;
        }

        synchronized (this)
        {
            this.fPeer.addDamagedArea(x, y, width, height);

            // wait inside waitForDispatch releases this monitor, which lets dispatch run. Both
            // branches then reset the request state under fInPaintLOCK.
            if (postToQueue())
            {
                waitForDispatch();

                synchronized (this.fInPaintLOCK)
                {
                    this.fNSGraphicsContext = 0L;
                    this.fInPaintLOCKABLE = false;
                    this.fDispatched = true;
                    this.fLiveResize = false;
                }
            }
            else
            {
                synchronized (this.fInPaintLOCK)
                {
                    this.fNSGraphicsContext = 0L;
                    this.fInPaintLOCKABLE = false;
                    this.fDispatched = true;
                    this.fLiveResize = false;
                }
            }
        }
    }
    public Image printFromCocoaDrawRect(int x, int y, int width, int height, float scaleX, float scaleY) {
        // Size is the rectangle times the scale, for example 100 wide at 1.5 gives 150. abs keeps
        // the size positive under negative scales.
        BufferedImage image = new BufferedImage(Math.abs((int)(width * scaleX)), Math.abs((int)(height * scaleY)), BufferedImage.TYPE_INT_ARGB_PRE);

        // The scale is applied before painting, so the target draws at the scaled size.
        Graphics2D imageGraphics = image.createGraphics();
        imageGraphics.scale(scaleX, scaleY);

        this.fPeer.fTarget.paint(imageGraphics);
        imageGraphics.dispose();

        // After the off-screen paint, the image is also drawn onto the target at its origin, and a
        // repaint is requested.
        Graphics graphics = this.fPeer.fTarget.getGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        this.fPeer.fTarget.repaint();

        return image;
    }

    private boolean isDispatchThread() {
        try {
            // Any error from the check counts as not being on the dispatch thread.
            return EventQueue.isDispatchThread(); } catch (Throwable ignored) {
        }
        return false;
    }
}
