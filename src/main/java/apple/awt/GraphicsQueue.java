/*
 * Batches simple shapes drawn on a CSurfaceData into one buffer and hands the batch to native
 * flush in one call. Each add method checks that the surface queues and the renderer qualifies;
 * init then snapshots the surface parameters on the first op of a batch and makes room,
 * addComonInfo writes the header, and the op's values follow. Otherwise pending ops are flushed
 * and false is returned. With auto flush on, a shared static Timer runs a task for each queue
 * every 50 ms that flushes into the peer and cancels itself after 200 ms without new ops, while a
 * cleanup task cancels the timer after 60 s with no live tasks.
 */
package apple.awt;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Timer;
import java.util.TimerTask;

import sun.java2d.InvalidPipeException;
import sun.java2d.SurfaceData;

class GraphicsQueue {

    CSurfaceData fSurfaceData;

    /**
     * fIntQueue and fFloatQueue are views of this buffer that share fQueueIndex, so the index
     * counts 4-byte slots that may hold either an int or a float.
     */
    ByteBuffer fQueue;
    /**
     * Next free slot; 0 means the queue is idle, which makes the next op snapshot parameters and
     * write paint data.
     */
    int fQueueIndex;
    IntBuffer fIntQueue;
    FloatBuffer fFloatQueue;

    /**
     * Private copy of the surface parameters taken at the first op of a batch and passed to flush
     * with the ops, so parameter changes on the surface afterwards do not reach ops already
     * queued.
     */
    ByteBuffer fByteParameters;
    IntBuffer fIntParameters = null;
    FloatBuffer fFloatParameters = null;
    Object fObjectParameters[];

    ContainerModel fPeer; // peer to flush to
    boolean fEnabled = false;
    /**
     * True only when both enabled and autoFlush were requested; updateFlusher does nothing while
     * it is false.
     */
    boolean fShouldAutoFlush = false;

    /**
     * One timer thread for all queues, created on demand under the class lock and cancelled by its
     * own cleanup task once idle.
     */
    static Timer sFlusherTimer = null;
    static int sTotalFlusherTasks = 0;
    /**
     * Queues with a live flusher task: raised in updateFlusher, lowered once per task in
     * cancelTimerTask, and checked by the cleanup task.
     */
    static int sActiveFlusherTasks = 0;
    static long sLastFlusherWorkTime = 0; // class global, used for flusher timer and task expiration

    TimerTask fFlusherTask = null;
    long fFlusherTaskStartTime = 0;
    /**
     * Time of the last queued op; autoFlush compares it with the current time to decide whether
     * its task has expired.
     */
    long fFlusherTaskLastWorkTime = 0;
    int fFlusherTaskUpdates = 0;
    int fFlusherTaskFlushes = 0;

    static final long kFlusherThreadExpirationTimeout = 60000; // 60 seconds
    static final long kFlusherTaskExpirationTimeout = 200; // 200 ms
    static final long kFlusherPeriod = 50; // ms ( 50 ms = 20 Hz )
    static final boolean kFlusherPrintStats = false;

    /**
     * No buffers are allocated here; init creates them on the first queued op.
     */
    public GraphicsQueue(CSurfaceData surface) {
        fSurfaceData = surface;
        fQueueIndex = 0;
    }

    /**
     * Turning auto flush off while a task is scheduled flushes pending ops first and then stops
     * the task, so queued ops are not left waiting. For example setEnabled(true, false, peer)
     * leaves fShouldAutoFlush false and fPeer null.
     */
    public void setEnabled(boolean beEnabled, boolean autoFlush, ContainerModel asyncFlushToView) {
        synchronized (fSurfaceData) {
            fEnabled = beEnabled;
            fShouldAutoFlush = (beEnabled && autoFlush);
            if ((fFlusherTask != null) && !fShouldAutoFlush) {
                flushIfNeeded();
                cancelTimerTask();
            }
            fPeer = (fShouldAutoFlush) ? asyncFlushToView : null;
        }
    }

