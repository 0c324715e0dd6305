/*
 * Exposes the Cocoa parent view of a frame that embeds an applet.
 */
package apple.awt;

public abstract interface EmbeddableAppletFrame{
	
	public int getCocoaParentView();
}
