/*
 * Holds an enabled flag, host and port for one endpoint and converts them to and from tagged
 * blocks in a ByteBuffer. getSizeHint reads a count byte, then for each block a size and an int
 * tag, and assigns the field that tag names. getBodySize writes the same layout back. Host goes
 * out only when non-null, while enabled and port are always written.
 */
package app.net.settings;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class EndpointSettings extends SerialObject {

	private boolean enabled = false;

	/**
	 * This default survives decoding when the stream has no host block, because reading assigns
	 * only fields whose tag appears.
	 */
	private String host = "127.0.0.1";

	private int port = 33333;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	@Override
	public short getType() {
		return 2512;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int size = super.getSizeHint(buffer);

		// The count is one signed byte, matching the byte counter that getBodySize fills.
		int fieldCount = buffer.get();
		for (int i = 0; i < fieldCount; i++) {

			// block size
			final int blockSize = BufferCodec.readSerialized(buffer);

			int fieldType = buffer.getInt();
			final int fieldPos = buffer.position();

			// Blocks are matched by tag, not position, so their order on the wire does not matter;
			// getBodySize happens to write host, enabled, port.
			switch (fieldType) {
	
			case 3446913:
				// port
				port = BufferCodec.readIntValue(buffer);
				break;
					
			case -1147692044:
				// host
				host = BufferCodec.readUtf16String(buffer);
				break;
					
			case -1609594047:
				// enabled
				enabled = BufferCodec.readBoolean(buffer);
				break;
	
			default:
				// A tag not listed here goes to addBlock with its block size and tag instead of
				// being assigned.
				addBlock(buffer, blockSize, fieldType, size);
				break;
			}
			// Runs after every block, known or not, with the position where that block's value
			// began and its stated size.
			readBlock(buffer, fieldPos, blockSize, fieldType);
		}

		return size + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int size = super.getBodySize(buffer);

		byte fieldCount = 0;
		// The count is known only after all fields are written, so a byte is reserved first and
		// its position handed to writeBlocks.
		int fieldCountPos = reserveByte(buffer);

		// A null host writes no block and leaves the count one lower, so a reader keeps its own
		// host value, such as the default.
		if (host != null) {

			// field position
			fieldCount++;
			final int pos = reserveLengthField(buffer, -1147692044);

			// host
			BufferCodec.writeUtf16String(host, buffer);
			patchLength(buffer, pos);
		}

		// enabled
		fieldCount++;
		final int enabledPos = reserveLengthField(buffer, -1609594047);
		BufferCodec.putBoolean(enabled, buffer);
		patchLength(buffer, enabledPos);

		// port
		fieldCount++;
		final int portPos = reserveLengthField(buffer, 3446913);
		BufferCodec.putInt(port, buffer);
		patchLength(buffer, portPos);

		writeBlocks(buffer, fieldCount, fieldCountPos, size);
		return size + 1;
	}
}
