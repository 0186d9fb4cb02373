/*
 * A resource read from a URL that prepare can buffer locally: small content goes into a byte
 * array, and large or unknown-size content goes into a temporary file. openStream2 prefers the
 * array, then the file, then the URL. release drops both, so later opens go back to the URL. Only
 * url, name, size and lastModifiedTime are serialized; the buffered copies are not.
 */
package resource;

import app.settings2.Settings;
import com.lanladex.common.tools.BufferCodec;
import io.bytes.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

public class UrlResource extends Resource {
	private String url;
	private String name;
	private long size;
	private long lastModifiedTime;
	private byte[] content; // if small enough
	private File tempFile;  // large content, processed as file

	public boolean isAvailable() {
		return true;
	}
	
	public String getName() {
		return name;
	}

	public boolean isHidden() {
		return false;
	}

	public long lastModified() {
		return lastModifiedTime;
	}

	public InputStream openStream2() throws IOException {
		if(content != null) return new ByteArrayInputStream(content);
		if(tempFile != null) return new FileInputStream(tempFile);
		// Opens a new connection on each call; a null or malformed url string throws
		// MalformedURLException.
		return new URL(url).openStream();
	}

	/**
	 * Reads from whatever openStream2 currently returns, so a second call copies the buffered data
	 * instead of fetching the URL again.
	 */
	public void prepare() throws IOException {
		InputStream in = openStream2();
		try {
			long fs = getSize();
			// size is the stored value, not a measured one: for example, -1 or 5,000,000 goes to a
			// temporary file, while 1,000 is read into memory.
			if(fs < 0 || fs > 3000000L)  {
				File previous = tempFile;
				tempFile = Settings.getInstance().getManager().uniqueFile(getName());
				boolean copied = false;
				FileOutputStream out = new FileOutputStream(tempFile);
				try {
					IoUtils.copy(in, out);
					copied = true;
				} finally {
					out.close();
					// On a failed copy the new file is removed and the previous file restored, so
					// tempFile is not left pointing at a partial copy.
					if(!copied) {
						if(!tempFile.delete()) {
							tempFile.deleteOnExit();
						}
						tempFile = previous;
					}
				}
				// The previous file is deleted only after the new copy has succeeded.
				if(previous != null && !previous.delete()) {
					previous.deleteOnExit();
				}
				// Only -1 is replaced by the measured length; any other negative size stays as
				// stored.
				if(size == -1) size = tempFile.length();
			} else {
				content = IoUtils.readAllBytes(in);
			}
		} finally {
			in.close();
		}
	}

	public void release() {
		content = null;
		if(tempFile != null) {
			// When delete fails, deleteOnExit schedules removal at JVM exit; the field is cleared
			// either way.
			if(!tempFile.delete()) {
				tempFile.deleteOnExit();
			}
		}
		tempFile = null;
	}

	public long getSize() {
		return size;
	}

	@Override
	public short getType() {
		return (short)1121;
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int bodyEnd = super.getSizeHint(buffer);
		byte numFields = buffer.get();
		for(int i=0; i<numFields; i++) {
			int blockLength = BufferCodec.readSerialized(buffer);
			int fieldId = buffer.getInt();
			int blockStart = buffer.position();
			switch (fieldId) {
			case 116079:
				url = BufferCodec.readUtf16String(buffer);
				break;
			case 3076014:
				lastModifiedTime = BufferCodec.readLong(buffer);
				break;
			case 3373707:
				name = BufferCodec.readUtf16String(buffer);
				break;
			case 3530753:
				size = BufferCodec.readLong(buffer);
				break;
			default: {
				addBlock(buffer, blockLength, fieldId, bodyEnd);
			}
			}
			readBlock(buffer, blockStart, blockLength, fieldId);
		}
		return bodyEnd + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int bodyEnd = super.getBodySize(buffer);
		byte numFields = 0;
		int numFieldsOffset = reserveByte(buffer);
		numFields++;
		int cpt = reserveLengthField(buffer, 3076014);
		BufferCodec.putLong(lastModifiedTime, buffer);
		patchLength(buffer, cpt);
		if(name != null) {
			numFields++;
			cpt = reserveLengthField(buffer, 3373707);
			BufferCodec.writeUtf16String(name, buffer);
			patchLength(buffer, cpt);
		}
		numFields++;
		cpt = reserveLengthField(buffer, 3530753);
		BufferCodec.putLong(size, buffer);
		patchLength(buffer, cpt);
		if(url != null) {
			numFields++;
			cpt = reserveLengthField(buffer, 116079);
			BufferCodec.writeUtf16String(url, buffer);
			patchLength(buffer, cpt);
		}
		writeBlocks(buffer, numFields, numFieldsOffset, bodyEnd);
		return bodyEnd + 1;
	}
}
