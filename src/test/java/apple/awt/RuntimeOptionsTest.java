/*
 * Checks how RuntimeOptions turns system properties into its static fields each time resetOptions
 * runs. The tests cover boolean parsing, numeric clamps and fallbacks, the antialiasing values and
 * their deprecated aliases, listener notification, and the list printed by main. reset() sets or
 * clears properties, records their keys and captures stderr during the reset. The @After method
 * clears every recorded key and resets again, so options do not carry over between tests.
 */
package apple.awt;

import static org.junit.Assert.*;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class RuntimeOptionsTest {
    /**
     * Every key reset has touched, so clear() can remove them after each test.
     */
    final List<String> keys = new ArrayList<>();

    /** Sets (or, for null, clears) each key's property, then resets; returns what went to stderr. */
    String reset(String... pairs) {
        // pairs holds key and value alternately, so it must have an even length.
        for (int i = 0; i < pairs.length; i += 2) {
            keys.add(pairs[i]);
            if (pairs[i + 1] == null) System.clearProperty(pairs[i]); else System.setProperty(pairs[i], pairs[i + 1]);
        }
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Stderr goes to a buffer only while options are read, and the finally block restores it
        // even if the reset throws.
        System.setErr(new PrintStream(printed, true));
        try {
            RuntimeOptions.resetOptions();
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    @After
    public void clear() {
        keys.forEach(System::clearProperty);
        RuntimeOptions.resetOptions();
    }

    @Test
    public void resetReadsPropertiesAndTellsEachRegistration() {
        List<String> told = new ArrayList<>();
        PropertyChangeListener listener = e -> told.add(e.getPropertyName());
        RuntimeOptions.addPropertyChangeListener(listener);
        // The same listener added twice is told twice, which the two names below show.
        RuntimeOptions.addPropertyChangeListener(listener);
        // "TRUE" and "yes" both read as true, and "False" reads as false.
        reset("apple.awt.fakefullscreen", "TRUE", "apple.awt.graphics.OptimizeShapes", "False", "apple.awt.showGrowBox", "yes");
        assertEquals(List.of("apple.awt.RuntimeOptions", "apple.awt.RuntimeOptions"), told);
        assertTrue(RuntimeOptions.FakeFullScreen);
        assertFalse(RuntimeOptions.OptimizeShapes);
        assertTrue(RuntimeOptions.ShowGrowBox);

        // Removing once drops one of the two registrations, so this reset adds one more name, for
        // a total of three.
        RuntimeOptions.removePropertyChangeListener(listener);
        // "no" leaves OptimizeShapes true, while "False" made it false, and clearing
        // fakefullscreen brings it back to false.
        reset("apple.awt.graphics.OptimizeShapes", "no", "apple.awt.fakefullscreen", null);
        assertTrue(RuntimeOptions.OptimizeShapes);
        assertFalse(RuntimeOptions.FakeFullScreen);
        assertEquals(3, told.size());
        // Drops the remaining registration so the listener does not outlive the test.
        RuntimeOptions.removePropertyChangeListener(listener);
    }

    @Test
    public void numbersAreClampedFlooredOrKept() {
        String queue = "apple.awt.graphics.EnableLazyDrawingQueueSize", pool = "apple.awt.AutoreleasePoolThreshold";
        // A queue size of 0 is raised to 2, and the pool threshold of -3 and both negative
        // conversion values become 0.
        reset(queue, "0", pool, "-3", "apple.awt.graphics.MPLazyPixelConversionThresholdSize", "-5",
            "apple.awt.graphics.MPLazyPixelConversionExpireTime", "-1");
        assertEquals(2, RuntimeOptions.EnableLazyDrawingQueueSize);
        assertEquals(0, RuntimeOptions.AutoreleasePoolThreshold);
        assertEquals(0, RuntimeOptions.MPLazyPixelConversionThresholdSize);
        assertEquals(0, RuntimeOptions.MPLazyPixelConversionExpireTime);
        // Too-large values are capped, 10000 to 3125 and 250000 to 100000.
        reset(queue, "10000", pool, "250000");
        assertEquals(3125, RuntimeOptions.EnableLazyDrawingQueueSize);
        assertEquals(100000, RuntimeOptions.AutoreleasePoolThreshold);

        reset(queue, "40", pool, null);
        // With EnableLazyDrawing set to FALSE, the queue size of 100 is not taken and the 40 from
        // the reset before stays; the pool key cleared there leaves 100000 in place.
        reset(queue, "100", "apple.awt.graphics.EnableLazyDrawing", "FALSE");
        assertEquals(40, RuntimeOptions.EnableLazyDrawingQueueSize);
        assertEquals(100000, RuntimeOptions.AutoreleasePoolThreshold);
        // Values that are not numbers fall back to 1000, 2500 and 60.
        reset(pool, "many", "apple.awt.graphics.MPLazyPixelConversionThresholdSize", "big",
            "apple.awt.graphics.MPLazyPixelConversionExpireTime", "soon", "apple.awt.graphics.RenderLine", "false");
        assertEquals(1000, RuntimeOptions.AutoreleasePoolThreshold);
        assertEquals(2500, RuntimeOptions.MPLazyPixelConversionThresholdSize);
        assertEquals(60, RuntimeOptions.MPLazyPixelConversionExpireTime);
        assertFalse(RuntimeOptions.RenderLine); // read after them
    }

    @Test
    public void antialiasingWithDeprecatedProperties() {
        // "ON" gives 2 for graphics, and text follows it when its own key is unset.
        reset("apple.awt.antialiasing", "ON");
        assertEquals(2, RuntimeOptions.Antialiasing);
        assertEquals(2, RuntimeOptions.TextAntialiasing);
        // "off" gives 1, while text takes its own key and reads "on" as 2.
        reset("apple.awt.antialiasing", "off", "apple.awt.textantialiasing", "on");
        assertEquals(1, RuntimeOptions.Antialiasing);
        assertEquals(2, RuntimeOptions.TextAntialiasing);

        // With both current keys cleared, the deprecated ones set the values and print a
        // deprecation warning, which reset captures from stderr.
        String warned = reset("apple.awt.antialiasing", null, "apple.awt.textantialiasing", null,
            "com.apple.macosx.AntiAliasedGraphicsOn", "true", "com.apple.macosx.AntiAliasedTextOn", "False");
        assertEquals(2, RuntimeOptions.Antialiasing);
        assertEquals(1, RuntimeOptions.TextAntialiasing);
        assertTrue(warned, warned.contains("AntiAliasedGraphicsOn has been deprecated") && warned.contains("AntiAliasedTextOn has been deprecated"));
        // Clearing the deprecated text key brings text back to 2.
        reset("com.apple.macosx.AntiAliasedTextOn", null);
        assertEquals(2, RuntimeOptions.TextAntialiasing);
    }

    @Test
    public void mainPrintsOptionsWithDefaults() throws Exception {
        // Runs RuntimeOptions.main in a separate JVM from target/classes, with stderr merged into
        // the output read below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "apple.awt.RuntimeOptions")
            .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertTrue(out, out.contains("Property:'apple.awt.graphics.RenderLine'\nDefault Value : true\n"));
        assertTrue(out, out.contains("Property:'apple.awt.fakefullscreen'\n"));
        assertTrue(out, out.contains("Default Value : 2\n") && out.contains("Default Value : 1\n"));
    }
}
