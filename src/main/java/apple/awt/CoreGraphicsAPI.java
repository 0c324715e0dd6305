package apple.awt;

/**
 * Native entry points of CoreGraphics.
 */
public class CoreGraphicsAPI {
    /**
     * Writes the pointer's screen position, x into point[0] and y into point[1].
     */
    public static native void CGGetGlobalInputPointerPosition(int[] point);
}
