/*
 * Stand-in for the runtime's sun.awt.PlatformGraphicsInfo: it starts the toolkit and the graphics
 * environment named by awt.toolkit and java.awt.graphicsenv (by default the Cocoa ones of
 * apple.awt), and the runtime is never headless by default. Fonts come from fontconfig's font
 * manager, as there is no X11 environment.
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
            Object created = Class.forName(name, true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
            // libawt, loaded by now, names the X11 font manager, whose font path needs an X11
            // environment; without one, fonts come from fontconfig's manager
            System.setProperty("sun.font.fontmanager", "sun.awt.FcFontManager");
            return created;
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
