/*
 * Menu item peer that switches its native item to checkbox mode and copies the initial state on
 * construction. On a native toggle it sets the AWT item's state and posts ITEM_STATE_CHANGED with
 * its label.
 */
package apple.awt;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.peer.CheckboxMenuItemPeer;

public class CCheckboxMenuItem extends CMenuItem implements CheckboxMenuItemPeer {
	CCheckboxMenuItem(CheckboxMenuItem target) {
		super(target);
		// Checkbox mode is set on the native item before its state is applied.
		nativeSetIsCheckbox(fModelPtr);
		setState(target.getState());
	}
	public void setState(boolean b) {
		nativeSetState(fModelPtr, b);
	}
	native void nativeSetState(int cocoaModel, boolean b);
	native void nativeSetIsCheckbox(int cocoaModel);
	public void handleAction(boolean state) {
		CheckboxMenuItem target = (CheckboxMenuItem)fTarget;
		target.setState(state);
		CToolkit.postEvent(new ItemEvent(target, ItemEvent.ITEM_STATE_CHANGED,
				target.getLabel(), state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));					
	}
}
