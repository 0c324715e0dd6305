/*
 * Static native calls for a system beep and for retaining or releasing native objects.
 */
package apple.awt;

public class SimpleSystemAPI
{
    public static native void beep();

    public static native void retain(long nsObject);

    public static native void release(long nsObject);
}
