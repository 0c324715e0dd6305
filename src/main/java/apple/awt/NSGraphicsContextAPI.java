package apple.awt;

/**
 * Native entry points for making a view's graphics context current for Java drawing.
 */
public class NSGraphicsContextAPI {
    /**
     * Makes the context current (for the view, when nonzero) and returns its CoreGraphics context.
     */
    public static native long setCurrentNSGraphicsContext(long nsGraphicsContext, long nsView);
    public static native void unsetCurrentNSGraphicsContext(long nsGraphicsContext, long nsView);
}
