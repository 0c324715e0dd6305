/*
 * Checks the system clipboard against the native pasteboard. Each test copies through the Java
 * Clipboard and asks Desktop.act for a text description of the pasteboard. A regular expression
 * then counts the declared formats and written items before the test pastes back. Ownership loss
 * is checked by queueing each Transferable a ClipboardOwner is told about.
 */
package apple.awt;

import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.datatransfer.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.Desktop;

public class ClipboardTest {
    /**
     * Every test reads the default toolkit's one shared clipboard, so tests see each other's
     * pasteboard contents unless they overwrite them.
     */
    final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    @Test
    public void copyWritesEachFormatAndPasteGivesItBack() throws Exception {
        clipboard.setContents(new StringSelection("hello"), null);
        String pasteboard = Desktop.act("describe pasteboard");
        // The pattern wants three items holding the same value, then declare 3 and three writes of
        // 5 bytes, the length of "hello". So one string flavor fills three native formats.
        assertTrue(pasteboard, pasteboard.matches("(?s)pasteboard (.*=68656c6c6f){3} items=\\[\\d+\\|\\d+\\|\\d+\\]\n.*declare 3(\nwrite \\d+ 5){3}\\s*"));
        assertEquals("hello", clipboard.getData(DataFlavor.stringFlavor));
    }

    Object copyAndPaste(DataFlavor flavor, Object data) throws Exception {
        clipboard.setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {flavor}; }
            public boolean isDataFlavorSupported(DataFlavor f) { return flavor.equals(f); }
            public Object getTransferData(DataFlavor f) { return data; }
        }, null);
        String pasteboard = Desktop.act("describe pasteboard");
        // One Java flavor must produce two native formats: declare 2, followed by two writes of
        // any size.
        assertTrue(pasteboard, pasteboard.matches("(?s)pasteboard (.*data\\d+=\\w+){2} items=\\[\\d+\\|\\d+\\]\n.*declare 2(\nwrite \\d+ \\d+){2}\\s*"));
        return clipboard.getData(flavor);
    }

    @Test
    public void fileListsAndImagesWriteEveryDeclaredFormatAndPasteBack() throws Exception {
        List<File> files = Arrays.asList(new File("/tmp/a b"), new File("/tmp/c"));
        assertEquals(files, copyAndPaste(DataFlavor.javaFileListFlavor, files));
        BufferedImage bi = ColorImageTest.image(3, 2);
        BufferedImage pasted = (BufferedImage)copyAndPaste(DataFlavor.imageFlavor, bi);
        assertArrayEquals(bi.getRGB(0, 0, 3, 2, null, 0, 3), pasted.getRGB(0, 0, 3, 2, null, 0, 3));
    }

    @Test
    public void allFormatsAreDeclaredFirstAndOneFailingIsSkipped() throws Exception {
        DataFlavor bad = new DataFlavor("application/x-bad; class=java.io.InputStream");
        clipboard.setContents(new StringSelection("hi") {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {bad, DataFlavor.stringFlavor}; }
            public Object getTransferData(DataFlavor f) throws IOException, UnsupportedFlavorException {
                if (f.equals(bad)) throw new IOException("cannot");
                return super.getTransferData(f);
            }
        }, null);
        String pasteboard = Desktop.act("describe pasteboard");
        // Four formats are declared before any data is fetched: one for the failing flavor and
        // three for the string. Only three writes follow, each of 2 bytes for "hi", so the
        // IOException skips one format without stopping the rest.
        assertTrue(pasteboard, pasteboard.matches("(?s).* items=\\[\\d+(\\|\\d+){3}\\]\n.*declare 4(\nwrite \\d+ 2){3}\\s*"));
    }

    @Test
    public void oldOwnerIsToldWithOldContentsWhenAnotherTakesOver() throws Exception {
        BlockingQueue<Object> lost = new ArrayBlockingQueue<>(4);
        ClipboardOwner a = (c, t) -> lost.add(t), b = (c, t) -> lost.add(t);
        clipboard.setContents(new StringSelection("old"), a);
        // Replacing the contents under the same owner a does not notify a, so the first notice
        // queued carries a's second contents.
        clipboard.setContents(new StringSelection("a again"), a);
        clipboard.setContents(new StringSelection("new"), b);
        assertEquals("a again", ((Transferable)lost.poll(5, TimeUnit.SECONDS)).getTransferData(DataFlavor.stringFlavor));
        // Another process taking the pasteboard notifies the current owner b with b's contents.
        assertEquals("ok", Desktop.act("take-pasteboard"));
        assertEquals("new", ((Transferable)lost.poll(5, TimeUnit.SECONDS)).getTransferData(DataFlavor.stringFlavor));
        // No third notice may arrive within half a second.
        assertNull(lost.poll(500, TimeUnit.MILLISECONDS));
    }
}
