/*
 * Tests that a FileDialog's modal show opens the native file dialog with its settings and takes
 * back the chosen path. answer shows the dialog on a thread of its own, since setVisible blocks.
 * It waits for the native dialog, records its description, answers with a path or cancel, and
 * checks that the showing thread ended with the dialog disposed. The tests cover splitting a path
 * into directory and file, cancel, the properties for directory mode and packages, and the
 * filename filter.
 */
package apple.awt;

import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import standin.Desktop;

public class FileDialogTest {
    /** Shows the modal dialog from a thread of its own, answers the native dialog, checks show returns disposed. */
    static String answer(FileDialog dialog, String answer) throws Exception {
        Thread shower = new Thread(() -> dialog.setVisible(true));
        shower.start();
        // Polls at most 200 times with a 25 ms sleep, about five seconds, until find reports a
        // dialog and the showing thread is blocked in WAITING.
        for (int i = 0; i < 200 && (Desktop.act("find filedialog").equals("0") || shower.getState() != Thread.State.WAITING); i++)
            Thread.sleep(25);
        String seen = Desktop.act("describe filedialog");
        assertEquals("ok", Desktop.act("file " + answer));
        shower.join(5000);
        assertFalse(shower.isAlive());
        assertFalse(dialog.isDisplayable());
        return seen;
    }

    @Test
    public void chosenPathIsSplitIntoDirectoryAndFile() throws Exception {
        FileDialog dialog = new FileDialog(new Frame(), "Save it", FileDialog.SAVE);
        dialog.setDirectory("/tmp/a/");
        dialog.setFile("a.txt");
        // The native description must carry the title, save mode, directory and file set before
        // showing.
        assertTrue(answer(dialog, "/tmp/x/b.txt").startsWith("filedialog parent=0 bounds=0,0,0,0 refs=1 title=Save it mode=1 packages=1 filter=0 dir=/tmp/a/ file=a.txt "));
        assertEquals("/tmp/x/", dialog.getDirectory());
        assertEquals("b.txt", dialog.getFile());
    }

    @Test
    public void rootKeepsOneSeparatorAndCancelClearsOnlyTheFile() throws Exception {
        FileDialog dialog = new FileDialog(new Frame());
        // A file at the root keeps / as its directory rather than an empty string; a later cancel
        // clears only the file.
        answer(dialog, "/b.txt");
        assertEquals("/", dialog.getDirectory());
        assertEquals("b.txt", dialog.getFile());
        answer(dialog, "cancel");
        assertEquals("/", dialog.getDirectory());
        assertNull(dialog.getFile());
    }

    @Test
    public void propertiesChooseDirectoriesOnLoadAndSwitchOffOldPackages() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream warning = new ByteArrayOutputStream();
        System.setErr(new PrintStream(warning, true));
        try {
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
            System.setProperty("apple.awt.use-file-dialog-packages", "true");
            // With fileDialogForDirectories set, a load dialog is reported as mode=3 with packages
            // off, and the current property name prints no warning.
            assertTrue(answer(new FileDialog(new Frame(), "", FileDialog.LOAD), "cancel").contains(" mode=3 packages=0 "));
            assertEquals("", warning.toString());
            System.clearProperty("apple.awt.use-file-dialog-packages");
            System.setProperty("com.apple.macos.use-file-dialog-packages", "true");
            // The older property name prints a deprecation warning to System.err.
            assertTrue(answer(new FileDialog(new Frame(), "", FileDialog.SAVE), "cancel").contains(" mode=1 packages=0 "));
            assertTrue(warning.toString().contains("com.apple.macos.use-file-dialog-packages is deprecated"));
        } finally {
            System.setErr(err);
            System.clearProperty("apple.awt.fileDialogForDirectories");
            System.clearProperty("com.apple.macos.use-file-dialog-packages");
        }
    }

    @Test
    public void filterDecidesFilesAndDirectoriesAlwaysPass() throws Exception {
        File dir = Files.createTempDirectory("fd").toFile();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.log").createNewFile();
        new File(dir, "x.log").mkdir();
        FileDialog dialog = new FileDialog(new Frame());
        dialog.setDirectory(dir.getPath());
        // The filter passes only .txt names in dir, yet the directory x.log is listed too, in
        // either order.
        dialog.setFilenameFilter((d, name) -> d.equals(dir) && name.endsWith(".txt"));
        String seen = answer(dialog, "cancel");
        assertTrue(seen.contains(" filter=1 "));
        assertTrue(seen.matches("(?s).*items=\\[(a\\.txt\\|x\\.log|x\\.log\\|a\\.txt)\\].*"));
    }
}
