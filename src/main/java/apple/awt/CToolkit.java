/*
 * Supplies the Cocoa toolkit. Each create method builds the peer for one kind of AWT component and
 * records the target–peer pair through register, so targetToPeer can find it later. It then
 * returns the peer typed as that kind's peer interface. Peers post events through the static
 * postEvent, which uses the app context of the event's source or of its nearest ancestor that has
 * one. The constructor publishes the instance in sToolkit. Tray and lightweight-frame requests
 * throw HeadlessException, and print jobs come back null.
 */
package apple.awt;

import java.awt.AWTEvent;
import java.awt.AWTPermission;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Scrollbar;
import java.awt.SystemTray;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.im.InputMethodHighlight;
import java.awt.im.spi.InputMethodDescriptor;
import java.awt.peer.ButtonPeer;
import java.awt.peer.CanvasPeer;
import java.awt.peer.CheckboxMenuItemPeer;
import java.awt.peer.CheckboxPeer;
import java.awt.peer.ChoicePeer;
import java.awt.peer.DialogPeer;
import java.awt.peer.FileDialogPeer;
import java.awt.peer.FramePeer;
import java.awt.peer.KeyboardFocusManagerPeer;
import java.awt.peer.MenuBarPeer;
import java.awt.peer.MenuItemPeer;
import java.awt.peer.MenuPeer;
import java.awt.peer.PanelPeer;
import java.awt.peer.ScrollbarPeer;
import java.awt.peer.SystemTrayPeer;
import java.awt.peer.TextAreaPeer;
import java.awt.peer.TextFieldPeer;
import java.awt.peer.TrayIconPeer;
import java.awt.peer.WindowPeer;
import java.security.AccessController;
import java.util.Map;
import java.util.Properties;

import sun.awt.AppContext;
import sun.awt.KeyboardFocusManagerPeerImpl;
import sun.awt.LightweightFrame;
import sun.awt.SunToolkit;
import sun.awt.datatransfer.DataTransferer;
import sun.security.action.GetPropertyAction;

/**
 * The toolkit of the Cocoa desktop: the runtime loads it as the default toolkit, it makes one peer
 * per AWT component and registers each, and it posts the events the peers make to the target's
 * app context.
 */
public class CToolkit extends SunToolkit {
    /**
     * Holds the most recently constructed toolkit and stays null until one is built; tests reach
     * realSync through it.
     */
    static CToolkit sToolkit;
    /**
     * Created on first use by getSystemClipboard and then handed to every later caller.
     */
    private static Clipboard sClipboard;

    public CToolkit() {
        sToolkit = this;
    }

    /**
     * Records the pair with SunToolkit before returning, so targetToPeer finds the peer as soon as
     * its create method returns. The type parameter lets this one helper return each create
     * method's own peer type.
     */
    private static <T> T register(Object target, T peer) {
        targetCreatedPeer(target, peer);
        return peer;
    }

// begin peers
    public ButtonPeer createButton(Button target) { return register(target, new CButton(target)); }
    public CheckboxPeer createCheckbox(Checkbox target) { return register(target, new CCheckbox(target)); }
    public ChoicePeer createChoice(Choice target) { return register(target, new CChoice(target)); }
    public ScrollbarPeer createScrollbar(Scrollbar target) { return register(target, new CScrollbar(target)); }
    public TextFieldPeer createTextField(TextField target) { return register(target, new CTextField(target)); }
    public TextAreaPeer createTextArea(TextArea target) { return register(target, new CTextArea(target)); }
    /**
     * A Canvas made by AWT has no inner view; embedding code makes its CCanvas with one.
     */
    public CanvasPeer createCanvas(Canvas target) { return register(target, new CCanvas(target, 0)); }
    public PanelPeer createPanel(Panel target) { return register(target, new CPanel(target)); }

    /**
     * A target that lives in a Cocoa parent view (an EmbeddableAppletFrame) gets an applet peer.
     */
    public WindowPeer createWindow(Window target) {
        return register(target, (target instanceof EmbeddableAppletFrame) ? new CAppletWindow(target) : new CWindow(target));
    }
    public FramePeer createFrame(Frame target) {
        return register(target, (target instanceof EmbeddableAppletFrame) ? new CAppletFrame(target) : new CFrame(target));
    }
    /**
     * Dialogs get the same CFrame peer class that frames do; there is no separate dialog peer
     * here.
     */
    public DialogPeer createDialog(Dialog target) { return register(target, new CFrame(target)); }
    public FileDialogPeer createFileDialog(FileDialog target) { return register(target, new CFileDialog(target)); }

    public MenuBarPeer createMenuBar(MenuBar target) { return register(target, new CMenuBar(target)); }
    public MenuPeer createMenu(Menu target) { return register(target, new CMenu(target)); }
    public MenuItemPeer createMenuItem(MenuItem target) { return register(target, new CMenuItem(target)); }
    public CheckboxMenuItemPeer createCheckboxMenuItem(CheckboxMenuItem target) { return register(target, new CCheckboxMenuItem(target)); }
// end peers

    public static Object targetToPeer(Object target) {
        return SunToolkit.targetToPeer(target);
    }

    public static void targetDisposedPeer(Object target, Object peer) {
        SunToolkit.targetDisposedPeer(target, peer);
    }

