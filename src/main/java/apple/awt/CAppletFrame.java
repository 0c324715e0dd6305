/*
 * Frame peer for an applet frame embedded in a host view. It creates its native window inside the
 * Cocoa parent view supplied by the target and reports a fixed minimum size. Icon and menu bar
 * requests have no effect. Window creation and syncing are handled by CAppletWindow.
 */
package apple.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuBar;
import java.awt.peer.FramePeer;

public class CAppletFrame extends CAppletWindow implements FramePeer {
	private static final int kMinFrameWidth = 128;
	private static final int kMinFrameHeight = 32;
	private static final Dimension kMinFrameSize = new Dimension(kMinFrameWidth, kMinFrameHeight);
	
	public CAppletFrame(Component target) {
		super(target);
	}
	
	public int initPeer(int parentPtr) {
		// The parentPtr argument is ignored and the parent comes from the target instead. The
		// target must be an EmbeddableAppletFrame, or the cast throws ClassCastException.
		return super.initPeer(((EmbeddableAppletFrame)fTarget).getCocoaParentView());
	}
	
	public void setIconImage(Image image) {
		// todo: Implement setIconImage()
	}
	
	// PEER
	public void setMenuBar(MenuBar mb) {
	}
	
	// NATIVE METHODS
	private native void nativeSetIconImageFromIntRasterData(int nsWindow, int[] rasterData, int width, int height);
	public native void nativeSetMenuBar(int nsWindow, int peer16NSMenuBar);
	
	// OVERRIDES OF SuperClass
	public Dimension getMinimumSize() {
		// Every call returns the same shared 128 by 32 Dimension, so a caller that modifies it
		// changes the minimum size reported for all frames.
		return kMinFrameSize;
	}
	
	public void syncTo(Component target) {
		super.syncTo(target);
	}
	
	public void syncFrom(Component target) {
		super.syncFrom(target);
	}
}
