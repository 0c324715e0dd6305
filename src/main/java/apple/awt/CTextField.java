/*
 * Backs an AWT TextField with a native single-line field. initPeer stores the native handle in
 * fModelPtr, which every forwarding method passes to native code, and then schedules a relayout of
 * the parent. When the native field reports an action, handleAction posts an ActionEvent carrying
 * the current text. Minimum size equals preferred size for the given number of columns.
 */
package apple.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.peer.TextFieldPeer;

public class CTextField extends CTextComponent implements TextFieldPeer {

	public CTextField( Component wrapper ) {
		super( wrapper );
	}

	@Override
	public int initPeer( int parentModelPtr ) {
		Rectangle bounds = fTarget.getBounds();
		if (!fTarget.isBackgroundSet()) {
			fTarget.setBackground(SystemColor.text);
		}
		fModelPtr = createNativeTextField( parentModelPtr, bounds.x, bounds.y, bounds.width, bounds.height,
				fTarget.isEnabled(), fTarget.isVisible(), fTarget.getFont(), fTarget.getBackground(),
				fTarget.isBackgroundSet(), fTarget.getForeground(), fTarget.isForegroundSet(), fTarget.getCursor(),
				((TextField)fTarget).getText(), ((TextField)fTarget).isEditable(), ((TextField)fTarget).getEchoChar() );
		// Relayout the parent once the native field exists
		EventQueue.invokeLater( new Runnable() {
			@Override
			public void run() {
				fTarget.getParent().invalidate();
				fTarget.getParent().validate();
			}
		} );

		return fModelPtr;
	}

	private native int createNativeTextField( long parentModelPtr, int x, int y, int w, int h, boolean enabled,
			boolean visible, Font font, Color background, boolean bgSet, Color foreground, boolean fgSet, Cursor cursor,
			String text, boolean editable, char echo );

	@Override
	public void setEditable( boolean editable ) {
		_setEditable( fModelPtr, editable );
	}

	private native void _setEditable( long model, boolean editable );

	@Override
	public String getText() {
		return _getText( fModelPtr );
	}

	private native String _getText( long model );

	@Override
	public void setText( String text ) {
		_setText( fModelPtr, text );
	}

	private native void _setText( long model, String text );

	@Override
	public int getSelectionStart() {
		return _getSelectionStart( fModelPtr );
	}

	private native int _getSelectionStart( long model );

	@Override
	public int getSelectionEnd() {
		return _getSelectionEnd( fModelPtr );
	}

	private native int _getSelectionEnd( long model );

	@Override
	public void nSelect( int start, int end ) {
		_nSelect( fModelPtr, start, end );
	}

	private native void _nSelect( long model, int start, int end );

	@Override
	public void setEchoChar( char c ) {
		// Focus is sampled before the native echo change and requested again afterwards only if
		// the field held it; a field that lacked focus is left unfocused.
		boolean hadFocus = fTarget.hasFocus();
		_setEchoChar( fModelPtr, c );
		if (hadFocus) {
			fTarget.requestFocus();
		}
	}

	private native void _setEchoChar( long model, char c );

	public Dimension getPreferredSize( int columns ) {
		return _getPreferredSize( fModelPtr, columns );
	}

	private native Dimension _getPreferredSize( long model, int columns );

	//Callback

	private void handleAction() {
		CToolkit.postEvent( new ActionEvent( fTarget, ActionEvent.ACTION_PERFORMED, ((TextField)fTarget).getText() ) );
	}

	@Override
	public boolean handlesWheelScrolling() {
		return false;
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public Dimension getMinimumSize() {
		// With no argument, the minimum width is computed for 2 columns.
		return getMinimumSize( 2 );
	}

	@Override
	public Dimension getMinimumSize( int columns ) {
		return getPreferredSize( columns );
	}

	// replacement method (deprecation)

	public void setEchoCharacter( char c ) {
		setEchoChar( c );
	}

	public Dimension preferredSize( int columns ) {
		return getPreferredSize( columns );
	}

	public Dimension minimumSize( int columns ) {
		return getMinimumSize( columns );
	}

}
