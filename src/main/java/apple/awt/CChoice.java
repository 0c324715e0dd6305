/*
 * Choice peer. initPeer creates a native pop-up button, copies every item from the AWT Choice in
 * order and selects its current index. Item edits and selection are forwarded to native code
 * through fModelPtr, and addItem simply calls add. When the user picks an item, native code calls
 * handleListChanged, which selects that index in the AWT Choice and posts ITEM_STATE_CHANGED.
 */
package apple.awt;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.peer.ChoicePeer;

public class CChoice extends ComponentModel implements ChoicePeer {
	public CChoice(Component target) { super(target); }
	public int initPeer(int cocoaParent) {
		Rectangle r = fTarget.getBounds();
		int peer16NSPopUpButton = createNativeChoice(cocoaParent, r.x, r.y, r.width, r.height,
				fTarget.isEnabled(), fTarget.isVisible(), fTarget.getFont(),
				fTarget.getBackground(), fTarget.isBackgroundSet(),
				fTarget.getForeground(), fTarget.isForegroundSet(),
				fTarget.getCursor());
		Choice jChoice = (Choice)fTarget;
		int itemCount = jChoice.getItemCount();
		// Each item is added at its own index, so native order matches the AWT order. An empty
		// Choice adds nothing.
		for (int i = 0; i < itemCount; i++) {
			_add(peer16NSPopUpButton, jChoice.getItem(i), i);
		}
		// For an empty Choice getSelectedIndex returns -1, and that value is passed to native code
		// unchanged.
		_select(peer16NSPopUpButton, jChoice.getSelectedIndex());
		return peer16NSPopUpButton;
	}
	protected native int createNativeChoice(int parent, int x, int y, int w, int h,
			boolean enabled, boolean visible, Font font, 
			Color bg, boolean isBGset,
			Color fg, boolean isFGset,
			Cursor cursor);
	public Dimension getMinimumSize() { return _getMinimumSize(fModelPtr); }
	private native Dimension _getMinimumSize(int modelPtr);
	/**
	 * Unlike the button and checkbox peers, this peer reports that it handles wheel scrolling
	 * itself.
	 */
	public boolean handlesWheelScrolling() { return true; }
	public boolean isFocusable() { return CToolkit.allowKeyboardNavigation(); }
// begin ChoicePeer
	public void add(String item, int index) { _add(fModelPtr, item, index); }
	private native void _add(int modelPtr, String item, int index);
	public void remove(int index) { _remove(fModelPtr, index); }
	private native void _remove(int modelPtr, int index);
	public void removeAll() { _removeAll(fModelPtr); }
	private native void _removeAll(int modelPtr);
	public void select(int index) { _select(fModelPtr, index); }
	private native void _select(int modelPtr, int index);
	public void addItem(String item, int position) { add(item, position); }
// end ChoicePeer
// begin methods called by ObjectC through JNI
		private void handleListChanged(int cocoaSelectedIndex, boolean isShift) {
			((Choice)fTarget).select(cocoaSelectedIndex);
			// The AWT Choice is selected before the event is built. The item string is read at the
			// native index, and a picked item is always SELECTED, with or without Shift.
			CToolkit.postEvent(new ItemEvent(((Choice)fTarget), ItemEvent.ITEM_STATE_CHANGED, ((Choice)fTarget).getItem(cocoaSelectedIndex), ItemEvent.SELECTED));			
		}
}