    /**
     * Called for every queued op: creates this queue's periodic task when none exists and records
     * the op time that keeps the task alive.
     */
    void updateFlusher() {
        if (!fShouldAutoFlush) {
            // be lazy: fly through
            return;
        }

        if (fFlusherTask == null) {
            // The class lock guards the shared timer and the static counters.
            synchronized(getClass()) {
                if (sFlusherTimer == null) {
                    sFlusherTimer = new Timer();
                    TimerTask flusherCleanupTask = new TimerTask() {
                        public void run () {
                            Timer toBeCanceledTimer = null;
                            long currentTime = System.currentTimeMillis();

                            synchronized (GraphicsQueue.this.getClass()) {
                                // Determine if the timer itself has expired
                                if ((sActiveFlusherTasks == 0) && (currentTime - sLastFlusherWorkTime >= kFlusherThreadExpirationTimeout)) {
                                    toBeCanceledTimer = sFlusherTimer;
                                    sFlusherTimer = null;
                                }
                            }

                            // The timer is cancelled after the lock is released; since
                            // sFlusherTimer is already null, the next updateFlusher builds a new
                            // timer.
                            if (toBeCanceledTimer != null) {
                                toBeCanceledTimer.cancel();
                            }
                        }
                    };
                    sFlusherTimer.schedule(flusherCleanupTask, kFlusherThreadExpirationTimeout, kFlusherThreadExpirationTimeout);
                }

                // Make a recurring flusher task for this graphics queue
                sTotalFlusherTasks++;
                sActiveFlusherTasks++;
                fFlusherTask = new TimerTask() {
                    public void run() {
                        autoFlush();
                    }
                };
                fFlusherTaskStartTime = System.currentTimeMillis();
                // The first run comes 50 ms after scheduling and then every 50 ms until cancelled.
                sFlusherTimer.schedule(fFlusherTask, kFlusherPeriod, kFlusherPeriod);
            }
        }
        fFlusherTaskUpdates++;
        fFlusherTaskLastWorkTime = System.currentTimeMillis();
    }

    void autoFlush() {
        long currentTime = System.currentTimeMillis();

        synchronized(getClass()) {
            // Recording this run postpones the timer's own 60 s expiration.
            sLastFlusherWorkTime = currentTime;
        }

        ContainerModel flushToPeer = null;
        synchronized (fSurfaceData) {
            fFlusherTaskFlushes++;
            // The peer is read under the surface lock, which is released before the peer is locked
            // below, so the flush takes the peer lock first and the surface lock second.
            flushToPeer = fPeer;

            // Determine if we should expire this task
            if ((currentTime - fFlusherTaskLastWorkTime) >= kFlusherTaskExpirationTimeout) {
                cancelTimerTask();
            }
        }

        try {
            // First, ensure we have a peer to flush to
            if (flushToPeer == null) {
                return;
            }

            // Lock the peer and flush the graphics queue unless it is disposed
            synchronized (flushToPeer) {
                if (!flushToPeer.isDisposed()) {
                    synchronized (fSurfaceData) {
                        flushIfNeeded();
                    }
                }
            }
        } catch (Exception x) {
            System.err.println("*** CSurfaceData$GraphicsQueue.autoFlush(): exception caught: " + x);
        }
    }

    void cancelTimerTask() {
        synchronized (fSurfaceData) {
            // A second call finds no task and returns before the counter, so sActiveFlusherTasks
            // drops only once per task.
            if (fFlusherTask == null) {
                return;
            }

            fFlusherTask.cancel();
            fFlusherTask = null;
        }

        synchronized(getClass()) {
            sActiveFlusherTasks--;
        }
    }

    /*
     * Graphics Queue ops...
     */

    boolean addLine(float x1, float y1, float x2, float y2) {
        // When queueing is off the caller gets false and nothing is written to the queue.
        if (!fSurfaceData.isGraphicsQueueEnabled()) {
            return false;
        }

        final int _op = CRenderer.kLine;
        int rendererType = CSurfaceData.getRendererTypeForPrimitive(_op);

        // A line uses up to 4 header slots plus 4 floats, 8 in all, which matches the room check
        // for a line.
        if (canThisRendererBeQueued(rendererType)) {
            init(_op);
            addComonInfo(_op);
            fFloatQueue.put(fQueueIndex++, x1);
            fFloatQueue.put(fQueueIndex++, y1);
            fFloatQueue.put(fQueueIndex++, x2);
            fFloatQueue.put(fQueueIndex++, y2);
            return true; // graphics op was queued
        } else {
            // Pending ops are flushed before false is returned, so they reach the surface ahead of
            // whatever the caller draws next.
            flushIfNeeded();
            return false; // graphics op was not queued
        }
    }

