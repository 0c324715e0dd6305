/*
 * Connects an AWT Scrollbar to a native scrollbar control. initPeer reads bounds, colors, cursor
 * and the Scrollbar's range, value and increments from the wrapped component and hands them all to
 * one native constructor, whose integer result it returns. Later setters forward changes to native
 * code through fModelPtr. In the other direction, handleAdjustmentEvent pushes a new value into
 * the Scrollbar and posts an AdjustmentEvent.
 */
package apple.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.peer.ScrollbarPeer;

public class CScrollbar extends ComponentModel implements ScrollbarPeer {

	public CScrollbar( Component wrapper ) {
		super( wrapper );
	}

	@Override
	public int initPeer( int parentModelPtr ) {
		Rectangle bounds = fTarget.getBounds();
		return createNativeScrollbar( parentModelPtr, bounds.x, bounds.y, bounds.width, bounds.height,
				fTarget.isEnabled(), fTarget.isVisible(), fTarget.getBackground(), fTarget.isBackgroundSet(),
				fTarget.getForeground(), fTarget.isForegroundSet(), fTarget.getCursor(),
				((Scrollbar)fTarget).getOrientation() == Scrollbar.VERTICAL, ((Scrollbar)fTarget).getMinimum(),
				((Scrollbar)fTarget).getMaximum(), ((Scrollbar)fTarget).getValue(),
				((Scrollbar)fTarget).getVisibleAmount(), ((Scrollbar)fTarget).getUnitIncrement(),
				((Scrollbar)fTarget).getBlockIncrement() );
	}

	private native int createNativeScrollbar( int parentModelPtr, int x, int y, int w, int h, boolean enabled,
			boolean visible, Color background, boolean bgSet, Color foreground, boolean fgSet, Cursor cursor,
			boolean vert, int min, int max, int value, int visibleAmount, int increment, int pageIncrement );

	@Override
	public boolean handlesWheelScrolling() {
		return true;
	}

	@Override
	public boolean isFocusable() {
		return false;
	}

	@Override
	public Dimension getMinimumSize() {
		return _getMinimumSize( fModelPtr );
	}

	private native Dimension _getMinimumSize( int model );

	//ScrollbarPeer implementation

	@Override
	public void setValues( int value, int visible, int minimum, int maximum ) {
		_setValues( fModelPtr, value, visible, minimum, maximum );
	}

	private native void _setValues( int model, int value, int visible, int minimum, int maximum );

	@Override
	public void setLineIncrement( int increment ) {
		_setLineIncrement( fModelPtr, increment );
	}

	private native void _setLineIncrement( int model, int value );

	@Override
	public void setPageIncrement( int increment ) {
		_setPageIncrement( fModelPtr, increment );
	}

	private native void _setPageIncrement( int model, int value );

	//Callback

	private void handleAdjustmentEvent( int adjustmentType, int value ) {
		Scrollbar scroll = ((Scrollbar)fTarget);
		scroll.setValue( value );
		CToolkit.postEvent( new AdjustmentEvent( scroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, adjustmentType, value ) );
	}
}
