/*
 * Stand-in for the runtime's sun.security.action.LoadLibraryAction, absent from JDK 17: loads the
 * named native library as a privileged action.
 */
package sun.security.action;

public class LoadLibraryAction implements java.security.PrivilegedAction<Void> {
    private final String theLibrary;

    public LoadLibraryAction(String theLibrary) {
        this.theLibrary = theLibrary;
    }

    public Void run() {
        System.loadLibrary(theLibrary);
        return null;
    }
}
