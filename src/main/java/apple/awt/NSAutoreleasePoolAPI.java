/*
 * Static native hooks only; all their work happens in native code.
 */
package apple.awt;

public class NSAutoreleasePoolAPI {

    public static native int NSAutoreleasePool();
    public static native void prepareThreadForExit();
    public static native void nsThreadExit();
}
