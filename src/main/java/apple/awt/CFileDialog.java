/*
 * Shows a native file chooser for an AWT FileDialog on its own thread and copies the chosen path
 * back into that dialog. Showing it starts a thread whose run method reads the dialog's mode,
 * title, directory, file and filter presence, together with three system properties. It then
 * blocks in the native call and splits the returned path into directory and file on the target. It
 * disposes the target when done. Most other peer methods are stubs that do nothing or return
 * neutral values, so the target's own fields are the only state passed to the native side.
 */
package apple.awt;

import java.awt.AWTEvent;
import java.awt.BufferCapabilities;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.PaintEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.VolatileImage;
import java.awt.peer.FileDialogPeer;
import java.io.File;
import java.io.FilenameFilter;

public class CFileDialog implements FileDialogPeer, Runnable
{
	/**
	 * The FileDialog this peer serves, set once at construction and read from the worker thread
	 * started by setVisible.
	 */
	FileDialog fFileDialog;
	
	//––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––– INIT
	
	CFileDialog(FileDialog target)
	{
		fFileDialog = target;
	}
	
	//—————————————————————————————————————————————————————————————————————————————————— show
	
	public void setVisible(boolean b)
	{
		// Each call with true starts a separate thread and dialog run. False does nothing, so
		// hiding never closes a dialog that is already open.
		if (b) new Thread(this).start();
	}
	
	/**
	 * Runs on the thread from setVisible and blocks in the native call until the user finishes.
	 * Its result reaches the caller only through the target's directory and file fields.
	 */
	public void run()
	{
		try
		{
			// Package behavior stays on unless either property below is the exact string "true".
			// Values such as "TRUE" or "yes" leave it on.
			boolean tUseOldPackageBehavior = true;
			
			int tMode = fFileDialog.getMode();
			
			if (CToolkit.getSystemProperty ("apple.awt.use-file-dialog-packages", "false").equals("true"))
				tUseOldPackageBehavior = false;
			
			// The older property name still works but prints a warning to standard error every
			// time a dialog is shown.
			if (CToolkit.getSystemProperty ("com.apple.macos.use-file-dialog-packages", "false").equals("true"))
			{
				System.err.println ("com.apple.macos.use-file-dialog-packages is deprecated. Switch to apple.awt.use-file-dialog-packages instead.");
				tUseOldPackageBehavior = false;
			}
			
			String tFileDialogForDirectories = CToolkit.getSystemProperty ("apple.awt.fileDialogForDirectories","false");
			// Only LOAD dialogs switch to directory mode. SAVE dialogs ignore this property.
			if (tFileDialogForDirectories.equals("true") && tMode == FileDialog.LOAD)
			{
				tMode = 3; // directory chooser mode of the native dialog
			}
			
			// Only whether a filter exists is passed, not the filter itself. The target's current
			// directory and file serve as the dialog's starting values.
			String tResult = nativeRunFileDialog(fFileDialog.getTitle(),
												tMode,
												tUseOldPackageBehavior,
												fFileDialog.getFilenameFilter() != null,
												fFileDialog.getDirectory(),
												fFileDialog.getFile());
			
			File tFile = null;
			// A null result is treated as no selection. The target's file is then cleared and its
			// directory is left as it was.
			if (tResult != null)
				tFile = new File (tResult);
				
			if (tFile != null)
			{
				// The chosen path is split into a directory with a trailing separator and a file
				// name. For "/Users/a/b.txt" this gives "/Users/a/" and "b.txt". A parent of "/"
				// already ends with the separator, so it is not doubled. The root itself, which has no
				// parent, gives "/" and no file.
				String fullPath = (tFile.getParent() != null) ? tFile.getParent() : tFile.getPath();
				if (!fullPath.endsWith(File.separator))
					fullPath = fullPath + File.separator;
					
				fFileDialog.setDirectory(fullPath);
				fFileDialog.setFile(tFile.getName());
			}
			else
				fFileDialog.setFile(null);
		}
		finally
		{
			// Disposing in finally releases the target even if a property lookup or the native
			// call throws, so a waiting caller is not left with an undisposed dialog.
			fFileDialog.dispose();
		}
	}
	
	/**
	 * Returns the chosen full path, or null when nothing was chosen.
	 */
	private native String nativeRunFileDialog (String title, int mode, boolean useOldPackageBehavior, boolean hasFilter, String dir, String file);
	
	/**
	 * Returns true when the dialog has no filter or when the path is a directory, so directories
	 * are always offered. Otherwise the filter decides from the parent directory and the last
	 * name. For "/a/b.txt" that is accept(File("/a"), "b.txt").
	 */
	private boolean queryFilenameFilter (String fullPath)
	{
		boolean wantFile = true;
		FilenameFilter tFilter = fFileDialog.getFilenameFilter();
		
		if (tFilter != null)
		{
			File f = new File (fullPath);
			if (!f.isDirectory())
			{
				wantFile = tFilter.accept(new File(f.getParent()), f.getName());
			}
		}
		return wantFile;
	}
	
	//———————————————————————————————————————————————————————————————————————————— Mandatory methods
	
