/*
 * Window peer for applets. initPeer builds the native window under a parent view pointer, passing
 * the target's enabled, visible, font, colour, cursor, type and title state, and then creates the
 * peer painter on the window's view. The view pointer is fetched from native code on first use and
 * cached. Location queries go through native calls on the stored window pointer. appletLoaded
 * detects an applet context from the class name of the installed security manager.
 */
package apple.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;

public class CAppletWindow extends CWindow {
	// when an applet loads the SecurityManager used is sun.plugin.security.ActivatorSecurityManager
	static boolean appletLoaded() {
		// Returns false when no security manager is installed. Otherwise it compares the exact
		// class name, so a subclass of that manager does not count.
		boolean rval = false;
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			Class smClz = sm.getClass();
			rval = smClz.getName().equals("sun.plugin.security.ActivatorSecurityManager");
		}
		return rval;
	}
	
	public CAppletWindow(Component target) {
		super(target);
	}
	
	public int initPeer(int parentPtr) {
		initContainer();

		CGraphicsDevice gd = (CGraphicsDevice)getGraphicsConfiguration().getDevice();
		// Minimum and maximum sizes are passed as zeros and closeable as false. The returned
		// pointer must be in fNSWindow before getViewPtr runs on the next line.
		fNSWindow = createNativeAppletWindow(fTarget, parentPtr, 
				fTarget.isEnabled(), 
				fTarget.isVisible(), 
				fTarget.getFont(), 
				fTarget.getBackground(), 
				fTarget.isBackgroundSet(),
				fTarget.getForeground(), 
				fTarget.isForegroundSet(), 
				fTarget.getCursor(), 
				getType(), 
				getTitle(), 
				0, 0, 0, 
				gd.getNSScreen(),
				false 
				);
		// getViewPtr reads fNSWindow, so this line must follow the assignment above.
		fPeerPainterLOCKABLE = new PeerPaintEvent(this, getViewPtr());
		return fNSWindow;
	}
	protected native int createNativeAppletWindow(Component target,
			int parentView, 
			boolean enabled, boolean visible, 
			Font font, 
			Color bg, boolean isBGset, 
			Color fg, boolean isFGset, 
			Cursor cursor, 
			int windowType, 
			String title, 
			int minWidth, int minHeight, 
			int maxWidth, 
			long screenPtr, 
			boolean closeable);
	public void setVisible(boolean visible) {
		_setVisible(fNSWindow, fTarget.isEnabled(), visible);
	}
	private native void _setVisible(int nsWindowPtr, boolean enabled, boolean visible);
	public long getViewPtr() {
		// A value of zero or below means the view has not been fetched yet; after the first native
		// lookup the cached pointer is reused.
		if (fNSView <= 0) {
			fNSView = _getViewPtr(fNSWindow);
		}
		return fNSView;
	}
	private native int _getViewPtr(int nsWindowPtr);
	public boolean canSyncPaint() {
		return true;
	}
	
	public Point getLocationInWindow() {
		int el[] = new int[2];
		// The native call fills el with the x coordinate at index 0 and y at index 1.
		_getLocationInWindow(fNSWindow, el);
		return new Point(el[0], el[1]);
	}
	public Point getLocationOnScreen() {
		// updateLocationOnScreen runs before the fLocationOnScreen field is read, so the returned
		// Point reflects that call.
		updateLocationOnScreen();
		return fLocationOnScreen;
	}
	private native void _getLocationInWindow(int nsWindow, int[] el);
}
