/*
 * Maps each native type name to a format number, given in the order names are first asked for.
 * fFormats goes from name to number and fNames from number to name, and both change only under the
 * instance lock. The format tests look up the name for a number and compare it. PNG image bytes
 * pass through unchanged, while JFIF is re-encoded as JPEG on an opaque image. A file list travels
 * as UTF-8 paths joined by newlines and is split the same way on the way back.
 */
package apple.awt;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sun.awt.datatransfer.DataTransferer;
import sun.awt.datatransfer.ToolkitThreadBlockedHandler;

/**
 * Translates between Java data flavors and the pasteboard's formats. A format is the number
 * given to a native type name the first time it is asked for.
 */
public class CDataTransferer extends DataTransferer {
	private static final CDataTransferer sInstance = new CDataTransferer();
	private final Map<String, Long> fFormats = new HashMap<>();
	private final ArrayList<String> fNames = new ArrayList<>();

	public static CDataTransferer getInstance() { return sInstance; }

	public String getDefaultUnicodeEncoding() { return "UTF-8"; }

	/**
	 * An unseen name gets the current list size, so if TEXT comes first it gets 0, PNG next gets
	 * 1, and TEXT asked again still gets 0; fNames.get(n) is always the name whose format is n.
	 */
	protected synchronized Long getFormatForNativeAsLong(String name) {
		Long format = fFormats.get(name);
		if (format == null) {
			format = Long.valueOf(fNames.size());
			fNames.add(name);
			fFormats.put(name, format);
		}
		return format;
	}

	protected synchronized String getNativeForFormat(long format) {
		// Negative or unassigned numbers give null, so each format test returns false for them.
		return (format >= 0 && format < fNames.size()) ? fNames.get((int)format) : null;
	}

	public boolean isLocaleDependentTextFormat(long format) { return "TEXT".equals(getNativeForFormat(format)); }
	public boolean isFileFormat(long format) { return "FILE_NAME".equals(getNativeForFormat(format)); }
	public boolean isImageFormat(long format) { return "PNG".equals(getNativeForFormat(format)) || "JFIF".equals(getNativeForFormat(format)); }
	protected boolean isURIListFormat(long format) { return "text/uri-list".equals(getNativeForFormat(format)); }

	/**
	 * JFIF is JPEG, which keeps no alpha: the image, as PNG gives it back, is drawn onto an opaque one.
	 */
	protected byte[] imageToPlatformBytes(Image image, long format) throws IOException {
		byte[] png = imageToStandardBytes(image, "image/png");
		if ("PNG".equals(getNativeForFormat(format)))
			return png;
		// The PNG bytes are decoded again so the copy below works from a BufferedImage of known
		// size.
		BufferedImage argb = (BufferedImage)standardImageBytesToImage(png, "image/png");
		BufferedImage opaque = new BufferedImage(argb.getWidth(), argb.getHeight(), BufferedImage.TYPE_INT_RGB);
		// The RGB image starts black, so transparent pixels come out black.
		opaque.getGraphics().drawImage(argb, 0, 0, null);
		return imageToStandardBytes(opaque, "image/jpeg");
	}

	protected Image platformImageBytesToImage(byte[] bytes, long format) throws IOException {
		// Any format whose name is not PNG is decoded as JPEG.
		return standardImageBytesToImage(bytes, "PNG".equals(getNativeForFormat(format)) ? "image/png" : "image/jpeg");
	}

	/**
	 * File lists are their paths, one a line.
	 */
	protected ByteArrayOutputStream convertFileListToBytes(ArrayList<String> fileList) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// For /a and /b this writes "/a\n/b" with no trailing newline; an empty list writes no
		// bytes.
		bytes.write(String.join("\n", fileList).getBytes("UTF-8"));
		return bytes;
	}

	protected String[] dragQueryFile(byte[] bytes) {
		// Trailing empty entries are dropped, but zero bytes still give one empty string.
		return new String(bytes, java.nio.charset.StandardCharsets.UTF_8).split("\n");
	}

	public ToolkitThreadBlockedHandler getToolkitThreadBlockedHandler() { return null; }
}
