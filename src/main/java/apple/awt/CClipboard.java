/*
 * System clipboard that writes the pasteboard directly in setContents. That method notifies the
 * previous owner, records the new owner and contents, declares every native format the contents
 * translate to, and then writes each format's bytes. Because writing happens there, the
 * SunClipboard hooks for native contents, context and viewer registration are empty. Reads go
 * through the native format and data queries.
 */
package apple.awt;

import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import sun.awt.datatransfer.SunClipboard;
import sun.awt.datatransfer.TransferableProxy;

public class CClipboard extends SunClipboard {
	public CClipboard() {
		super("System");
	}
	public long getID() { return 0; }
	public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
		// The previous owner is told only when it is a different object, so setting contents again
		// with the same owner triggers no lostOwnership call.
		if (this.owner != null && this.owner != owner)
		{
			this.owner.lostOwnership(this, this.contents);
		}

		this.owner = owner;
		this.contents = new TransferableProxy(contents, true);

		super.setContents(contents, owner);
		CDataTransferer dt = CDataTransferer.getInstance();
		long[] formats = dt.getFormatsForTransferableAsArray(contents, getDefaultFlavorTable());
		// All formats are declared in one call before the loop writes data for each format.
		declareTypes(formats, this);
		Map formatMap = dt.getFormatsForTransferable(contents, getDefaultFlavorTable());
		Iterator i = formatMap.keySet().iterator();
		while (i.hasNext()) {
			Long format = (Long)(i.next());
			DataFlavor flavor = (DataFlavor)formatMap.get(format);
			try {
				byte[] bytes = dt.translateTransferable(contents, flavor, format.longValue());
				this.setData(bytes, format.longValue());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void lostSelectionOwnershipImpl() {
		lostOwnershipImpl();
	}
	public native void declareTypes(long[] formats, SunClipboard object);
	public native void setData(byte[] bytes, long format);
	/**
	 * setContents writes the pasteboard itself.
	 */
	protected void setContentsNative(Transferable contents) { }
	protected void clearNativeContext() { }
	protected native long[] getClipboardFormats();
	protected native byte[] getClipboardData(long format) throws IOException;
	protected void registerClipboardViewerChecked() { }
	protected void unregisterClipboardViewerChecked() { }
}
