/*
 * Stand-in for the runtime's sun.awt.PlatformGraphicsInfo: it starts the toolkit and the graphics
 * environment named by awt.toolkit and java.awt.graphicsenv (by default the Cocoa ones of
 * apple.awt), and the runtime is never headless by default.
 */
package sun.awt;

import java.awt.AWTError;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public class PlatformGraphicsInfo {

    public static GraphicsEnvironment createGE() {
        return (GraphicsEnvironment) create("java.awt.graphicsenv", "apple.awt.CGraphicsEnvironment");
    }

    public static Toolkit createToolkit() {
        return (Toolkit) create("awt.toolkit", "apple.awt.CToolkit");
    }

    private static Object create(String key, String defaultName) {
        String name = System.getProperty(key, defaultName);
        try {
            return Class.forName(name, true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AWTError("Could not create " + name + ": " + e);
        }
    }

    public static boolean getDefaultHeadlessProperty() {
        return false;
    }

    public static String getDefaultHeadlessMessage() {
        return "This program performed an operation which requires a display.";
    }
}
