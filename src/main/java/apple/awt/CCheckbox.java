/*
 * Checkbox peer built on the button peer. initPeer creates a native checkbox with its label and
 * initial state, and joins it to the target's CheckboxGroup when there is one. Setters forward to
 * native code through fModelPtr. When the user toggles the box, native code calls handleAction,
 * which updates the AWT Checkbox and posts ITEM_STATE_CHANGED.
 */
package apple.awt;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.peer.CheckboxPeer;

public class CCheckbox extends CButton implements CheckboxPeer {
	public CCheckbox(Component target) {super(target);}
	public int initPeer(int cocoaParent) {
		Rectangle r = fTarget.getBounds();
		int peer16NSButton = createNativeCheckbox(cocoaParent, r.x, r.y, r.width, r.height,
				fTarget.isEnabled(), fTarget.isVisible(), fTarget.getFont(),
				fTarget.getBackground(), fTarget.isBackgroundSet(),
				fTarget.getForeground(), fTarget.isForegroundSet(),
				fTarget.getCursor(), ((Checkbox)fTarget).getLabel(), ((Checkbox)fTarget).getState());
		CheckboxGroup cbg =((Checkbox)fTarget).getCheckboxGroup(); 
		// A null group means a standalone checkbox. The group call uses the fresh pointer because
		// fModelPtr is not set in this method.
		if( cbg != null) {
			_setCheckboxGroup(peer16NSButton, cbg);
		}
		return peer16NSButton;
	}
	protected native int createNativeCheckbox(int parent, int x, int y, int w, int h,
			boolean enabled, boolean visible, Font font, 
			Color bg, boolean isBGset,
			Color fg, boolean isFGset,
			Cursor cursor, String label, boolean isState);
// begin CheckBoxPeer
	public void setState(boolean state) { _setState(fModelPtr, state); }
	private native void _setState(int modelPtr, boolean state);
	public void setCheckboxGroup(CheckboxGroup cbg) { _setCheckboxGroup(fModelPtr, cbg); }
	private native void _setCheckboxGroup(int modelPtr, CheckboxGroup cbg);
	public void setLabel(String label) { _setLabel(fModelPtr, label); }
	private native void _setLabel(int modelPtr, String label);
// end CheckBoxPeer
	public boolean handlesWheelScrolling() { return false; }
	public boolean isFocusable() { return CToolkit.allowKeyboardNavigation(); }
// begin methods called by ObjectC through JNI
	private void handleAction(boolean isState) {
		((Checkbox)fTarget).setState(isState);
		// The AWT state is set before posting, so listeners calling getState see the new value.
		// For example, isState true gives SELECTED and false gives DESELECTED, with the label as
		// the item.
		CToolkit.postEvent(new ItemEvent(((Checkbox)fTarget), ItemEvent.ITEM_STATE_CHANGED, 
				((Checkbox)fTarget).getLabel(), isState ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}
}
