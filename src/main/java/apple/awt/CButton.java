/*
 * Button peer. initPeer creates a native button from the target's bounds, state and label and
 * returns its pointer. Later label changes and size queries go to native code through fModelPtr.
 * When the native button is clicked, native code calls handleAction, which posts an
 * ACTION_PERFORMED event carrying the button's action command.
 */
package apple.awt;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.peer.ButtonPeer;

public class CButton extends ComponentModel implements ButtonPeer {
	public CButton(Component target) { super(target); }
	public int initPeer(int cocoaParent) {
		Rectangle r = fTarget.getBounds();
		// The pointer is returned rather than stored here. The other methods read fModelPtr, not
		// this value.
		return createNativeButton(cocoaParent, r.x, r.y, r.width, r.height,
				fTarget.isEnabled(), fTarget.isVisible(), fTarget.getFont(),
				fTarget.getBackground(), fTarget.isBackgroundSet(),
				fTarget.getForeground(), fTarget.isForegroundSet(),
				fTarget.getCursor(), ((Button)fTarget).getLabel());
	}
	protected native int createNativeButton(int parent, int x, int y, int w, int h,
			boolean enabled, boolean visible, Font font, Color bg, boolean isBGset,
			Color fg, boolean isFGset, Cursor cursor, String label);
	public void setLabel(String str) {
		_setLabel(fModelPtr, str);
	}
	private native void _setLabel(int cocoaButton, String str);
	public boolean handlesWheelScrolling() { return false; }
	/**
	 * The button takes focus only when the toolkit allows keyboard navigation.
	 */
	public boolean isFocusable() { return CToolkit.allowKeyboardNavigation(); }
// begin ButtonPeer

	public Dimension getMinimumSize() { return _getMinimumSize(fModelPtr); }
	private native Dimension _getMinimumSize(int modelPtr);
	public Dimension getPreferredSize() { return _getPreferredSize(fModelPtr); }
	private native Dimension _getPreferredSize(int modelPtr);
	
// end ButtonPeer
// begin methods called by ObjectC through JNI
	private void handleAction() {
		// The action command is read from the AWT Button at click time. The event is posted
		// through the toolkit rather than sent to listeners inline.
		CToolkit.postEvent(new ActionEvent(fTarget, ActionEvent.ACTION_PERFORMED, ((Button)fTarget).getActionCommand()));
	}
}
