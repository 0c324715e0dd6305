/*
 * Canvas peer built on the panel peer, which can wrap an inner native view passed in at
 * construction. When an inner view is present, size queries are answered by the AWT Canvas itself
 * instead of the panel peer.
 */
package apple.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.peer.CanvasPeer;

public class CCanvas extends CPanel implements CanvasPeer {
	int fInnerView = 0;
	public CCanvas(Canvas target, int innerView) {
		super(target);
		fInnerView = innerView;
		// A zero innerView means there is none and the attach call is skipped. Otherwise the view
		// is attached using fModelPtr during construction.
		if (fInnerView != 0) {
			setInnerView(fModelPtr, fInnerView);
		}
	}
	public int initPeer(int cocoaParent) {
		initContainer();
		Rectangle r = fTarget.getBounds();
		// Unlike the button peer, this stores the pointer in fModelPtr before creating the painter
		// on the view.
		fModelPtr = createNativePanel(cocoaParent, r.x, r.y, r.width, r.height,
				fTarget.isEnabled(), fTarget.isVisible(), fTarget.getFont(),
				fTarget.getBackground(), fTarget.isBackgroundSet(),
				fTarget.getForeground(), fTarget.isForegroundSet(), 
				fTarget.getCursor());
		fPeerPainterLOCKABLE = new PeerPaintEvent(this, getViewPtr());
		return fModelPtr;
	}
	
// begin CanvasPeer
	public Dimension getPreferredSize() {
		if (fInnerView != 0) {
			return fTarget.getPreferredSize();
		} else {
			return super.getPreferredSize();
		}
	}
	public Dimension getMinimumSize() {
		if (fInnerView != 0) {
			return fTarget.getMinimumSize();
		} else {
			return super.getMinimumSize();
		}
	}
// end CanvasPeer
}
