/*
 * Acts as the native window peer for both Frame and Dialog targets, building on CWindow. It picks
 * a style mask from decoration, resizability and the brushed-metal option, then supplies the title
 * and background to the base class. It also forwards the first icon image and the menu bar's model
 * pointer to native methods along with this window's model pointer.
 */
package apple.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuBar;
import java.awt.peer.FramePeer;

public class CFrame extends CWindow implements FramePeer
{
	private static final int kMinFrameWidth			= 128;
	private static final int kMinFrameHeight		= 32;
	
	/**
	 * Returned for every frame, whatever the target asks for.
	 */
	private static final Dimension kMinFrameSize	= new Dimension(kMinFrameWidth, kMinFrameHeight);
	
	//––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––– PEER METHODS
	
	public CFrame(Component target)								{ super(target);				}
	public int initPeer(int nsView)								{ return super.initPeer(nsView);}
	public void syncTo (Component source)						{ super.syncTo(source);			}
	public void syncFrom (Component source)						{ super.syncFrom(source);		}
	
	//––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––– UTILITY
	
	// based on CWindow
	protected int getType()										
	{ 
		// Any target that is not a Frame is cast to Dialog, so the target must be one of the two.
		if (this.fTarget instanceof Frame)
			return getTypeForFrame();
		else
			return getTypeForDialog();
	}
		
	protected Color getBackgroundColor()
	{
		// With the brushed-metal option the background is fully transparent, alpha 0, so the
		// textured native background shows through.
		if (RuntimeOptions.UseBrushMetalLook)
			return new Color(0,0,0,0); // clear
		else
			return super.getBackgroundColor();
	}
	
	// window style bits: 0 plain, 7 decorated, 8 grow box, 0x100 brushed metal
	private int getTypeForFrame()
	{
		Frame t = (Frame)fTarget;
		int type = 0;
		
		// Since type starts at 0, an undecorated frame gets only the borderless mask, apart from
		// the textured bit added below.
		if (t.isUndecorated())
		{
			type |= kNSBorderlessWindowMask;
		}
		else
		{
			type = kNSTitledWindowMask | kNSClosableWindowMask | kNSMiniaturizableWindowMask;
			if (t.isResizable())
				type |= kNSResizableWindowMask;
		}
		
		// The textured bit is added to both decorated and undecorated frames. Dialogs never
		// receive it.
		if (RuntimeOptions.UseBrushMetalLook)
			type |= kNSTexturedBackgroundWindowMask;
			
		return type;
	}
	
	private int getTypeForDialog()
	{
		Dialog t = (Dialog)fTarget;
		if (t.isUndecorated())
			return kNSBorderlessWindowMask;
		else
		{
			int type = kNSTitledWindowMask | kNSClosableWindowMask | kNSMiniaturizableWindowMask;
			
			if (t.isResizable())
			{
				type |= kNSResizableWindowMask;
			}
			return type;
		}
	}
	
	// based on CWindow
	protected String getTitle()									
	{
		if (fTarget instanceof Frame)
			return ((Frame)fTarget).getTitle();
		else
			return ((Dialog)fTarget).getTitle();
	}

	//-------------------------------------------------------------------------------- Dock icon
	
	public void updateIconImages()
	{
		java.util.List icons = ((java.awt.Window)fTarget).getIconImages();
		// Only the first icon in the list is used. An empty list passes null.
		setIconImage(icons.isEmpty() ? null : (Image)icons.get(0));
	}
	
	public void setIconImage(Image image)
	{
		CImage iconImage = new CImage(image);
		setIconImage(fModelPtr, iconImage.getNSImage());
	}
	
	//-------------------------------------------------------------------------------- Misc
	
	public Dimension getMinimumSize()
	{
		return kMinFrameSize;
	}
	
	//-------------------------------------------------------------------------------- MenuBar
	
	public void setMenuBar (MenuBar mb)
	{
		// When the menu bar is null or has no peer, 0 is sent as its model pointer.
		CMenuBar peer = (CMenuBar) CToolkit.targetToPeer(mb);
		int peerModelPtr = 0;
		
		if (peer != null) peerModelPtr = peer.fModelPtr;
		
		nativeSetMenuBar(fModelPtr,peerModelPtr);
	}
	
	private native void setIconImage (long modelPtr, long nsImage);
	
	public native void nativeSetMenuBar (int top, int mb);
}
