/*
 * Carries one node's periodic status report: identity, address, transfer rates, stored data
 * against storage size, a tick number, loss rates and a flags byte. The ByteBuffer constructor
 * must read the fields in exactly the order toBytes writes them, after the fields handled by the
 * Message superclass. Neither side writes a field count or tags, so any change to one method must
 * be mirrored in the other.
 */
package app.tick;

import app.net.address.Address;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CommonUtils;

import java.nio.ByteBuffer;

import protocol.codec.Message;

public class TickMessage extends Message {
	private MachineId machineId;
	private NodeId storageNodeId;
	private Address address;
	private byte flags;

	private int currentUploadRate;
	private int currentDownloadRate;
	private int currentStoredData;
	private int storageSize;
	private int tickNr;
	private double inputLossRate;
	private double outputLossRate;

	public TickMessage(final MachineId machineId, final NodeId storageNodeId, final Address address, final int currentUploadRate, final int currentDownloadRate, final int currentStoredData, final int storageSize,
					   final int tickNr, final double inputLossRate, final double outputLossRate) {

		this.machineId = machineId;
		this.storageNodeId = storageNodeId;
		this.address = address;
		this.currentUploadRate = currentUploadRate;
		this.currentDownloadRate = currentDownloadRate;
		this.currentStoredData = currentStoredData;
		this.storageSize = storageSize;
		this.tickNr = tickNr;
		this.inputLossRate = inputLossRate;
		this.outputLossRate = outputLossRate;
	}

	/**
	 * Uses mask 1 of flags, while setLimited uses mask 2, so both settings travel in the single
	 * flags byte.
	 */
	public void setCanDownload(final boolean downloadAllowed) {
		flags = CommonUtils.toggleBits(flags, (byte) 1, downloadAllowed);
	}

	public void setLimited(final boolean limited) {
		flags = CommonUtils.toggleBits(flags, (byte) 2, limited);
	}

	@Override
	public byte getType() {
		// Type code that getType reports for this message.
		return 26;
	}

	/**
	 * Reads the address first and then the rates, which come in alphabetical field order rather
	 * than constructor order.
	 */
	public TickMessage(final ByteBuffer bb) {
		super(bb);

		assert bb != null;
		address = Address.readAddress(bb);
		currentDownloadRate = BufferCodec.readIntValue(bb);
		currentStoredData = BufferCodec.readIntValue(bb);
		currentUploadRate = BufferCodec.readIntValue(bb);
		inputLossRate = BufferCodec.readDouble(bb);
		machineId = MachineId.createFromData(bb);
		outputLossRate = BufferCodec.readDouble(bb);
		// A presence byte comes before the optional storage node id. Zero means the id is absent
		// and left null; any other value means the id bytes follow.
		final byte storageNodeIdAvailable = bb.get();
		if (storageNodeIdAvailable != 0) {
			storageNodeId = NodeId.createFromData(bb);
		}
		else {
			storageNodeId = null;
		}
		storageSize = BufferCodec.readIntValue(bb);
		tickNr = BufferCodec.readIntValue(bb);
		flags = BufferCodec.readByte(bb);
	}

	@Override
	public void toBytes(final ByteBuffer bb) {
		super.toBytes(bb);
		assert bb != null;

		// address and machineId must be set. A null storageNodeId is allowed and is written as a
		// single zero byte.
		assert address != null;
		address.toBytes(bb);
		BufferCodec.putInt(currentDownloadRate, bb);
		BufferCodec.putInt(currentStoredData, bb);
		BufferCodec.putInt(currentUploadRate, bb);
		BufferCodec.putDouble(inputLossRate, bb);
		assert machineId != null;
		machineId.toBytes(bb);
		BufferCodec.putDouble(outputLossRate, bb);
		if (storageNodeId == null) {
			bb.put((byte) 0);
		}
		else {
			bb.put((byte) 1);
			storageNodeId.toBytes(bb);
		}
		BufferCodec.putInt(storageSize, bb);
		BufferCodec.putInt(tickNr, bb);
		BufferCodec.putByte(flags, bb);
	}

	@Override
	public String toString() {
		// Lists the fields in wire order, one indented line each, with flags labelled "various".
		final StringBuilder sb = new StringBuilder(super.toString());

		sb.append("\t\taddress: ").append(address).append("\n");
		sb.append("\t\tcurrentDownloadRate: ").append(currentDownloadRate).append("\n");
		sb.append("\t\tcurrentStoredData: ").append(currentStoredData).append("\n");
		sb.append("\t\tcurrentUploadRate: ").append(currentUploadRate).append("\n");
		sb.append("\t\tinputLossRate: ").append(inputLossRate).append("\n");
		sb.append("\t\tmachineId: ").append(machineId).append("\n");
		sb.append("\t\toutputLossRate: ").append(outputLossRate).append("\n");
		sb.append("\t\tstorageNodeId: ").append(storageNodeId).append("\n");
		sb.append("\t\tstorageSize: ").append(storageSize).append("\n");
		sb.append("\t\ttickNr: ").append(tickNr).append("\n");
		sb.append("\t\tvarious: ").append(flags).append("\n");

		return sb.toString();
	}
}
