/*
 * Holds link tuning values: buffer sizes, packet size, loss and duplicate rates, retry limit,
 * queue size, bind address, local port, checksum flag and per-second byte limits. They are read
 * from and written to a ByteBuffer as tagged blocks. Some setters enforce limits, such as a 10240
 * floor on the max and send buffer sizes and a move of initialBufferSize inside setMaxBufferSize.
 * Decoding assigns fields directly and skips those setters. getBodySize writes every field, except
 * bindAddress when it is null.
 */
package app.net.settings;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class NetworkTuningSettings extends SerialObject {

	/**
	 * Changed only by decoding; the floor that setters apply is the literal 10240, not this field.
	 */
	private int minBufferSize = 10240;

	/**
	 * setMaxBufferSize moves this so it never exceeds the maximum set through that setter.
	 */
	private int initialBufferSize = 102400;

	private int sendBufferSize = 102400;

	// 500kb buffer max
	private int maxBufferSize = 512000;

	private int packetSize = 450;

	/**
	 * Stored as given; only getLossRate caps it.
	 */
	private double lossRate = 0.02D;

	private double duplicateRate = 0.03;

	private int retryLimit = 50;

	/**
	 * Starts at zero and changes only through decoding, yet is written on every encode.
	 */
	private int queueSize;

	/**
	 * Null means getBodySize writes no bind address block.
	 */
	private String bindAddress = null;

	private int localPort = -1;
	
	private boolean checksumEnabled = true;

	/**
	 * Upload and download limits in bytes per second; 0 is no limit.
	 */
	private int outRate = 0;

	private int inRate = 0;

	public int getOutRate() {
		return outRate;
	}

	public void setOutRate(int bytesPerSecond) {
		this.outRate = bytesPerSecond;
	}

	public int getInRate() {
		return inRate;
	}

	public void setInRate(int bytesPerSecond) {
		this.inRate = bytesPerSecond;
	}

	public boolean isChecksumEnabled() {
		return checksumEnabled;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public int getInitialBufferSize() {
		return initialBufferSize;
	}

	public int getRetryLimit() {
		return retryLimit;
	}

	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	public int getMinBufferSize() {
		return minBufferSize;
	}

	public int getMaxBufferSize() {
		return maxBufferSize;
	}

	/**
	 * Floors the new maximum at 10240. It then lowers initialBufferSize to that maximum if it is
	 * larger, or raises it toward 102400 if it was below that. Example, starting with initial
	 * 102400: setMaxBufferSize(50000) gives max 50000 and initial 50000. A later
	 * setMaxBufferSize(200000) gives initial min(200000, 102400) = 102400.
	 */
	public void setMaxBufferSize(int maxBufferSize) {
		this.maxBufferSize = Math.max(maxBufferSize, 10240);
		if (this.maxBufferSize < initialBufferSize) {
			initialBufferSize = this.maxBufferSize;
		} else if (initialBufferSize < 102400) {
			initialBufferSize = Math.min(this.maxBufferSize, 102400);
		}
	}

	public int getSendBufferSize() {
		return sendBufferSize;
	}

	/**
	 * Same 10240 floor as the maximum; for example 4096 is stored as 10240.
	 */
	public void setSendBufferSize(int sendBufferSize) {
		this.sendBufferSize = Math.max(sendBufferSize, 10240);
	}

	/**
	 * The cap applies on read only, so a stored 0.8 reads back as 0.5 but getBodySize still writes
	 * 0.8.
	 */
	public double getLossRate() {
		return Math.min(0.5, lossRate);
	}

	public void setLossRate(double packetLossProbability) {
		this.lossRate = packetLossProbability;
	}

	/**
	 * Capped at 0.5 on read in the same way as getLossRate, while the stored value is written
	 * unchanged.
	 */
	public double getDuplicateRate() {
		return Math.min(0.5, duplicateRate);
	}

	public void setDuplicateRate(double duplicateRate) {
		this.duplicateRate = duplicateRate;
	}

	public int getPacketSize() {
		return packetSize;
	}

	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}

	public String getBindAddress() {
		return bindAddress;
	}

	/**
	 * An empty string clears the address. Any other value that differs from the current one is
	 * passed to InetAddress.getByName before it is stored, so an unresolvable name throws
	 * UnknownHostException and keeps the old address. Passing the current address again skips the
	 * lookup. Null takes the lookup path and ends up stored as null.
	 */
	public void setBindAddress(String address) throws UnknownHostException {
		if (address != null && address.length() == 0) {
			this.bindAddress = null;
		} else {

			if (bindAddress == null || !bindAddress.equals(address)) {
				
				// check if this address is valid
				InetAddress.getByName(address);
				this.bindAddress = address;
			}
		}
	}

	@Override
	public short getType() {
		return 2504;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int size = super.getSizeHint(buffer);

		// One signed byte; getBodySize counts 14 known blocks, or 13 when bindAddress is null.
		int fieldCount = buffer.get();
		for (int i = 0; i < fieldCount; i++) {

			// block size
			final int blockSize = BufferCodec.readSerialized(buffer);

			int fieldType = buffer.getInt();
			final int fieldPos = buffer.position();

			// Values are assigned without the setters' checks, so a decoded buffer size below
			// 10240 is kept as is, and a decoded maximum does not adjust initialBufferSize.
			switch (fieldType) {

			case 283602630:
				// max buffer size
				maxBufferSize = BufferCodec.readIntValue(buffer);
				break;

			case -1445116929:
				// packet size
				packetSize = BufferCodec.readIntValue(buffer);
				break;

			case -1969290889:
				// duplicate rate
				duplicateRate = BufferCodec.readDouble(buffer);
				break;

			case -332628511:
				// resend limit
				retryLimit = BufferCodec.readIntValue(buffer);
				break;

			case -254436934:
				// loss rate
				lossRate = BufferCodec.readDouble(buffer);
				break;

			case 880263986:
				// min buffer size
				minBufferSize = BufferCodec.readIntValue(buffer);
				break;

			case 1499289593:
				// initial buffer size
				initialBufferSize = BufferCodec.readIntValue(buffer);
				break;

			case 1715418633:
				// bind address
				bindAddress = BufferCodec.readUtf16String(buffer);
				break;

			case 1848673797:
				// send buffer size
				sendBufferSize = BufferCodec.readIntValue(buffer);
				break;

			case -1205322100:
				// local port
				localPort = BufferCodec.readIntValue(buffer);
				break;

			case -180244880:
				// queue size
				queueSize = BufferCodec.readIntValue(buffer);
				break;

			case -1000461619:
				// checksum
				checksumEnabled = BufferCodec.readBoolean(buffer);
				break;

			case -1107027634:
				// out rate
				outRate = BufferCodec.readIntValue(buffer);
				break;

			case -1184779355:
				// in rate
				inRate = BufferCodec.readIntValue(buffer);
				break;

			default:
				// Unlisted tags go to addBlock with their block size and tag.
				addBlock(buffer, blockSize, fieldType, size);
				break;
			}
			// Runs for every block after the switch, with the value's start position and stated
			// size.
			readBlock(buffer, fieldPos, blockSize, fieldType);
		}

		return size + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int size = super.getBodySize(buffer);

		byte fieldCount = 0;
		// The count is unknown until all blocks are written, so its byte is reserved here and
		// patched through writeBlocks.
		int fieldCountPos = reserveByte(buffer);

		// initial buffer size
		fieldCount++;
		// Write order differs from the decode switch order, which is allowed because decoding
		// dispatches on tags.
		final int initBuffPos = reserveLengthField(buffer, 1499289593);
		BufferCodec.putInt(initialBufferSize, buffer);
		patchLength(buffer, initBuffPos);

		// min buffer size
		fieldCount++;
		final int minBuffPos = reserveLengthField(buffer, 880263986);
		BufferCodec.putInt(minBufferSize, buffer);
		patchLength(buffer, minBuffPos);

		// resend limit
		fieldCount++;
		final int resendPos = reserveLengthField(buffer, -332628511);
		BufferCodec.putInt(retryLimit, buffer);
		patchLength(buffer, resendPos);

		// checksum enabled
		fieldCount++;
		final int chksumPos = reserveLengthField(buffer, -1000461619);
		BufferCodec.putBoolean(checksumEnabled, buffer);
		patchLength(buffer, chksumPos);

		// Skipping a null address lowers the count by one, and a reader then keeps its own
		// bindAddress.
		if (bindAddress != null) {

			// field position
			fieldCount++;
			final int pos = reserveLengthField(buffer, 1715418633);

			// bind address
			BufferCodec.writeUtf16String(bindAddress, buffer);
			patchLength(buffer, pos);
		}

		// local port
		fieldCount++;
		final int localPortPos = reserveLengthField(buffer, -1205322100);
		BufferCodec.putInt(localPort, buffer);
		patchLength(buffer, localPortPos);

		// out rate
		fieldCount++;
		final int outRatePos = reserveLengthField(buffer, -1107027634);
		BufferCodec.putInt(outRate, buffer);
		patchLength(buffer, outRatePos);

		// in rate
		fieldCount++;
		final int inRatePos = reserveLengthField(buffer, -1184779355);
		BufferCodec.putInt(inRate, buffer);
		patchLength(buffer, inRatePos);

		// max buffer size
		fieldCount++;
		final int maxBuffPos = reserveLengthField(buffer, 283602630);
		BufferCodec.putInt(maxBufferSize, buffer);
		patchLength(buffer, maxBuffPos);

		// send buffer size
		fieldCount++;
		final int sendBuffPos = reserveLengthField(buffer, 1848673797);
		BufferCodec.putInt(sendBufferSize, buffer);
		patchLength(buffer, sendBuffPos);

		// loss rate
		fieldCount++;
		final int lossRatePos = reserveLengthField(buffer, -254436934);
		BufferCodec.putDouble(lossRate, buffer);
		patchLength(buffer, lossRatePos);

		// duplication rate
		fieldCount++;
		final int dupRatePos = reserveLengthField(buffer, -1969290889);
		BufferCodec.putDouble(duplicateRate, buffer);
		patchLength(buffer, dupRatePos);

		// packet size
		fieldCount++;
		final int packSizePos = reserveLengthField(buffer, -1445116929);
		BufferCodec.putInt(packetSize, buffer);
		patchLength(buffer, packSizePos);

		// queue size
		fieldCount++;
		final int queueSizePos = reserveLengthField(buffer, -180244880);
		BufferCodec.putInt(queueSize, buffer);
		patchLength(buffer, queueSizePos);

		writeBlocks(buffer, fieldCount, fieldCountPos, size);
		return size + 1;
	}
}
