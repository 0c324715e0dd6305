/*
 * Checks that a press sent to a native button through Desktop.act comes back as an ActionEvent
 * that carries the button's action command and runs on the event dispatch thread. The listener
 * puts the event and the result of the thread check into a queue, which the test polls for up to
 * five seconds.
 */
package apple.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.Desktop;

public class StartTest {
    @Test
    public void pressedButtonReachesListenerOnEventThread() throws Exception {
        assertTrue(Toolkit.getDefaultToolkit() instanceof CToolkit);
        BlockingQueue<Object[]> got = new ArrayBlockingQueue<>(4);
        Frame frame = new Frame("Start");
        Button button = new Button("OK");
        button.setActionCommand("ok-command");
        button.addActionListener(e -> got.add(new Object[] {e, EventQueue.isDispatchThread()}));
        frame.add(button);
        frame.setBounds(10, 20, 300, 200);
        frame.setVisible(true);

        // fModelPtr is the native handle that the "press" command takes.
        int handle = ((CButton)CToolkit.targetToPeer(button)).fModelPtr;
        assertEquals("ok", Desktop.act("press " + handle));
        // poll returns null after the five seconds, and the next line then fails.
        Object[] event = got.poll(5, TimeUnit.SECONDS);
        assertEquals("ok-command", ((ActionEvent)event[0]).getActionCommand());
        assertEquals(Boolean.TRUE, event[1]);
        frame.dispose();
    }
}
