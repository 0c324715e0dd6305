/*
 * Peer of a panel: initPeer first runs the container setup, then creates the native panel from the
 * target's bounds, enabled and visible state, font, colours and cursor. It keeps the returned
 * model pointer and builds the paint-event painter from the panel's view. Preferred and minimum
 * sizes are asked of the native panel, not taken from the target.
 */
package apple.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.peer.PanelPeer;

/**
 * Peer that backs a Panel with a native view that holds the views of its heavyweight children.
 */
public class CPanel extends ContainerModel implements PanelPeer {
	public CPanel(Component target) { super(target); }
	public int initPeer(int cocoaParent) {
		initContainer();
		Rectangle r = fTarget.getBounds();
		// The isBackgroundSet and isForegroundSet flags tell the native side whether each colour
		// was set on this panel or only inherited.
		fModelPtr = createNativePanel(cocoaParent, r.x, r.y, r.width, r.height,
				fTarget.isEnabled(), fTarget.isVisible(), fTarget.getFont(),
				fTarget.getBackground(), fTarget.isBackgroundSet(),
				fTarget.getForeground(), fTarget.isForegroundSet(),
				fTarget.getCursor());
		// The painter is built only after the native panel exists, from its view pointer.
		fPeerPainterLOCKABLE = new PeerPaintEvent(this, getViewPtr());
		return fModelPtr;
	}
	protected native int createNativePanel(int parent, int x, int y, int w, int h,
			boolean enabled, boolean visible, Font font, Color bg, boolean isBGset,
			Color fg, boolean isFGset, Cursor cursor);
	native void setInnerView(int modelPtr, int innerView);
	/**
	 * The configuration passed in is returned unchanged.
	 */
	public java.awt.GraphicsConfiguration getAppropriateGraphicsConfiguration(java.awt.GraphicsConfiguration gc) { return gc; }
	public PeerPaintEvent getPeerPainter() { return fPeerPainterLOCKABLE; }
	public boolean handlesWheelScrolling() { return false; }
	public boolean isFocusable() { return true; }
	/**
	 * Both sizes come from the native panel through the stored model pointer.
	 */
	public Dimension getPreferredSize() { return _getPreferredSize(fModelPtr); }
	private native Dimension _getPreferredSize(int modelPtr);
	public Dimension getMinimumSize() { return _getMinimumSize(fModelPtr); }
	private native Dimension _getMinimumSize(int modelPtr);
}
