/*
 * Loads quota, occupation and reserve from a file named Config in the given directory, falling
 * back to a default quota when the file can't be read, and save writes the same layout back. The
 * layout is a version byte of 1, an unused long, then the three longs: 33 bytes in all.
 */
package storage;

import app.content2.ContentService;
import app.logging.ErrorReporter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Storage configuration, kept in a file named "Config".
 */
public class StorageConfig {
	
	private File file;

	private long quota;
	private long occupation;
	private long reserve;

	public StorageConfig(File parent) {
		this.file = new File(parent, "Config");
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				byte version = in.readByte();

				switch (version) {
				case 1:
					// Still read so that the three longs after it line up with what save writes.
					in.readLong(); // not in use anymore

					this.quota = in.readLong();
					this.occupation = in.readLong();
					this.reserve = in.readLong();
					break;
				default:
					ErrorReporter.reportMessage("Strange data: " + version + " in " + file.getPath() + ", " + file.length());
					// Sends an unknown version down the same fallback path as a missing or short
					// file.
					throw new IOException();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			if (ContentService.rootKey == null) {
				// The l suffix keeps the arithmetic in long, since 5 GiB is 5,368,709,120, beyond
				// int range; occupation and reserve stay 0 on this path.
				this.quota = 5l * 1024 * 1024 * 1024;
			} 
			else {
				this.quota = 100l * 1024 * 1024 * 1024;
			}
		}
	}

	public long getQuota() {
		return quota;
	}

	public void setQuota(long quota) {
		this.quota = quota;
		
	}

	/**
	 * Writes back the storage config data.
	 * 
	 * @throws IOException
	 */
	public void save() throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			// write(1) emits one byte, matching the readByte in the constructor.
			out.write(1); // version
			out.writeLong(0); // not in use anymore
			out.writeLong(quota);
			out.writeLong(occupation);
			out.writeLong(reserve);
		} finally {
			out.close();
		}
	}

}