	public void toFront ()                                                   { setVisible(true);     }
	/**
	 * Target-side setters are ignored here because run reads the title, directory, file and filter
	 * straight from the target when the dialog is shown.
	 */
	public void setFile (String f)                                           { /*nothing*/           }
	public void setTitle(String t)                                           { /*nothing*/           }
	public void setDirectory (String d)                                      { /*nothing*/           }
	public void setFilenameFilter (FilenameFilter f)                         { /*nothing*/           }
	public void setResizable (boolean b)                                     { /*nothing*/           }
	public void toBack ()                                                    { /*nothing*/           }
	public void beginValidate ()                                             { /*nothing*/           }
	public void endValidate ()                                               { /*nothing*/           }
	public void beginLayout ()                                               { /*nothing*/           }
	public void endLayout ()                                                 { /*nothing*/           }
	public boolean isPaintPending()                                          { return false;         }
	public Insets getInsets ()                                               { return new Insets(0,0,0,0); }
	public Insets insets ()                                                  { return getInsets();   }
	public boolean isObscured ( )                                            { return false;         }
	public boolean canDetermineObscurity ()                                  { return false;         }
	public void setEnabled (boolean b)                                       { /*nothing*/           }
	public void paint (Graphics g)                                           { /*nothing*/           }
	public void repaint (long tm, int x, int y, int width, int height)       { /*nothing*/           }
	public void print (Graphics g)                                           { /*nothing*/           }
	public void setBounds (int x, int y, int width, int height)              { /*nothing*/           }
	public void handleEvent (AWTEvent e)                                     { /*nothing*/           }
	public void coalescePaintEvent (PaintEvent e)                            { /*nothing*/           }
	public Point getLocationOnScreen ()                                      { return null;          }
	public Dimension getPreferredSize()                                      { return getMinimumSize(); }
	/**
	 * Preferred and minimum size both report the target's current size, since the native dialog
	 * sizes itself.
	 */
	public Dimension getMinimumSize()                                        { return fFileDialog.getSize(); }
	public ColorModel getColorModel()                                        { return null;          }
	public Toolkit getToolkit()                                              { return CToolkit.sToolkit; }
	public Graphics getGraphics()                                            { return null;          }
	public FontMetrics getFontMetrics(Font font)                             { return null;          }
	/**
	 * The peer holds no resources of its own. run disposes the target instead.
	 */
	public void dispose()                                                    { /*nothing*/           }
	public void setForeground (Color c)                                      { /*nothing*/           }
	public void setBackground (Color c)                                      { /*nothing*/           }
	public void setFont(Font font)                                           { /*nothing*/           }
	public void updateCursorImmediately()                                    { /*nothing*/           }
	public boolean requestFocus(Component c,boolean a,boolean b,long d)      { return false;         }
	public boolean isFocusable()                                             { return false;         }
	public Image createImage(ImageProducer producer)                         { return null;          }
	public Image createImage(int width, int height)                          { return null;          }
	public VolatileImage createVolatileImage(int width, int height)          { return null;          }
	public boolean prepareImage(Image img, int w, int h, ImageObserver o)    { return false;         }
	public int checkImage(Image img, int w, int h, ImageObserver o)          { return 0;             }
	public GraphicsConfiguration getGraphicsConfiguration()                  { return null;          }
	
	public boolean handlesWheelScrolling()                                   { return false;         }
	public void createBuffers(int numBuffers, BufferCapabilities caps)       { /*nothing*/           }
	public Image getBackBuffer()                                             { return null;          }
	public void flip(BufferCapabilities.FlipContents flipAction)             { /*nothing*/           }
	public void destroyBuffers()                                             { /*nothing*/           }
	public void reshape(int x, int y, int width, int height)                 { /*nothing*/           }
	public void setBounds(int x, int y, int width, int height, int op)       { /*nothing*/           }
	public boolean requestFocus(Component c,boolean a,boolean b,long d,java.awt.event.FocusEvent.Cause e) { return false; }
	public void flip(int x1, int y1, int x2, int y2, BufferCapabilities.FlipContents flipAction) { /*nothing*/ }
	public void setZOrder(java.awt.peer.ComponentPeer above)                 { /*nothing*/           }
	public void applyShape(sun.java2d.pipe.Region shape)                     { /*nothing*/           }
	public boolean updateGraphicsData(GraphicsConfiguration gc)              { return false;         }
	public boolean isReparentSupported()                                     { return false;         }
	public void reparent(java.awt.peer.ContainerPeer newContainer)           { /*nothing*/           }
	public void layout()                                                     { /*nothing*/           }
	public void setOpaque(boolean isOpaque)                                  { /*nothing*/           }
	public void setOpacity(float opacity)                                    { /*nothing*/           }
	public void updateWindow()                                               { /*nothing*/           }
	public void updateIconImages()                                           { /*nothing*/           }
	public void updateMinimumSize()                                          { /*nothing*/           }
	public void updateFocusableWindowState()                                 { /*nothing*/           }
	public void updateAlwaysOnTopState()                                     { /*nothing*/           }
	public void setModalBlocked(java.awt.Dialog blocker, boolean blocked)    { /*nothing*/           }
	public void repositionSecurityWarning()                                  { /*nothing*/           }
	public void blockWindows(java.util.List<java.awt.Window> windows)        { /*nothing*/           }
	
	public Dimension preferredSize()                                         { return getMinimumSize(); }
	public Dimension minimumSize()                                           { return getMinimumSize(); }
	public void show()                                                       { setVisible(true);     }
	/**
	 * hide routes to setVisible(false), which does nothing, so an open native dialog is not closed
	 * by it.
	 */
	public void hide()                                                       { setVisible(false);    }
	public void enable()                                                     { /*nothing*/           }
	public void disable()                                                    { /*nothing*/           }
	
}
