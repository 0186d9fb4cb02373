package media.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.image.ImageLoader;
import media.extras.Extras;
import media.extras.ExtraField;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JPEG and MP3 metadata read through the reader the program picks for an upload.
 */
public class MediaMetadataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static MetadataSource source(final File file) {
		return new MetadataSource() {
			public String getName() {
				return file.getName();
			}

			public InputStream openStream() throws IOException {
				return new FileInputStream(file);
			}

			public long getSize() {
				return file.length();
			}

			public String getPath() {
				return file.getPath();
			}
		};
	}

	@Test
	public void jpegSizeIsRead() throws IOException {
		File file = folder.newFile("photo.jpg");
		ImageIO.write(new BufferedImage(120, 45, BufferedImage.TYPE_INT_RGB), "jpeg", file);
		Extras extras = ImageLoader.loadImage(source(file));
		assertEquals("120x45", ((ExtraField) extras.getFields().get(0)).getValue());
	}

	@Test
	public void tiffSizeIsRead() throws IOException {
		File file = folder.newFile("scan.tif");
		ImageIO.write(new BufferedImage(120, 45, BufferedImage.TYPE_INT_RGB), "tiff", file);
		Extras extras = ImageLoader.loadImage(source(file));
		assertEquals("120x45", ((ExtraField) extras.getFields().get(0)).getValue());
	}

	private static byte[] field(String text, int length) {
		byte[] bytes = new byte[length];
		byte[] src = text.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(src, 0, bytes, 0, Math.min(length, src.length));
		return bytes;
	}

	@Test
	public void mp3TagIsRead() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 40; i++) {
			// MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417 bytes a frame
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			frame[3] = (byte) 0x00;
			out.write(frame);
		}
		out.write(field("TAG", 3));
		out.write(field("Song", 30));
		out.write(field("Band", 30));
		out.write(field("Record", 30));
		out.write(field("1999", 4));
		out.write(field("fine", 30));
		out.write(17);
		File file = folder.newFile("song.mp3");
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(out.toByteArray());
		stream.close();
		Extras extras = ImageLoader.loadImage(source(file));
		String summary = extras.getSummary();
		assertTrue(summary, summary.startsWith("Record Band fine "));
		// the tag has no track number; its year is listed as the year, not as the track
		assertTrue(summary, summary.endsWith(" Song 0"));
		assertEquals("1999", ((ExtraField) extras.getFields().get(6)).getValue());
	}
}