    boolean addRect(float x, float y, float w, float h, boolean rectOp) {
        if (!fSurfaceData.isGraphicsQueueEnabled()) {
            return false;
        }

        final int _op = CRenderer.kRect;
        int rendererType = CSurfaceData.getRendererTypeForPrimitive(_op);

        // A rectangle needs up to 4 header slots, 4 floats and 1 int for rectOp, 9 in all,
        // matching its room check; ovals are laid out the same way.
        if (canThisRendererBeQueued(rendererType)) {
            init(_op);
            addComonInfo(_op);
            fFloatQueue.put(fQueueIndex++, x);
            fFloatQueue.put(fQueueIndex++, y);
            fFloatQueue.put(fQueueIndex++, w);
            fFloatQueue.put(fQueueIndex++, h);
            fIntQueue.put(fQueueIndex++, (rectOp ? 1 : 0));
            return true; // graphics op was queued
        } else {
            flushIfNeeded();
            return false; // graphics op was not queued
        }
    }

    boolean addRoundRect(float x, float y, float w, float h, float arcw, float arch, boolean rectRectOp) {
        if (!fSurfaceData.isGraphicsQueueEnabled()) {
            return false;
        }

        final int _op = CRenderer.kRoundRect;
        int rendererType = CSurfaceData.getRendererTypeForPrimitive(_op);

        // Up to 4 header slots, 6 floats and 1 int make the 11 slots checked for a round
        // rectangle.
        if (canThisRendererBeQueued(rendererType)) {
            init(_op);
            addComonInfo(_op);
            fFloatQueue.put(fQueueIndex++, x);
            fFloatQueue.put(fQueueIndex++, y);
            fFloatQueue.put(fQueueIndex++, w);
            fFloatQueue.put(fQueueIndex++, h);
            fFloatQueue.put(fQueueIndex++, arcw);
            fFloatQueue.put(fQueueIndex++, arch);
            fIntQueue.put(fQueueIndex++, (rectRectOp ? 1 : 0));
            return true; // graphics op was queued
        } else {
            flushIfNeeded();
            return false; // graphics op was not queued
        }
    }

    boolean addOval(float x, float y, float w, float h, boolean rectOp) {
        if (!fSurfaceData.isGraphicsQueueEnabled()) {
            return false;
        }

        final int _op = CRenderer.kOval;
        int rendererType = CSurfaceData.getRendererTypeForPrimitive(_op);

        if (canThisRendererBeQueued(rendererType)) {
            init(_op);
            addComonInfo(_op);
            fFloatQueue.put(fQueueIndex++, x);
            fFloatQueue.put(fQueueIndex++, y);
            fFloatQueue.put(fQueueIndex++, w);
            fFloatQueue.put(fQueueIndex++, h);
            fIntQueue.put(fQueueIndex++, (rectOp ? 1 : 0));
            return true; // graphics op was queued
        } else {
            flushIfNeeded();
            return false; // graphics op was not queued
        }
    }

    boolean addArc(float x, float y, float w, float h, float startAngle, float endAngle, int offset, boolean rectOp) {
        if (!fSurfaceData.isGraphicsQueueEnabled()) {
            return false;
        }

        final int _op = CRenderer.kArc;
        int rendererType = CSurfaceData.getRendererTypeForPrimitive(_op);

        // Up to 4 header slots, 6 floats and 2 ints make the 12 slots checked for an arc.
        if (canThisRendererBeQueued(rendererType)) {
            init(_op);
            addComonInfo(_op);
            fFloatQueue.put(fQueueIndex++, x);
            fFloatQueue.put(fQueueIndex++, y);
            fFloatQueue.put(fQueueIndex++, w);
            fFloatQueue.put(fQueueIndex++, h);
            fFloatQueue.put(fQueueIndex++, startAngle);
            fFloatQueue.put(fQueueIndex++, endAngle);
            fIntQueue.put(fQueueIndex++, offset);
            fIntQueue.put(fQueueIndex++, (rectOp ? 1 : 0));
            return true; // graphics op was queued
        } else {
            flushIfNeeded();
            return false; // graphics op was not queued
        }
    }

