package apple.awt;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.peer.MenuPeer;

/**
 * Peer of a Menu: a native menu whose items attach themselves when their peers are made.
 */
public class CMenu extends CMenuItem implements MenuPeer {
	CMenu(Menu target) {
		super(target);
	}
	int initPeer(int parentMenu) {
		Menu target = (Menu)fTarget;
		return createNativeMenu(parentMenu, target.getLabel(), target.isEnabled());
	}
	private native int createNativeMenu(int parentMenu, String label, boolean enabled);
	public void addSeparator() { _addSeparator(fModelPtr); }
	private native void _addSeparator(int modelPtr);
	/**
	 * The item's own peer has already added it to this menu.
	 */
	public void addItem(MenuItem item) { }
	public void delItem(int index) { _delItem(fModelPtr, index); }
	private native void _delItem(int modelPtr, int index);
}
