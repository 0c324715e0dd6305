package apple.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.security.AccessController;

import sun.awt.DisplayChangedListener;
import sun.awt.FontProperties;
import sun.awt.SunDisplayChanger;
import sun.awt.font.NativeFontWrapper;
import sun.awt.image.BufImgSurfaceData;
import sun.java2d.SunGraphics2D;
import sun.java2d.SunGraphicsEnvironment;
import sun.java2d.SurfaceData;
import sun.security.action.LoadLibraryAction;

/**
 * Screens are made as CGraphicsDevice, and display changes are fanned out to each device and then
 * to the environment's own listeners.
 */
public class CGraphicsEnvironment extends SunGraphicsEnvironment
	implements DisplayChangedListener
{		
	SunDisplayChanger displayChanger = new SunDisplayChanger();
	
    static {
        // Loads the awt library with privileges before any native method such as getNumScreens can
        // run.
        AccessController.doPrivileged
            (new LoadLibraryAction("awt"));
    }


	/**
	 * Returns the number of GraphicsDevices available in this GraphicsEnvironment.
	 * 
	 * @return the number of GraphicsDevices.
	 */
	protected native int getNumScreens();
	
	/**
	 * Returns the default GraphicsDevice.
	 * 
	 * @return The default GraphicDevice.
	 */
	public synchronized GraphicsDevice getDefaultScreenDevice() {
		// The first device is the default, so at least one screen is assumed.
		return (getScreenDevices()[0]);
	}
	
	/**
	 * This is a callback method used by the Mac OS X implementation
	 * to notify SunGraphicsEnvironment of a display change.
	 */
	@Override
	public void displayChanged() {
	    // Returns the existing array, so devices survive a change and only drop their cached
	    // configurations.
	    GraphicsDevice newDevices[] = resetDisplays();

	    for(int i=0; i<newDevices.length; i++) {
	        if(newDevices[i] instanceof CGraphicsDevice) {
	        	((CGraphicsDevice)newDevices[i]).displayChanged();
	        }
	    }

	    // Notified after the devices, so environment listeners see the new configurations.
	    displayChanger.notifyListeners();
	}
	
	/**
	 * This is a callback method used by the Mac OS X implementation
	 * to notify SunGraphicsEnvironment of a palette change.
	 */
	@Override
	public void paletteChanged() {
	    displayChanger.notifyPaletteChanged();
	}

	public synchronized GraphicsDevice[] resetDisplays() {
		return screens;
	}

	@Override
	public void addDisplayChangedListener(DisplayChangedListener listener) {
	    displayChanger.add(listener);
	}

	@Override
	public void removeDisplayChangedListener(DisplayChangedListener listener) {
	    displayChanger.remove(listener);
	}

	protected String getPlatformFontPath(boolean noType) {
		return NativeFontWrapper.getFontPath(noType);
	}

	public boolean isDisplayLocal() {
		return true;
	}

	@Override
	protected GraphicsDevice makeScreenDevice(int screennum) {
		return new CGraphicsDevice(screennum);
	}
    
    public PrinterJob getPrinterJob() {
		SecurityManager sm = System.getSecurityManager();
	    if (sm != null) {
	        // Print-job access is checked before any job is created.
	        sm.checkPrintJobAccess();
	    }
	    return new CPrinterJob();
    }
    
    public String mapFamilyName(String family_name, int style) {
    	// The style argument never changes the result.
    	return family_name;
    }
    
    public String mapFontName(String font_name, int style) {
    	return font_name;
    }


	Font sDefaultFont;

    private SunDisplayChanger topLevels = new SunDisplayChanger();

	public FontProperties getFontProperties() {
		Thread.dumpStack();
        return null;
	}
	
	protected FontProperties createFontProperties() {
		return new CFontProperties();
	}
	
	/**
	 * Create a Graphics2D instance for rendering on a BufferedImage.
	 * 
	 * @return The Graphics2D instance.
	 */
	public Graphics2D createGraphics(BufferedImage image) {
		// Rejected here rather than inside createData.
		if (image == null) throw new NullPointerException("BufferedImage cannot be null");
		SurfaceData sd = BufImgSurfaceData.createData(image);
		
		//FIXME Not thread-safe
		if( sDefaultFont == null )
			sDefaultFont = new Font("Lucida Grande", Font.PLAIN, 13);
		
		// Black foreground on a white background.
		return new SunGraphics2D(sd, Color.black, Color.white, sDefaultFont);
	}
}
