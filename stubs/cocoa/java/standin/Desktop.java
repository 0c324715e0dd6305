/*
 * Stand-in for the Cocoa desktop and its user, Java side: the one way in to stubs/cocoa, through
 * which tests act as the user and the desktop and read back what the native side holds.
 */
package standin;

public final class Desktop {
    private Desktop() {
    }

    /**
     * Performs one action line (see stubs/cocoa/desktop.c), such as "press 12", "describe 12" or
     * "find button:OK", and returns the answer: "ok", a handle, a description or "error: ...".
     */
    public static native String act(String line);
}
