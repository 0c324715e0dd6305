package apple.awt;

import java.awt.Font;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.peer.MenuItemPeer;

/**
 * Peer of a MenuItem: a native item added to the native menu of the item's parent.
 */
public class CMenuItem implements MenuItemPeer {
	MenuComponent fTarget;
	int fModelPtr;
	CMenuItem(MenuItem target) {
		fTarget = target;
		fModelPtr = initPeer(parentModel(target));
	}
	/**
	 * The native menu (or menu bar) of the target's parent; 0 when it has none yet.
	 */
	static int parentModel(MenuComponent target) {
		Object peer = CToolkit.targetToPeer(target.getParent());
		if (peer instanceof CMenuItem) return ((CMenuItem)peer).fModelPtr;
		if (peer instanceof CMenuBar) return ((CMenuBar)peer).fModelPtr;
		return 0;
	}
	int initPeer(int parentMenu) {
		MenuItem target = (MenuItem)fTarget;
		return createNativeMenuItem(parentMenu, target.getLabel(), target.isEnabled());
	}
	private native int createNativeMenuItem(int parentMenu, String label, boolean enabled);
	public void setLabel(String label) { _setLabel(fModelPtr, label); }
	native void _setLabel(int modelPtr, String label);
	public void setEnabled(boolean enabled) { _setEnabled(fModelPtr, enabled); }
	native void _setEnabled(int modelPtr, boolean enabled);
	public void setFont(Font font) { }
	public void dispose() {
		CToolkit.targetDisposedPeer(fTarget, this);
		int p = fModelPtr;
		fModelPtr = 0;
		_dispose(p);
	}
	native void _dispose(int modelPtr);
// begin methods called by ObjectC through JNI
	public void handleAction() {
		MenuItem target = (MenuItem)fTarget;
		CToolkit.postEvent(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, target.getActionCommand()));
	}
}
