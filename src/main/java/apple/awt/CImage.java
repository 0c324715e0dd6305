package apple.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.security.AccessController;

import sun.awt.image.BufImgSurfaceData;
import sun.java2d.SunGraphics2D;
import sun.java2d.SurfaceData;
import sun.security.action.LoadLibraryAction;

/**
 * Wraps an NSImage pointer on which this object holds one retain; 0 means no image.
 */
public class CImage extends Image
{
	//NSImage
	private long								fNSImage = 0;
	/**
	 * Cached java2d converted image
	 */
	private BufferedImage						fConvertedBI = null;
	private SurfaceData							fSurfaceData = null;
	
	private long								fConvertedCGImageRef = 0;
	
    static {
        AccessController.doPrivileged
            (new LoadLibraryAction("awt"));
    }
	
	public CImage(long nsImage) {
		super();
		setNSImage(nsImage);
	}
	
	public CImage(Image image) {
		super();

		// A null image leaves the pointer at 0.
		if (image == null) {
			return;
		}
		
		BufferedImage bi = null;

		if (image instanceof BufferedImage)	{
			bi = (BufferedImage) image;
		} else {
			//Load the image
			Canvas canvas = new Canvas();
			MediaTracker mediatracker = new MediaTracker(canvas);
			mediatracker.addImage(image, 0);
			try {
				// Waits for loading so the width and height below are known.
				mediatracker.waitForAll();
			} catch (InterruptedException interruptedexception) {
				System.err.println("ImageTracker interrupted.");
				Thread.dumpStack();
				Thread.currentThread().interrupt();
				// On interrupt the object is left with no NSImage.
				return;
			}
			//Create a buffered image
			int width = image.getWidth(canvas);
			int height = image.getHeight(canvas);
			// Sizes not yet known (negative) are clamped to 1, because BufferedImage rejects sizes
			// of zero or less; e.g. -1 by -1 becomes 1 by 1.
			if (width < 1)
				width = 1;
			if (height < 1)
				height = 1;
			bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
			//Draw the image into the buffered image
			Graphics g = bi.getGraphics();
			try {
				g.drawImage(image, 0, 0, width, height, null);
			} finally {
				g.dispose();
			}
		}
		
    	//Set the NSImage
		setNSImage(bi);
	}
	
	public CImage(String name) {
		long lIcon = icon(name);
        setNSImage(lIcon);
		// setNSImage has taken its own retain, so the reference from icon is given back and only
		// this object's hold remains.
		SimpleSystemAPI.release(lIcon);
	}
	
	public CImage(int iconSelector) {
		long image = imageFromIconSelector(iconSelector);
		setNSImage(image);
		SimpleSystemAPI.release(image);
	}

	
	/**
	 * Set the image into this wrapper
	 * @param image	BufferedImage to set
	 */
	private void setNSImage(BufferedImage image) {
		long lImage = makeNSImage(image);
		setNSImage(lImage);
		SimpleSystemAPI.release(lImage);
	}
	
	/**
	 * Set the native NSImage pointer into this object
	 * @param lImage	NSImage native pointer
	 */
	private void setNSImage(long lImage)	{
		// The old image is released before the new one is stored, so a replaced pointer is not
		// held twice.
		SimpleSystemAPI.release(this.fNSImage);

		this.fNSImage = lImage;
		
		//Make sure we have a hold on this
		SimpleSystemAPI.retain(this.fNSImage);
	}
	
	/**
	 * Release the underlying references
	 */
	public void dispose() {
		SimpleSystemAPI.release(fNSImage);
		SimpleSystemAPI.release(fConvertedCGImageRef);
		fConvertedCGImageRef = 0;
		// Zeroing stops a later dispose, such as the one from finalize, from releasing the same
		// pointer again.
		fNSImage = 0;
	}
	
	/**
	 * Return the NSImage
	 * @return NSImage
	 */
	public long getNSImage() {
		return this.fNSImage;
	}

	@Override
	protected void finalize() {
		dispose();
	}
	
