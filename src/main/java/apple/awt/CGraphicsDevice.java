/*
 * Represents one screen by its index: it lazily builds a single cached configuration and, when the
 * display changes, drops that cache and notifies registered listeners. Full-screen switching
 * records the window through the superclass and, unless RuntimeOptions.FakeFullScreen is set,
 * calls native enter or exit and keeps the inFullScreenMode flag in step. That flag decides which
 * native list of display modes is returned. A new display mode is checked and applied natively
 * before being passed on with the full-screen window's peer.
 */
package apple.awt;

import java.awt.AWTPermission;
import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.Window;

import sun.awt.DisplayChangedListener;
import sun.awt.SunDisplayChanger;

public class CGraphicsDevice extends GraphicsDevice implements DisplayChangedListener {
    private SunDisplayChanger topLevels = new SunDisplayChanger();
    /**
     * Created on first use by setFullScreenWindow, and only while a security manager is installed;
     * it is shared by every device.
     */
    private static AWTPermission fullScreenExclusivePermission;
	GraphicsConfiguration[] configs;
    int screenIndex;
    boolean inFullScreenMode;
    int displayID;
    int fadeToken;

	public CGraphicsDevice( int screenIndex ) {
        this.screenIndex = screenIndex;
	}
	
	@Override
	public int getType() {
		return GraphicsDevice.TYPE_RASTER_SCREEN;
	}

	@Override
	public String getIDstring() {
		return ((CGraphicsConfig)getDefaultConfiguration()).getIDString();
	}

	@Override
	public GraphicsConfiguration[] getConfigurations() {
		// Reading the field once into a local means a concurrent displayChanged, which nulls the
		// field, cannot make this method return null.
		GraphicsConfiguration[] c = configs;

		if( c == null ) {
			c = new GraphicsConfiguration[1];
			

			c[0] = new CGraphicsConfig( this );
			configs = c;
		}
		
		return c;
	}

	@Override
	public GraphicsConfiguration getDefaultConfiguration() {
		// Index 0 always exists, because getConfigurations builds exactly one entry.
		return getConfigurations()[0];
	}
    public int getScreen() {
        return screenIndex;
    }
    
    public void displayChanged() {
        // With the cache cleared, the next getConfigurations call builds a fresh CGraphicsConfig
        // for the changed display.
        configs = null;
        topLevels.notifyListeners();
    }

    public void paletteChanged() {
    }
 
    public void addDisplayChangedListener(DisplayChangedListener dcl) {
        topLevels.add(dcl);
    }
    
    public void removeDisplayChangedListener(DisplayChangedListener dcl) {
        topLevels.remove(dcl);
    }    

    public boolean isOffscreenAccelerationEnabled() {
        return true;
    }
    
    public boolean isDisplayChangeSupported() {
        return true;
    }
    
    public boolean isFullScreenSupported() {
        return true;
    }
    
    public void setFullScreenWindow(Window w) {
    	SecurityManager securitymanager = System.getSecurityManager();
    	
    	if (securitymanager != null) {
    		if (fullScreenExclusivePermission == null)
    		    fullScreenExclusivePermission = new AWTPermission("fullScreenExclusive");
    		securitymanager.checkPermission(fullScreenExclusivePermission);
    	}
    	
    	// Enters full screen only when a window is given and none is full screen yet. If a window
    	// is already full screen, any call, even one with a new window, hands w to super and exits
    	// native full screen. With no full-screen window and a null w, nothing happens.
    	if (w != null && getFullScreenWindow() == null) {
            super.setFullScreenWindow(w);
    		
    		// When FakeFullScreen is set, the window is still recorded, but native mode and
    		// inFullScreenMode are left as they were.
    		if(!RuntimeOptions.FakeFullScreen){
    			enterFullScreen();
    			inFullScreenMode = true;
    		}
    	} else if (getFullScreenWindow() != null) { 
            super.setFullScreenWindow(w);
    		
    		if(!RuntimeOptions.FakeFullScreen) {
    			exitFullScreen();
    			inFullScreenMode = false;
    		}
    	}
    }

    public void setDisplayMode(DisplayMode mode) {
        // Null never reaches native code, and eight-bit modes are refused only while a window is
        // full screen, both before the mode is applied natively.
        if( (mode == null) || ((mode.getBitDepth() == 8) && (getFullScreenWindow() != null)) || !_setDisplayMode(mode) )
			throw new IllegalArgumentException("Invalid display mode");

        // This runs only after _setDisplayMode has succeeded.
        Window fullScreenWindow = getFullScreenWindow();
        if (fullScreenWindow != null) {
            CComponent component = (CComponent) CToolkit.targetToPeer(fullScreenWindow);
            _configDisplayMode( screenIndex, component, mode.getWidth(), mode.getHeight(), mode.getBitDepth(), mode.getRefreshRate() );
        }
    }
    
    private native boolean _setDisplayMode(DisplayMode dm);

    public boolean isFullScreen() {
        return inFullScreenMode;
    }
    
    public native DisplayMode getDisplayMode();
    
    public DisplayMode[] getDisplayModes() {
        // The inFullScreenMode flag, not the recorded window, picks the list, so fake full screen
        // gets the windowed list.
        return getDisplayModes(this.isFullScreen());
    }
    
    private native DisplayMode[] getDisplayModes(boolean inFullScreen);

    private void _configDisplayMode( int screenIndex, CComponent component, int width, int height, int bitDepth, int refreshRate ) {
    }
    
    public native void enterFullScreen();
    public native void exitFullScreen();
    
    /**
     * @return Cocoa NSScreen* of this screen as a long
     */
    native long getNSScreen();
    native int getScreenResolution();
    
    native Insets getScreenInsets();
    
    /**
     * Finds the screen based on the CWindowRef cwptr
     * @param cwptr 
     * @return index of the screen
     */
    static native int getScreenIndexForCWindow(long cwptr);
}
