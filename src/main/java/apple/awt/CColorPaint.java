/*
 * Color subclass that holds a retained native color, made from a native pointer, a grey or RGBA
 * value, or an image used as a pattern. Every constructor ends in setNSColor, which releases the
 * previous pointer and retains the new one. dispose and finalization release it. Equality compares
 * only the native pointers, and creating a paint context is refused.
 */
package apple.awt;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class CColorPaint extends Color {
	private long fNSColor = 0;	
	static {
		java.security.AccessController.doPrivileged(
				new sun.security.action.LoadLibraryAction("awt"));
	}
	public CColorPaint(long nsColor) {
		// The Java RGB value is black. Only the constructor taking a pointer plus r, g and b
		// stores real components.
		super(0, 0, 0);
		setNSColor(nsColor);
	}
	public CColorPaint(TexturePaint paint) {
		super(0, 0, 0);
		CImage img = new CImage(paint.getImage());
		setColorFromCImage(img);
		// The temporary CImage is disposed once the pattern color is held by setNSColor.
		img.dispose();
	}
	public CColorPaint(CImage img) {
		super(0, 0, 0);
		setColorFromCImage(img);
	}
	public CColorPaint(long nsColor, int r, int g, int b) {
		super(r, g, b);
		setNSColor(nsColor);
	}
	public CColorPaint(float r, float g, float b, float a) {
		super(0, 0, 0);
		long nscolor = color(r, g, b, a);
		setNSColor(nscolor);
		// setNSColor takes its own retain, so the reference returned by color is released here.
		SimpleSystemAPI.release(nscolor);
	}
	public CColorPaint(float w, float a) {
		super(0, 0, 0);
		long nscolor = color(w, a);
		setNSColor(nscolor);
		SimpleSystemAPI.release(nscolor);
	}
	private void setColorFromCImage(CImage img) {
		long patternColor = pattern(img.getNSImage());
		setNSColor(patternColor);
		SimpleSystemAPI.release(patternColor);
	}
	private void setNSColor(long nsColor) {
		// On the first call fNSColor is still 0, and that is what gets released.
		SimpleSystemAPI.release(fNSColor);
		fNSColor = nsColor;
		SimpleSystemAPI.retain(fNSColor);
	}
	public void dispose() {
		SimpleSystemAPI.release(fNSColor);
		// Zeroing the field means a later dispose or finalize releases 0, not the same pointer a
		// second time.
		fNSColor = 0;
    }
	public long getNSColor() { return fNSColor; }
	
	protected void finalize() {
        this.dispose();
    }
	public boolean equals(Object obj) {
		// Two instances are equal only when they hold the same native pointer. The RGB values
		// inherited from Color are not compared.
		return (obj instanceof CColorPaint && 
				((CColorPaint)obj).fNSColor == fNSColor); 
	}
	public PaintContext createContext(ColorModel colorModel, 
			Rectangle deviceBounds, Rectangle2D userBounds, 
			AffineTransform xform, RenderingHints hints) {
		// Throws on every call, so this paint cannot be used through the PaintContext path.
		throw new java.lang.IllegalAccessError("createContext() not valid for CColorPaint");
    }
	/**
	 * Always reports TRANSLUCENT, whatever the color's alpha.
	 */
	public int getTransparency() { return Transparency.TRANSLUCENT; }

	private native long pattern(long patternPtr);
	private static native long color(float r, float g, float b, float a); 
	private static native long color(float w, float a); 
}