    /**
     * The app context of the target or, failing that, of its nearest parent that has one; null
     * when none has.
     */
    public static AppContext finalTargetToAppContext(Object target) {
        // Walks up the parent chain. A Component without its own context asks its parent, and a
        // non-Component target ends the walk after one lookup. Example: a Button in a Panel in a
        // Frame, where only the Frame has a context, yields the Frame's context on the third
        // lookup.
        while (target != null) {
            AppContext context = targetToAppContext(target);
            if (context != null) return context;
            target = (target instanceof Component) ? ((Component)target).getParent() : null;
        }
        return null;
    }

    /**
     * Posts the event to the app context of its source.
     */
    public static void postEvent(AWTEvent event) {
        AppContext context = finalTargetToAppContext(event.getSource());
        // When nothing in the chain has a context, the event goes to the context
        // AppContext.getAppContext gives for the calling thread.
        postEvent(context != null ? context : AppContext.getAppContext(), event);
    }

    /**
     * The peer argument plays no part; this overload routes exactly as postEvent(AWTEvent) does.
     */
    public static void postEvent(CComponent peer, AWTEvent event) {
        postEvent(event);
    }

    /**
     * Whether the user lets the keyboard move focus to every control (a desktop setting).
     */
    public static native boolean allowKeyboardNavigation();

    public static String getSystemProperty(String key, String defaultValue) {
        // Reads the property inside doPrivileged, so the read depends on this class's permissions
        // rather than on those of every caller on the stack; a missing key yields defaultValue.
        return AccessController.doPrivileged(new GetPropertyAction(key, defaultValue));
    }

    /**
     * Trace output for asserts: prints the line and lets the assert pass.
     */
    static boolean stdio(String line) {
        System.out.println(line);
        return true;
    }

    static void notImplemented() {
        // Element 1 of a fresh stack trace is the method that called notImplemented, so the
        // message names that caller's class, method and line.
        System.err.println("CToolkit: not implemented: " + new Throwable().getStackTrace()[1]);
    }

// begin Toolkit
    public void beep() {
        SimpleSystemAPI.beep();
    }

    public int getScreenResolution() throws HeadlessException {
        // Casts the default screen device to CGraphicsDevice, so this relies on the local graphics
        // environment handing out Cocoa devices.
        return ((CGraphicsDevice)GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()).getScreenResolution();
    }

    public synchronized Clipboard getSystemClipboard() {
        // The permission check runs on every call, before the instance is created or returned.
        // Because the method is synchronized, two first callers cannot each create a CClipboard.
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(new AWTPermission("accessClipboard"));
        }
        if (sClipboard == null) {
            sClipboard = new CClipboard();
        }
        return sClipboard;
    }

    /**
     * Drawing reaches Cocoa when each surface flushes, so there is nothing more to push.
     */
    public void sync() {
    }

    /**
     * Returns null for every frame, title and property set, so callers must handle a missing print
     * job.
     */
    public PrintJob getPrintJob(Frame frame, String jobtitle, Properties props) {
        return null;
    }

    public Map<java.awt.font.TextAttribute, ?> mapInputMethodHighlight(InputMethodHighlight highlight) {
        return null;
    }

    public InputMethodDescriptor getInputMethodAdapterDescriptor() {
        return null;
    }

    public DataTransferer getDataTransferer() {
        return CDataTransferer.getInstance();
    }

    public KeyboardFocusManagerPeer getKeyboardFocusManagerPeer() {
        // Every caller gets the same focus peer, so focus state stored through one caller is seen
        // by all.
        return CKeyboardFocusManagerPeer.sInstance;
    }

    public FramePeer createLightweightFrame(LightweightFrame target) {
        // Throws rather than returning null, so a request for a lightweight frame surfaces as a
        // HeadlessException.
        throw new HeadlessException("No lightweight frames on Cocoa");
    }

    public TrayIconPeer createTrayIcon(TrayIcon target) {
        throw new HeadlessException("No system tray on Cocoa");
    }

    public SystemTrayPeer createSystemTray(SystemTray target) {
        throw new HeadlessException("No system tray on Cocoa");
    }

    /**
     * Only NORMAL and ICONIFIED are accepted; MAXIMIZED_BOTH, for example, returns false.
     */
    public boolean isFrameStateSupported(int state) { return state == Frame.NORMAL || state == Frame.ICONIFIED; }
    public boolean isTraySupported() { return false; }
    public boolean isDesktopSupported() { return false; }
    public boolean isTaskbarSupported() { return false; }
    /**
     * Returns false at once without waiting on any native queue, whatever the timeout.
     */
    protected boolean syncNativeQueue(long timeout) { return false; }
    /**
     * Grab and ungrab requests are accepted and have no effect.
     */
    public void grab(Window w) { }
    public void ungrab(Window w) { }
// end Toolkit

    /**
     * Focus as AWT sees it: the focused window and owner are kept on the Java side.
     */
    static class CKeyboardFocusManagerPeer extends KeyboardFocusManagerPeerImpl {
        /**
         * Created when the class initialises; getKeyboardFocusManagerPeer hands out this one
         * object.
         */
        static final CKeyboardFocusManagerPeer sInstance = new CKeyboardFocusManagerPeer();
        /**
         * Both fields start null and hold whatever the last setter stored; nothing here checks
         * that the owner lies inside the focused window.
         */
        private Window fFocusedWindow;
        private Component fFocusOwner;

        public void setCurrentFocusedWindow(Window win) { fFocusedWindow = win; }
        public Window getCurrentFocusedWindow() { return fFocusedWindow; }
        public void setCurrentFocusOwner(Component comp) { fFocusOwner = comp; }
        public Component getCurrentFocusOwner() { return fFocusOwner; }
    }
}
