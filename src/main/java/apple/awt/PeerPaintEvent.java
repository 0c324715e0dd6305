package apple.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import sun.awt.PeerEvent;
import sun.java2d.SunGraphics2D;

/**
 * Paint request from Cocoa that runs on the event queue while the Cocoa thread waits for it to
 * finish.
 */
public class PeerPaintEvent extends CocoaEvent
    implements Runnable
{
    ContainerModel fPeer;
    private long fView;
    public Object fInPaintLOCK = new Object();
    private boolean fInPaintLOCKABLE = false;
    boolean fDispatched = false;
    private long fNSGraphicsContext = 0L;
    boolean fLiveResize = false;
    boolean fFirstTimePaintedByCocoa = true;
    private Object fResizeEventLOCK = new Object();
    ComponentEvent fResizeEvent;
    private boolean fSurfaceDataStale = false;

    public PeerPaintEvent(ContainerModel paramContainerModel, long paramLong)
    {
        super(paramContainerModel, null, 1L, kPaintPriority);
        this.fPeer = paramContainerModel;
        this.fView = paramLong;
        this.fResizeEvent = null;
    }

    /**
     * Never merges with a different event; only the same instance coalesces.
     */
    public PeerEvent coalesceEvents(PeerEvent paramPeerEvent)
    {
        if (paramPeerEvent == this)
            return paramPeerEvent;

        return null;
    }

    void markSurfaceDataStale()
    {
        this.fSurfaceDataStale = true;
    }

    /**
     * Only the latest resize event is kept; a new one replaces any that is still pending.
     */
    public void addResizeEvent(ComponentEvent paramComponentEvent)
    {
        synchronized (this.fResizeEventLOCK)
        {
            this.fResizeEvent = paramComponentEvent;
        }
    }

    public ComponentEvent popResizeEvent()
    {
        synchronized (this.fResizeEventLOCK)
        {
            ComponentEvent localComponentEvent = this.fResizeEvent;
            this.fResizeEvent = null;
            return localComponentEvent;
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

    /**
     * Every return path sets fDispatched and calls notifyAll, otherwise waitForDispatch would keep
     * polling until its exit conditions are met.
     */
    public synchronized void dispatch()
    {
        long l = 0L;
        try
        {
            CocoaEvent.dispatchAlert(null);

            if (!this.fPeer.fTarget.isVisible())
            {
                this.fDispatched = true;
                notifyAll();
                return;
            }

            // l is still 0 at this point, so this skips painting when no graphics context has been
            // supplied.
            if (this.fNSGraphicsContext == l)
            {
                this.fDispatched = true;
                notifyAll();
                return;
            }

            l = this.fView;

            // A zero view pointer is fetched again once; if it is still zero, painting is skipped.
            if (l == 0L)
            {
                this.fPeer.resetViewPtr();
                l = this.fPeer.getViewPtr();
                this.fView = l;

                if (l == 0L)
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
                    ComponentEvent localComponentEvent = popResizeEvent();
                    Object localObject1;
                    // The resize is delivered before painting, so layout reflects the new size.
                    if (localComponentEvent != null)
                    {
                        localObject1 = null;

                        // Only the first resize revalidates. It uses the parent, or the target
                        // itself when the target has no parent and is a Container.
                        if (this.fFirstTimePaintedByCocoa)
                        {
                            this.fFirstTimePaintedByCocoa = false;
                            localObject1 = this.fPeer.fTarget.getParent();

                            if (localObject1 == null)
                            {
                                Component localComponent = this.fPeer.fTarget;

                                if ((localComponent instanceof Container))
                                    localObject1 = (Container)localComponent;
                            }

                        }

                        try
                        {
                            this.fPeer.fTarget.dispatchEvent(localComponentEvent);

                            if (localObject1 != null)
                            {
                                ((Container)localObject1).invalidate();
                                ((Container)localObject1).validate();
                            }
                        }
                        catch (Throwable localThrowable1)
                        {
                            localThrowable1.printStackTrace();
                        }

                    }

                    this.fPeer.setCurrentContext(this.fNSGraphicsContext, true);

                    // A stale surface is replaced before getGraphics so painting uses the new
                    // surface.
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
                    catch (Throwable localThrowable2)
                    {
                        localThrowable2.printStackTrace();
                    }

                    this.fPeer.completeContext();
                    this.fPeer.unsetCurrentContext(this.fNSGraphicsContext);
                }
            }
            catch (Throwable localThrowable4)
            {
                localThrowable4.printStackTrace();
            }
            finally
            {
                this.fDispatched = true;
                notifyAll();
            }
        } catch (Throwable localThrowable3) {
            localThrowable3.printStackTrace();
            this.fDispatched = true;
            notifyAll();
        }
    }

    /**
     * wait releases this monitor, which the synchronized dispatch needs. The loop polls every 30
     * ms and stops after three polls in which the current event is no longer a PeerPaintEvent,
     * roughly 90 ms. It always returns false.
     */
    private synchronized boolean waitForDispatch()
    {
        EventFactoryProxy.setCurrentEvent(this);
        int i = 0;
        try
        {
            while ((this.fPeer.fTarget.isVisible()) && (!this.fDispatched))
            {
                wait(30L);

                if (!(EventFactoryProxy.getCurrentEvent() instanceof PeerPaintEvent))
                    i++;

                if (i > 2)
                    break;
            }
        }
        catch (InterruptedException localInterruptedException)
        {
            EventFactoryProxy.setCurrentEvent(null);
            localInterruptedException.printStackTrace();
            return false;
        }
        EventFactoryProxy.setCurrentEvent(null);
        return false;
    }

    public void paintFromCocoaDrawRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean, long paramLong)
    {
        synchronized (this.fInPaintLOCK)
        {
            // A draw request that arrives while another is in progress is dropped.
            if (this.fInPaintLOCKABLE)
            {
                return;
            }
            this.fDispatched = false;

            this.fInPaintLOCKABLE = true;
            this.fNSGraphicsContext = paramLong;
            this.fLiveResize = paramBoolean;
        }

        synchronized (this)
        {
            this.fPeer.addDamagedArea(paramInt1, paramInt2, paramInt3, paramInt4);

            // Both branches reset the same state, so the next draw request is accepted whether or
            // not posting succeeded.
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
    public Image printFromCocoaDrawRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4, float paramFloat1, float paramFloat2) {
        // Type 3 is BufferedImage.TYPE_INT_ARGB_PRE. Size is the rectangle times the scale, for
        // example 100 wide at 1.5 gives 150. abs keeps the size positive under negative scales.
        BufferedImage localBufferedImage = new BufferedImage(Math.abs((int)(paramInt3 * paramFloat1)), Math.abs((int)(paramInt4 * paramFloat2)), 3);

        SunGraphics2D localSunGraphics2D = (SunGraphics2D)localBufferedImage.createGraphics();
        localSunGraphics2D.scale(paramFloat1, paramFloat2);

        this.fPeer.fTarget.paint(localSunGraphics2D);
        localSunGraphics2D.dispose();

        // Besides returning the image, this draws it onto the component and requests a repaint.
        Graphics localGraphics = this.fPeer.fTarget.getGraphics();
        localGraphics.drawImage(localBufferedImage, 0, 0, null);
        localGraphics.dispose();
        this.fPeer.fTarget.repaint();

        return localBufferedImage;
    }

    private boolean isDispatchThread() {
        try {
            return EventQueue.isDispatchThread(); } catch (Throwable ignored) {
        }
        return false;
    }
}
