/*
 * Backs an AWT TextArea with a native text view. initPeer gathers the component's geometry,
 * colors, font, text, editability, scrollbar visibility and selection, and creates the native view
 * in one call. Each later query or edit is forwarded to a native method together with fModelPtr.
 * Failures from native edits surface as IllegalArgumentException, and size queries run while
 * holding the target component's lock. The deprecated-style methods at the end only delegate to
 * their current counterparts.
 */
package apple.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.peer.TextAreaPeer;

public class CTextArea extends CTextComponent implements TextAreaPeer {

	public CTextArea( Component wrapper ) {
		super( wrapper );
	}

	@Override
	public int initPeer( int parentModelPtr ) {
		Rectangle bounds = fTarget.getBounds();
		// An unset background is replaced with SystemColor.text before creation; since
		// Component.setBackground marks the background as set, isBackgroundSet() is then true when
		// it is passed as bgSet.
		if ( !fTarget.isBackgroundSet() ) {
			fTarget.setBackground( SystemColor.text );
		}
		return createNativeTextArea( parentModelPtr, bounds.x, bounds.y, bounds.width, bounds.height, fTarget.isEnabled(),
				fTarget.isVisible(), fTarget.getFont(), fTarget.getBackground(), fTarget.isBackgroundSet(), fTarget.getForeground(),
				fTarget.isForegroundSet(), fTarget.getCursor(), ((TextArea)fTarget).getText(), ((TextArea)fTarget).isEditable(),
				((TextArea)fTarget).getScrollbarVisibility(), ((TextArea)fTarget).getSelectionStart(), ((TextArea)fTarget).getSelectionEnd() );
	}

	private native int createNativeTextArea( int parentModelPtr, int x, int y, int w, int h, boolean enabled, boolean visible,
			Font font, Color background, boolean bgSet, Color foreground, boolean fgSet, Cursor cursor, String text,
			boolean editable, int visibility, int selStart, int selEnd );

	@Override
	public boolean handlesWheelScrolling() {
		return true;
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	//TextAreaPeer Implementation

	@Override
	public void setEditable( boolean canEdit ) {
		_setEditable( fModelPtr, canEdit );
	}

	private native void _setEditable( int model, boolean canEdit );

	@Override
	public String getText() {
		return _getText( fModelPtr );
	}

	private native String _getText( int model );

	@Override
	public void setText( String text ) {
		_setText( fModelPtr, text );
	}

	private native void _setText( int model, String text );

	@Override
	public int getSelectionStart() {
		return _getSelectionStart( fModelPtr );
	}

	private native int _getSelectionStart( int model );

	@Override
	public int getSelectionEnd() {
		return _getSelectionEnd( fModelPtr );
	}

	private native int _getSelectionEnd( int model );

	@Override
	public void nSelect( int start, int end ) {
		_select( fModelPtr, start, end );
	}

	private native void _select( int model, int start, int end );

	@Override
	public void setCaretPosition( int pos ) {
		_setCaretPosition( fModelPtr, pos );
	}

	private native void _setCaretPosition( int model, int pos );

	@Override
	public int getCaretPosition() {
		return _getCaretPosition( fModelPtr );
	}

	private native int _getCaretPosition( int model );

	/**
	 * Asks native code for the text index at point (x, y); no other method here calls it.
	 */
	public int getIndexAtPoint( int x, int y ) {
		return _getIndexAtPoint( fModelPtr, x, y );
	}

	private native int _getIndexAtPoint( int model, int x, int y );

	public Rectangle getCharacterBounds( int i ) {
		return  _getCharacterBounds( fModelPtr, i );
	}

	private native Rectangle _getCharacterBounds( int model, int i );

	/**
	 * Returns whatever the native side yields for the given filter value, which is passed through
	 * without any interpretation here.
	 */
	public long filterEvents( long filter ) {
		return _filterEvents( fModelPtr, filter );
	}

	private native long _filterEvents( int model, long filter );

	@Override
	public void insert( String text, int pos ) {
		// Any Throwable thrown by the native insert, including errors, is rethrown as
		// IllegalArgumentException with only its message; the original exception is not attached
		// as the cause.
		try {
			_insert( fModelPtr, text, pos );
		} catch ( Throwable e ) {
			throw new IllegalArgumentException( e.getMessage() );
		}
	}

	private native void _insert( int model, String text, int pos );

	@Override
	public void replaceRange( String text, int start, int end ) {
		// Uses the same conversion as insert: a native failure becomes an IllegalArgumentException
		// carrying only the message.
		try {
			_replaceRange( fModelPtr, text, start, end );
		} catch ( Throwable e ) {
			throw new IllegalArgumentException( e.getMessage() );
		}
	}

	private native void _replaceRange( int model, String text, int start, int end );

	@Override
	public Dimension getMinimumSize() {
		// The no-argument minimum size is the minimum for 2 rows and 1 column.
		return getMinimumSize( 2,1 );
	}

	@Override
	public Dimension getPreferredSize( int rows, int columns ) {
		// The native size query runs while holding the TextArea's monitor, so it cannot interleave
		// with other code synchronized on the same component.
		synchronized( fTarget ) {
			return _getPreferredSize( fModelPtr, rows, columns );
		}
	}

	private native Dimension _getPreferredSize( int model, int rows, int columns );

	@Override
	public Dimension getMinimumSize( int rows, int columns ) {
		synchronized( fTarget ) {
			return _getMinimumSize( fModelPtr, rows, columns );
		}
	}

	private native Dimension _getMinimumSize( int model, int rows, int columns );

	//Deprecated implementation

	public void insertText( String text, int pos ) {
		insert( text, pos );
	}

	public void replaceText( String text, int start, int end ) {
		replaceRange( text, start, end );
	}

	public Dimension preferredSize( int rows, int columns ) {
		return getPreferredSize( rows, columns );
	}

	public Dimension minimumSize( int rows, int columns ) {
		return getMinimumSize( rows, columns );
	}
}
