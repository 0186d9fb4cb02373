package app.image2;

import com.lanladex.common.exception.CannotReadImageException;

import app.logging.ErrorReporter;
import media.metadata.MetadataSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class ImageTranscoder {

    /** If true, keep the scaled image as the current image */
    private boolean retainImage;

    /** Reader for the source image; null once the image has been read. */
    private ImageReader reader;

    private ImageWriter writer;

    /** Writer that takes precedence over all others when set. */
    private ImageWriter customWriter;


    /** Name of the source image format (eg gif jpeg png), available even if the reader is closed */
    private String formatName;

    private InputStream sourceStream;

    private ImageInputStream imageInput;

    /** True if writer will write the same type as the image that it was loaded from. */
    boolean sameFormatWriter;

    /** Stream metadata read from the source image */
    private IIOMetadata streamMetadata;

    /** Image metadata read from the source image */
    private IIOMetadata imageMetadata;

    /** The thumbnails from the source image */
    private ThumbnailSet thumbnails;

    private BufferedImage image;

    /**
     * Only opens the stream and picks a reader; pixels are decoded later by readImage.
     */
    ImageTranscoder(final MetadataSource msource, boolean retainImage) throws CannotReadImageException {
		try {
			this.retainImage = retainImage;

			this.sourceStream = msource.openStream();
			this.imageInput = new MemoryCacheImageInputStream(this.sourceStream);

			Iterator readers = ImageIO.getImageReaders(this.imageInput);
			// A reader that raises NoClassDefFoundError is reported, and the loop goes on while no
			// reader is set.
			while (this.reader == null && readers.hasNext()) {
				try {
					this.reader = (ImageReader) readers.next();
					this.reader.setInput(this.imageInput);
				} catch (NoClassDefFoundError e) { this.reader = null; ErrorReporter.reportError(e); }
			}

			if (this.reader == null) {
				this.imageInput.close();
				this.sourceStream.close();
				// No reader accepts the input, so the stream is closed here because nothing else
				// will use it.
				throw new CannotReadImageException(new NoClassDefFoundError("No reader found for "+msource.getName()));
			}
		} catch (IOException e) {
			// Failure to open the source stream gives an exception without a cause.
			throw new CannotReadImageException();
		}
    }


    /** Read the image fully into memory, including all metadata, thumbnails, etc. */
    public void readImage() throws CannotReadImageException {
		try {
			try {
				// Gives the writer paired with this reader's format, or null when there is none.
				this.writer = ImageIO.getImageWriter(this.reader);
				if (this.writer == null) {
					// no writer for the source format - fall back to JPEG without metadata
					this.writer = ImageIO.getImageWritersByFormatName("jpeg").next();

					this.imageMetadata = null;
					this.streamMetadata = null;
					this.sameFormatWriter = false;
				} else
					this.sameFormatWriter = true;
				assert this.writer != null;

				// get pixels for later recoding
				this.image = this.reader.read(0);

				// Image metadata, thumbnails and stream metadata each have their own try, so a
				// failure in one only logs a warning and keeps the pixels.
				try {
					this.imageMetadata = this.reader.getImageMetadata(0);
				} catch (IIOException e) {
					ErrorReporter.getLogger().warning("Could not read image metadata due to "+e);
				}

				try {
					int thumbs = this.reader.getNumThumbnails(0);
					if (thumbs > 0) {
						this.thumbnails = new ThumbnailSet(thumbs);
						for (int i=0; i<thumbs; i++)
							this.thumbnails.add(this.reader.readThumbnail(0, i));
					}
				} catch (IIOException e) {
					ErrorReporter.getLogger().warning("Could not read image thumbnails due to "+e);
				}

				try {
					this.streamMetadata = this.reader.getStreamMetadata();
				} catch (IIOException e) {
					ErrorReporter.getLogger().warning("Could not read stream metadata due to "+e);
				}
			} finally {
				((ImageInputStream) this.reader.getInput()).close();
				// Must run before the reader is cleared; encode needs formatName to decide on PNG.
				// Because the reader is cleared here, readImage works only once.
				this.formatName = this.reader.getFormatName();
				this.reader = null;
			}
		} catch (IOException e) { throw new CannotReadImageException(e);
		} catch (IllegalArgumentException e) {  throw new CannotReadImageException();
		} catch (OutOfMemoryError e) { throw new CannotReadImageException();
		} catch (IndexOutOfBoundsException e) { throw new CannotReadImageException();
		} catch (java.lang.NegativeArraySizeException e) { throw new CannotReadImageException();
		} catch (Throwable e) {
			ErrorReporter.reportError(e);
			throw new CannotReadImageException();
		}
    }

    public int getWidth() throws CannotReadImageException {
		try {
			// Before readImage this reads the size from the header without decoding the pixels;
			// afterwards the decoded image is used.
			return this.image == null ? this.reader.getWidth(0) : this.image.getWidth();
		} catch (IOException e) {
			throw new CannotReadImageException(e);
		} catch (IllegalArgumentException e) {
			throw new CannotReadImageException(e);
		} catch (RuntimeException e) {
			throw new CannotReadImageException(e);
		}
    }

    public int getHeight() throws CannotReadImageException {
		try {
			return this.image == null ? this.reader.getHeight(0) : this.image.getHeight();
		} catch (IOException e) {
			throw new CannotReadImageException(e);
		}
    }


    /**
     * Scale the image down so that its longer side is at most maxsize (0 means no limit), keeping its aspect
     * ratio, and encode it.
     */
    public byte[] encodeWithMaxSize(int maxsize, final boolean preferPng, final boolean keepMetadata) throws CannotReadImageException {
		// Needs readImage to have run first, since the decoded image is used.
		try {
			int width = this.image.getWidth(null);
			int height = this.image.getHeight(null);
			BufferedImage scaledImage = this.image;

			int imageMax = Math.max(width, height);
			if (maxsize != 0 && imageMax > maxsize) {
				if (width > height) {
					// Example: 4000x3000 with maxsize 1000 gives 3000*1000/4000 = 750, so
					// 1000x750.
					height = height*maxsize/width;
					width = maxsize;
				} else {
					width = width*maxsize/height;
					height = maxsize;
				}
				// The lower bound of 8 keeps very thin images from scaling to a zero side, which
				// BufferedImage rejects.
				scaledImage = scaleImage(scaledImage, Math.max(8, width), Math.max(8, height));
			}

			// With retainImage, later calls start from this smaller image rather than the
			// original.
			if (this.retainImage)
				this.image = scaledImage;

			return encode(scaledImage, preferPng, keepMetadata);
		} catch (OutOfMemoryError e) {
			throw new CannotReadImageException(e);
		}
    }

    /**
     * Scale the image to fit within the given box, keeping its aspect ratio, and encode it without metadata.
     */
    public byte[] encodeWithinBox(final int boxWidth, final int boxHeight, final boolean preferPng) throws CannotReadImageException {
		try {
			final int origWidth = this.image.getWidth(null);
			final int origHeight = this.image.getHeight(null);

			BufferedImage scaledImage = this.image;

			// width the image would need to have the box's aspect ratio
			final int boxShapedWidth = Math.max(origHeight * boxWidth / boxHeight, origWidth);

			if (boxShapedWidth > boxWidth) {
				final double scale = (double)boxWidth / boxShapedWidth;
				scaledImage = scaleImage(scaledImage, Math.max(8, Math.min((int) (scale * origWidth), boxWidth)), Math.max(8, Math.min((int) (scale * origHeight), boxHeight)) );
			} else {
				// The image fits, but it is still redrawn at the same size, so a TYPE_CUSTOM image
				// still ends up as a white-backed RGB copy.
				scaledImage = scaleImage(scaledImage, origWidth, origHeight);
			}

			if (this.retainImage)
				this.image = scaledImage;

			return encode(scaledImage, preferPng, false);
		} catch (OutOfMemoryError e) {
			throw new CannotReadImageException(e);
		}
	}

    private BufferedImage scaleImage(BufferedImage image, int width, int height) throws CannotReadImageException {
		BufferedImage scaledImage = image;

		// shrink in two steps when reducing to less than half the width
		if (image.getWidth() > 2*width)
			scaledImage = scaleTo(scaledImage, 2*width, 2*height);

		return scaleTo(scaledImage, width, height);
	}

	/**
	 * Scale the image to a width/height.
	 */
	private BufferedImage scaleTo(BufferedImage image, int width, int height) throws CannotReadImageException {
		try {
			// A new BufferedImage cannot be created with TYPE_CUSTOM, so such images are drawn
			// onto RGB. The white fill makes transparent areas white.
			if (image.getType() == BufferedImage.TYPE_CUSTOM) {
				// draw onto a white RGB image
				BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = resizedImage.createGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setColor(Color.WHITE);
				g2d.fillRect(0, 0, width, height);
				g2d.drawImage(image, 0, 0, width, height, null);
				g2d.dispose();
				return resizedImage;
			} else {
				float xScale = (float) width / (float) image.getWidth();
				float yScale = (float) height / (float) image.getHeight();
				try {
					AffineTransform scaling = new AffineTransform();
					scaling.scale(xScale, yScale);
					AffineTransformOp op = new AffineTransformOp(scaling, AffineTransformOp.TYPE_BICUBIC);
					BufferedImage resizedImage = null;
					// The target keeps the source type so the result can be written by the same
					// writers.
					resizedImage = op.filter(image, new BufferedImage(width, height, image.getType()));
					return resizedImage;
				} catch (RuntimeException e) {
					ErrorReporter.reportErrorWithComment("imageing: "+xScale+", "+image.getWidth()+", "+width, e);
					throw new CannotReadImageException(e);
				}
			}
		} catch (NoClassDefFoundError e) {
			ErrorReporter.reportErrorWithComment("imageing "+image.getWidth()+", "+width, e);
			throw new CannotReadImageException(e);
		} catch (NoSuchMethodError e) {
			ErrorReporter.reportErrorWithComment("imageing "+image.getWidth()+", "+width, e);
			throw new CannotReadImageException(e);
		}
	}


	/**
	 * Write the given image to the given stream as a JPEG.
	 */
	protected void writeJpeg(ByteArrayOutputStream bout, BufferedImage newImage) throws IOException {
		writeJpegFallback(bout, newImage);
	}

	/**
	 * Write the given image to the given stream as a JPEG using the first available JPEG writer.
	 */
	private void writeJpegFallback(ByteArrayOutputStream bout, BufferedImage newImage) throws IOException {
		ImageWriter jpgWriter = ImageIO.getImageWritersByFormatName("jpeg").next();
		MemoryCacheImageOutputStream output = new MemoryCacheImageOutputStream(bout);
		try {
			jpgWriter.setOutput(output);
			jpgWriter.write(newImage);
		} finally {
			jpgWriter.dispose();
			output.close();
		}
	}


	/**
	 * Encode the image with the custom writer, as JPEG, or with the source format's writer (optionally keeping
	 * metadata and thumbnails).
	 */
	private byte[] encode(BufferedImage newImage, final boolean preferPng, final boolean keepMetadata) throws CannotReadImageException {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream(32000);

			// A custom writer overrides both preferPng and keepMetadata.
			if (this.customWriter != null) {
				MemoryCacheImageOutputStream output = new MemoryCacheImageOutputStream(bout);
				this.customWriter.setOutput(output);
				this.customWriter.write(newImage);
			} else {
				// a PNG source with a writer of its own format keeps its format
				boolean pngRequired = this.sameFormatWriter && this.formatName.equals("png");
				// This path never keeps metadata.
				if (preferPng && !pngRequired) {
					assert !keepMetadata;
					
					try {
						// keeps the catch below legal even though writeJpeg does not declare this exception
						if (false)
							throw (CannotReadImageException) null;
						writeJpeg(bout, newImage);
					} catch (CannotReadImageException e) {
						// A fresh buffer drops any partial output from writeJpeg.
						bout = new ByteArrayOutputStream(32000);
						writeJpegFallback(bout, newImage);
					}

				} else {
					MemoryCacheImageOutputStream output = new MemoryCacheImageOutputStream(bout);
					this.writer.setOutput(output);

					if (keepMetadata) {
						try {
							ImageWriteParam iwp = this.writer.getDefaultWriteParam();
							if (iwp instanceof JPEGImageWriteParam)
								((JPEGImageWriteParam)iwp).setOptimizeHuffmanTables(true);

							// Converted metadata is stored back in the fields, so later encodes
							// start from the converted form.
							if (this.streamMetadata != null)
								this.streamMetadata = this.writer.convertStreamMetadata(this.streamMetadata, iwp); // get flags correct on metadata

							if (this.imageMetadata != null) {
								// Throws for TYPE_CUSTOM images, which is possible when
								// encodeWithMaxSize does no scaling; the catch then writes the
								// image without metadata.
								ImageTypeSpecifier typeSpec = ImageTypeSpecifier.createFromBufferedImageType(newImage.getType());
								this.imageMetadata = this.writer.convertImageMetadata(this.imageMetadata, typeSpec, iwp);
	
								IIOMetadata defaults = this.writer.getDefaultImageMetadata(typeSpec, iwp); // merge in the writer's defaults for this image type
								String formatName = this.imageMetadata.getNativeMetadataFormatName();
								// Merges the writer's defaults for this image type into the
								// converted source metadata.
								this.imageMetadata.mergeTree(formatName, defaults.getAsTree(formatName));
							}

							// write image, metadata and thumbnails
							this.writer.write(this.streamMetadata, new IIOImage(newImage, this.thumbnails == null ? null : this.thumbnails.asList(), this.imageMetadata), iwp);

						} catch (Throwable e) {
							// fall back to writing the image alone
							ErrorReporter.reportErrorWithComment("Failed to add metadata", e);
							this.writer.write(newImage);
						}
					} else
						this.writer.write(newImage);
				}
			}

			bout.close();
			return bout.toByteArray();
		} catch (IOException e) {
			throw new CannotReadImageException(e);
		} catch (RuntimeException e) {
			ErrorReporter.reportError(e);
			throw new CannotReadImageException(e);
		}
	}


    /**
     * Errors on close are ignored so every resource still gets released. The reader is only still
     * set here when readImage never ran.
     */
    public void dispose() {
		try {
			if (this.imageInput != null)
				this.imageInput.close();
		} catch (IOException e) {
			// ignore
		}
		try {
			if (this.sourceStream != null)
				this.sourceStream.close();
		} catch (IOException e) {
			// ignore
		}

		if (this.reader != null)
			this.reader.dispose();

		if (this.customWriter != null)
			this.customWriter.dispose();

		if (this.writer != null)
			this.writer.dispose();
    }


	// static functions for construction
	public static ImageTranscoder open(MetadataSource msource, boolean retainImage) throws CannotReadImageException {
		try {
			try {
				// Linkage and initialisation errors from FastImageTranscoder fall back to the
				// plain transcoder.
				return new FastImageTranscoder(msource, retainImage);
			} catch (NoClassDefFoundError e) { // fall back to the plain transcoder
				return new ImageTranscoder(msource, retainImage);
			} catch (IncompatibleClassChangeError e) {
				return new ImageTranscoder(msource, retainImage);
			} catch (ExceptionInInitializerError e) {
				return new ImageTranscoder(msource, retainImage);
			} catch (InternalError e) {
				return new ImageTranscoder(msource, retainImage);
			}
		} catch (Error e) {
			ErrorReporter.reportError(e);
			throw new CannotReadImageException(e);
		}
	}

}