    /**
     * Each op starts with its op code, then either 1 followed by the paint type and color int
     * parameters, or 0 alone. Parameters are written for the first op after a flush and whenever
     * the paint has changed, so a header takes 4 or 2 slots.
     */
    void addComonInfo(int op) {
        fSurfaceData.markDirty(true); // lazy
        IntBuffer intParameters = fSurfaceData.fIntParameters;

        final boolean wasIdle = (fQueueIndex == 0);
        // fChangeFlag is not cleared here, so while kPaintChanged stays set every op repeats the
        // paint data in a 4-slot header.
        boolean addParameters = (((fSurfaceData.fChangeFlag & CSurfaceData.kPaintChanged) != 0) || wasIdle);
        fIntQueue.put(fQueueIndex++, op);
        if (addParameters) {
            fIntQueue.put(fQueueIndex++, 1); // yes, add paint data
            fIntQueue.put(fQueueIndex++, intParameters.get(CSurfaceData.kPaintType));
            fIntQueue.put(fQueueIndex++, intParameters.get(CSurfaceData.kColorARGB));
        } else {
            fIntQueue.put(fQueueIndex++, 0); // do not add paint data
        }

        // Each queued op refreshes the auto-flush timing, keeping the task from expiring while
        // drawing continues.
        updateFlusher();
    }

