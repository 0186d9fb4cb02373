/*
 * Carries an optional FileName, written after the base header as a presence byte and then the
 * name's own bytes, and read back in the same order. A removal callback wraps the removed
 * ElementKey into an ElementKeyMessage2 held in handle, which is not serialized.
 */
package messages3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.FileName;
import app.identity.rpc.RemovalListener;

import java.nio.ByteBuffer;

public class FilenameMessage extends AbstractMessage implements RemovalListener {

	// fields
	private FileName filename;
	private ElementKeyMessage2 handle;

	public FilenameMessage(FileName filename) {
		super();
		this.filename = filename;
	}

	@Override
	public byte getType() {
		return (byte) 84;
	}

	/**
	 * Each call replaces any earlier handle, so only the last removed key is kept.
	 */
	@Override
	public void onRemoved(ElementKey value) {
		handle = new ElementKeyMessage2(value);
	}
	
	/**
	 * getPartitioningKey() always throws NotPossibleException.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public FilenameMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// read the filename
		if (buffer.get() == ((byte) 0)) {

			filename = null;

		} else {

			filename = FileName.read(buffer);

		}

	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// add the filename
		if (filename == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			filename.toBytes(buffer);

		}

	}

	@Override
	public String toString() {
		String returnString = super.toString();
		returnString += "\t\tfilename1: " + filename + "\n";
		return returnString;
	}
}
