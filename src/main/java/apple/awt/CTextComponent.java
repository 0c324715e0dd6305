package apple.awt;

import java.awt.Component;
import java.awt.im.InputMethodRequests;
import java.awt.peer.TextComponentPeer;

/**
 * Base of the text peers: selection goes through nSelect, which each native text control has.
 */
public abstract class CTextComponent extends ComponentModel implements TextComponentPeer {
	public CTextComponent(Component target) { super(target); }
	public abstract void nSelect(int start, int end);
	public void select(int start, int end) { nSelect(start, end); }
	public void setCaretPosition(int pos) { nSelect(pos, pos); }
	public int getCaretPosition() { return getSelectionEnd(); }
	public InputMethodRequests getInputMethodRequests() { return null; }
}
