/*
 * Tests EventDispatchAccess.pumpEventsAndWait, which dispatches events until evaluate returns
 * true. The first test shows that an event posted before the pump runs inside it, before it
 * returns. The second shows that an exception from evaluate reaches the event thread's
 * uncaught-exception handler as a cause. Called off the event thread, the pump instead prints an
 * exception to System.err.
 */
package apple.awt;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventPumpTest {
    @Test
    public void pumpsEventsUntilEvaluateHolds() throws Exception {
        List<String> ran = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            // Posted from inside the running event, so it can run before the pump returns only if
            // the pump dispatches events while it waits.
            EventQueue.invokeLater(() -> ran.add("posted"));
            new EventDispatchAccess() {
                public boolean evaluate() { return !ran.isEmpty(); }
            }.pumpEventsAndWait();
            ran.add("returned");
        });
        assertEquals(List.of("posted", "returned"), ran);
    }

    @Test
    public void failureIsHandedToEventThreadOrPrinted() throws Exception {
        List<Throwable> handled = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            Thread thread = Thread.currentThread();
            Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
            // The handler is swapped in for this call and restored afterwards; the failure arrives
            // wrapped, so the message is read from its cause.
            thread.setUncaughtExceptionHandler((t, e) -> handled.add(e));
            new EventDispatchAccess() {
                public boolean evaluate() { throw new IllegalStateException("boom"); }
            }.pumpEventsAndWait();
            thread.setUncaughtExceptionHandler(old);
        });
        assertEquals("boom", handled.get(0).getCause().getMessage());

        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Called from the test thread rather than the event thread, the pump reports an exception,
        // captured here by swapping System.err.
        System.setErr(new PrintStream(printed, true));
        try {
            new EventDispatchAccess() {
                public boolean evaluate() { return true; }
            }.pumpEventsAndWait();
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString(), printed.toString().contains(" exception thrown: "));
    }
}