    /**
     * Only renderer type 0 is queued. It also requires that nothing but the graphics and the paint
     * has changed and that the paint is a plain color, opaque or translucent.
     */
    boolean canThisRendererBeQueued(int renderType) {
        boolean result = false;
        IntBuffer intParameters = fSurfaceData.fIntParameters;
        switch (renderType) {
            case 0:
                result = (((fSurfaceData.fChangeFlag & ~(CSurfaceData.kGraphicsChanged | CSurfaceData.kPaintChanged)) == 0) &&
                          ((intParameters.get(CSurfaceData.kPaintType) == CSurfaceData.kColorPaint) ||
                           (intParameters.get(CSurfaceData.kPaintType) == CSurfaceData.kTranslucentColorPaint)));
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    void init(int op) {
        // Only the first op after a flush snapshots the surface parameters; later ops in the batch
        // reuse that snapshot.
        final boolean wasIdle = (fQueueIndex == 0);
        if (wasIdle) {
            // 12 * 4 = 48 bytes, room for 12 ints or floats; the copy below writes as many ints as
            // the surface's int buffer holds, so a larger surface buffer would make put throw.
            final int PARAMETER_ALLOCATION_SIZE = 12 * 4;
            final int PARAMETER_OBJECT_CAPACITY = 6;
            if (fByteParameters == null) {
                fByteParameters = CSurfaceData.getBufferOfSize(PARAMETER_ALLOCATION_SIZE);
                fIntParameters = fByteParameters.asIntBuffer();
                fFloatParameters = fByteParameters.asFloatBuffer();
                fObjectParameters = new Object[PARAMETER_OBJECT_CAPACITY];
            }

            IntBuffer intParameters = fSurfaceData.fIntParameters;
            Object objectParameters[] = fSurfaceData.fObjectParameters;

            for (int i = 0; i < intParameters.capacity(); i++) {
                fIntParameters.put(i, intParameters.get(i));
            }
            // The surface's object array must not be longer than 6, or arraycopy throws.
            System.arraycopy(objectParameters, 0, fObjectParameters, 0, objectParameters.length);
        }

        // The first op goes into a freshly allocated buffer without a room check; later ops go
        // through assureQueueHasEnoughRoom.
        if (fQueue == null) {
            final int QUEUE_ALLOCATION_SIZE = 24;
            fQueue = CSurfaceData.getBufferOfSize(QUEUE_ALLOCATION_SIZE);
            fIntQueue = fQueue.asIntBuffer();
            fFloatQueue = fQueue.asFloatBuffer();
        } else {
            assureQueueHasEnoughRoom(op);
        }
    }

    /**
     * Grows five-fold while the int capacity is below kMaxQueueSize; 24 ints (96 bytes) become
     * 96/4*5 = 120. Below EnableLazyDrawingQueueSizeGrowFlush the pending slots are copied;
     * otherwise they are flushed and the new buffer starts empty. At maximum size the queue is
     * flushed instead.
     */
    void assureQueueHasEnoughRoom(int op) {
        if (!canThisPrimitiveFitInQueue(op)) {
            if (fIntQueue.capacity() < CSurfaceData.kMaxQueueSize) {
                // increase queue size and copy contents
                ByteBuffer newQueue = CSurfaceData.getBufferOfSize((fQueue.capacity() / 4) * 5);
                IntBuffer newIntQueue = newQueue.asIntBuffer();
                FloatBuffer newFloatQueue = newQueue.asFloatBuffer();

                // Copying the int view also copies queued floats bit for bit, since both views
                // share the same bytes; fQueueIndex stays as it was.
                if (fIntQueue.capacity() < RuntimeOptions.EnableLazyDrawingQueueSizeGrowFlush) {
                    for (int i=0; i < fQueueIndex; i++) {
                        newIntQueue.put(i, fIntQueue.get(i));
                    }
                } else {
                    flushIfNeeded(); // this will clear the indexes
                }
                fQueue = newQueue;
                fIntQueue = newIntQueue;
                fFloatQueue = newFloatQueue;
            } else {
                flushIfNeeded();
            }
        }
    }

    boolean canThisPrimitiveFitInQueue(int primitive) {
        boolean result = false;
        // Each count is the most header slots, 4, plus the slots of the op's values; an unknown op
        // never fits, so the queue is grown or flushed.
        switch (primitive) {
            case CRenderer.kLine:
                result = ((fIntQueue.capacity() - fQueueIndex) >= 8);
                break;
            case CRenderer.kRect:
                result = ((fIntQueue.capacity() - fQueueIndex) >= 9);
                break;
            case CRenderer.kRoundRect:
                result = ((fIntQueue.capacity() - fQueueIndex) >= 11);
                break;
            case CRenderer.kOval:
                result = ((fIntQueue.capacity() - fQueueIndex) >= 9);
                break;
            case CRenderer.kArc:
                result = ((fIntQueue.capacity() - fQueueIndex) >= 12);
                break;
            default:
                result = false;
                break;
        }
        return  result;
    }

    boolean needToFlush() {
        return (fQueueIndex > 0);
    }

    void flushIfNeeded() {
        // Nothing was ever queued, so there is neither data nor index to reset.
        if (fQueue == null) {
            return;
        }

        // On an inactive surface the pending ops are dropped with a message rather than sent.
        if (fSurfaceData.isActive()) {
            if (needToFlush()) {
                fSurfaceData.markDirty(false);
                try {
                    flush(this.fSurfaceData, fByteParameters, fObjectParameters, fQueue, fQueueIndex);
                } catch (InvalidPipeException e) {
                    // attempt to recover the pipeline
                    CSurfaceData currentPipeline = (CSurfaceData)fSurfaceData.sg2dCurrent.getSurfaceData();

                    // The graphics is revalidated and the batch is retried on the surface it now
                    // draws into, under that surface's lock. A second failure is ignored.
                    if (currentPipeline != null) {
                        fSurfaceData.sg2dCurrent.validatePipe();
                        currentPipeline = (CSurfaceData)fSurfaceData.sg2dCurrent.getSurfaceData();

                        synchronized (currentPipeline) {
                            try {
                                // The retry uses this queue's buffers and index but the native
                                // flush of the current surface's queue.
                                currentPipeline.fGraphicsQueue.flush(currentPipeline, fByteParameters, fObjectParameters, fQueue, fQueueIndex);
                            } catch (InvalidPipeException e2) {
                            }
                        }
                    } else {
                        System.err.println("Skipping the flushing of a non-empty queue because sg2dCurrent.getSurfaceData()=" + fSurfaceData.sg2dCurrent.getSurfaceData());
                    }
                }
            }
        } else {
            if (!fSurfaceData.isActive()) {
                System.err.println("Skipping the flushing of a non-empty queue because isActive()=" + fSurfaceData.isActive());
            }
        }

        // update indexes
        fQueueIndex = 0;
        // Reached after a successful flush, after an InvalidPipeException and when flushing is
        // skipped, so those ops are never sent twice.
        fQueue.clear();
        fIntQueue.clear();
        fFloatQueue.clear();
    }


    /**
     * queueIndex tells the native side how many slots of queue are filled.
     */
    native void flush(SurfaceData pSurfaceData, ByteBuffer byteParameters, Object[] objectParameters, ByteBuffer queue, int queueIndex);
}
