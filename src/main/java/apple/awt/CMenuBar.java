package apple.awt;

import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.peer.MenuBarPeer;

/**
 * Peer of a MenuBar: a native menu bar that a frame shows; its menus attach themselves.
 */
public class CMenuBar implements MenuBarPeer {
	MenuBar fTarget;
	int fModelPtr;
	CMenuBar(MenuBar target) {
		fTarget = target;
		fModelPtr = createNativeMenuBar();
	}
	private native int createNativeMenuBar();
	/**
	 * The menu's own peer has already added it to this bar.
	 */
	public void addMenu(Menu m) { }
	public void addHelpMenu(Menu m) { }
	public void delMenu(int index) { _delMenu(fModelPtr, index); }
	private native void _delMenu(int modelPtr, int index);
	public void setFont(Font font) { }
	public void dispose() {
		CToolkit.targetDisposedPeer(fTarget, this);
		int p = fModelPtr;
		fModelPtr = 0;
		_dispose(p);
	}
	private native void _dispose(int modelPtr);
}
