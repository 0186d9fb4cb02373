package image;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the format, size, depth and image count of an image from its stream, with the image
 * readers of javax.imageio. Set the input, call check, then read the properties.
 */
public class ImageProbe {
	public static final int FORMAT_UNKNOWN = -1;
	public static final int FORMAT_JPEG = 0;
	public static final int FORMAT_GIF = 1;
	public static final int FORMAT_PNG = 2;
	public static final int FORMAT_BMP = 3;
	public static final int FORMAT_TIFF = 4;
	public static final int FORMAT_WBMP = 5;

	private static final String[] FORMAT_NAMES = { "JPEG", "GIF", "PNG", "BMP", "TIFF", "WBMP" };

	private InputStream input;
	private int format = FORMAT_UNKNOWN;
	private String mimeType;
	private int width;
	private int height;
	private int bitsPerPixel;
	private int numberOfImages;

	public void setInput(InputStream input) {
		this.input = input;
	}

	/**
	 * Reads the image header.
	 * 
	 * @return true when the stream holds an image of a known format
	 */
	public boolean check() throws IOException {
		format = FORMAT_UNKNOWN;
		ImageInputStream in = ImageIO.createImageInputStream(input);
		if (in == null) {
			return false;
		}
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				return false;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in, false, true);
				width = reader.getWidth(0);
				height = reader.getHeight(0);
				Iterator<ImageTypeSpecifier> types = reader.getImageTypes(0);
				bitsPerPixel = types.hasNext() ? types.next().getColorModel().getPixelSize() : 0;
				try {
					numberOfImages = reader.getNumImages(true);
				} catch (IllegalStateException e) {
					numberOfImages = 1;
				}
				String name = reader.getOriginatingProvider().getFormatNames()[0].toUpperCase();
				String[] mimeTypes = reader.getOriginatingProvider().getMIMETypes();
				mimeType = mimeTypes != null && mimeTypes.length > 0 ? mimeTypes[0] : null;
				for (int i = 0; i < FORMAT_NAMES.length; i++) {
					if (name.equals(FORMAT_NAMES[i]) || (i == FORMAT_JPEG && name.equals("JPG"))
							|| (i == FORMAT_TIFF && name.equals("TIF"))) {
						format = i;
					}
				}
				return format != FORMAT_UNKNOWN;
			} finally {
				reader.dispose();
			}
		} finally {
			in.close();
		}
	}

	public int getFormat() {
		return format;
	}

	public String getFormatName() {
		return format == FORMAT_UNKNOWN ? null : FORMAT_NAMES[format];
	}

	public String getMimeType() {
		return mimeType;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getBitsPerPixel() {
		return bitsPerPixel;
	}

	public int getNumberOfImages() {
		return numberOfImages;
	}
}