	private native int width(long pNSImage);
	private native int height(long pNSImage);
	private native void flip(long pNSImage);
	private native long	createCGImageRef(SurfaceData sd, int width, int height);
	private native long icon(String sfile);
	private native long imageFromIconSelector(int selector);
	/**
	 * Pixels go to and from the NSImage as non-premultiplied ARGB ints, row by row.
	 */
	private native long nativeCreateNSImageFromArray(int[] argb, int width, int height);
	private native void nativeCopyNSImageIntoArray(long pNSImage, int[] argb, int width, int height);
	
	
	
	//-----Implementation
	//Image overrides
	public int getWidth(ImageObserver observer)	{
		return width(fNSImage);
	}
	
	public int getHeight(ImageObserver observer) {
		return height(fNSImage);
	}
	
	/**
	 * Image producers are not supported for CImage
	 */
	public ImageProducer getSource() {
		throw new IllegalAccessError("getSource() not valid for CImage");
	}
	
	/**
	 * Disable {@link Graphics} as they aren't used
	 */
	@Override
	public Graphics getGraphics() {
		throw new IllegalAccessError("getGraphics() not valid for CImage");
	}
	
	/**
	 * We don't have any values so just return undefined
	 */
	public Object getProperty(String name, ImageObserver observer)	{
		return java.awt.Image.UndefinedProperty;
	}
	
	public void flush() {
		//Do nothing, not cached
	}
	
	//-----Conversion to/from java2d
	/**
	 * Convert a BufferedImage into an NSImage
	 * @param image
	 */
	private long makeNSImage(BufferedImage image)	{
		int width = image.getWidth();
		int height = image.getHeight();
		return nativeCreateNSImageFromArray(image.getRGB(0, 0, width, height, null, 0, width), width, height);
	}
	
	/**
	 * @return	boolean	If the image has been converted to a BufferedImage
	 */
	public boolean isConvertedToBI() {
		if (fConvertedBI != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Return the converted image
	 * @return	BufferedImage
	 */
	public Image getConvertedBI() {
		return fConvertedBI;
	}
	
	/**
	 * Convert this image to a java2d image
	 */
	public void convertToBI() {
		// Converted once; later calls keep the cached image.
		if (fConvertedBI != null)
			return;
		
		int width = width(fNSImage);
		int height = height(fNSImage);
		
		//Create a BufferedImage
		fConvertedBI = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		
		//Create a SunGraphics2D
		SunGraphics2D g = (SunGraphics2D) fConvertedBI.createGraphics();
		
		//Blit the NSImage into it
		flip(fNSImage);	//Flip to real coords
		int[] pixels = new int[width * height];
		nativeCopyNSImageIntoArray(fNSImage, pixels, width, height); //does the blit
		fConvertedBI.setRGB(0, 0, width, height, pixels, 0, width);
		flip(fNSImage);	//Flip back to unmolested real coords
		g.dispose();
	}
	
	public SurfaceData getConvertedSurfaceData()	{
		// Built once from the converted image, so convertToBI is expected to have run first.
		if (fSurfaceData == null)
			fSurfaceData = BufImgSurfaceData.createData(fConvertedBI);
		
		return fSurfaceData;
	}
	
	/**
	 * Return the converted image represented as a
	 * CGImageRef.
	 * @return	long * CGImageRef
	 */
	public long	getConvertedCGImageRef() {
		// Created once and cached, with 0 meaning not yet made; fConvertedBI is dereferenced, so
		// convertToBI must have run.
		if (fConvertedCGImageRef == 0) {
			//Convert to a CGImageRef
			int width = width(fNSImage);
			int height = height(fNSImage);
			
			//Create a SunGraphics2D
			SunGraphics2D g = (SunGraphics2D) fConvertedBI.createGraphics();
			
			fConvertedCGImageRef = createCGImageRef(g.surfaceData, width, height);
			
			// The graphics is only needed for its surface data while the native reference is
			// created.
			g.dispose();
		}
		
		
		
		return fConvertedCGImageRef;
	}
}
