/*
 * Static native calls that act on Cocoa views passed as long pointers.
 */
package apple.awt;

public class NSViewAPI
{
    public static native long prepareIfCanJavaDraw(long nsView);

    public static native void repaintAllWindows();

    public static native void _markAsDirtyNotLiveResize(long nsView);

    public static native void redrawViewLater(long nsView);
}
