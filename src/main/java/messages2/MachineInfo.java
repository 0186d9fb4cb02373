/*
 * Serializable record with type code 4100 describing a machine: its owner address, machine id,
 * active and ready flags, a timestamp, a load figure, usage and capacity. The full constructor
 * fills every field from the settings, address and arguments and always sets ready to true. The
 * empty constructor exists for deserialization, where getSizeHint assigns fields by tag as they
 * appear. Because reading is driven by tags, a field missing from the stream keeps its default
 * value: zero, false or null.
 */
package messages2;

import app.net.address.Address;
import app.net.address.SimpleAddress;
import app.net.settings.NetworkTuningSettings;
import app.net.settings.TransferSettings;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class MachineInfo extends SerialObject {
	private SimpleAddress ownerKey;
	private MachineId machineId;
	private boolean active;
	private boolean ready;
	private long timestamp;
	private double load;
	private int usage;
	private int capacity;

	public MachineInfo(final NetworkTuningSettings network,
			final TransferSettings usage, final MachineId id,
			final boolean active, final Address address, final double load) {
		// A null id fails only when assertions are enabled; otherwise it is stored as is and later
		// skipped when writing.
		assert id != null;
		// The record keeps the result of address.copy(), not the caller's object.
		this.ownerKey = address.copy();
		this.machineId = id;
		this.active = active;
		this.timestamp = usage.getSizeLimit();
		this.capacity = network.getSendBufferSize();
		this.usage = network.getMaxBufferSize();
		this.load = load;
		this.ready = true;
	}

	@Override
	public short getType() {
		return 4100;
	}

	/**
	 * Leaves every field at its default value until getSizeHint reads a stream into it.
	 */
	public MachineInfo() {

	}

	@Override
	public int getSizeHint(final ByteBuffer source) {
		int size = super.getSizeHint(source);
		byte count = source.get();
		for (int i = 0; i < count; ++i) {
			int s = BufferCodec.readSerialized(source);
			int t = source.getInt();
			int p = source.position();
			switch (t) {
			case FIELD_active:
				active = BufferCodec.readBoolean(source);
				break;
			case FIELD_capacity:
				capacity = BufferCodec.readIntValue(source);
				break;
			case FIELD_load:
				load = BufferCodec.readDouble(source);
				break;
			case FIELD_machineId:
				// The machine id and owner address are each rebuilt from the buffer by their own
				// type's reader.
				machineId = MachineId.createFromData(source);
				break;
			case FIELD_ownerKey:
				ownerKey = SimpleAddress.readPlain(source);
				break;
			case FIELD_ready:
				ready = BufferCodec.readBoolean(source);
				break;
			case FIELD_timestamp:
				timestamp = BufferCodec.readLong(source);
				break;
			case FIELD_usage:
				usage = BufferCodec.readIntValue(source);
				break;
			// Unrecognized tags are handed to addBlock rather than treated as errors.
			default:
				addBlock(source, s, t, size);
			}
			readBlock(source, p, s, t);
		}
		return size + 1;
	}

	@Override
	public int getBodySize(final ByteBuffer out) {
		int s = super.getBodySize(out);
		byte fc = 0;
		int y = reserveByte(out);
		// ownerKey and machineId are written only when non-null, and the other six fields always,
		// so fc ranges from 6 to 8; with a null ownerKey it reaches 7.
		if (ownerKey != null) {
			fc++;
			int x = reserveLengthField(out, FIELD_ownerKey);
			ownerKey.toBytes(out);
			patchLength(out, x);
		}
		fc++;
		int x = reserveLengthField(out, FIELD_load);
		BufferCodec.putDouble(load, out);
		patchLength(out, x);
		fc++;
		x = reserveLengthField(out, FIELD_ready);
		BufferCodec.putBoolean(ready, out);
		patchLength(out, x);
		if (machineId != null) {
			fc++;
			x = reserveLengthField(out, FIELD_machineId);
			machineId.toBytes(out);
			patchLength(out, x);
		}
		fc++;
		x = reserveLengthField(out, FIELD_usage);
		BufferCodec.putInt(usage, out);
		patchLength(out, x);
		fc++;
		x = reserveLengthField(out, FIELD_timestamp);
		BufferCodec.putLong(timestamp, out);
		patchLength(out, x);
		fc++;
		x = reserveLengthField(out, FIELD_capacity);
		BufferCodec.putInt(capacity, out);
		patchLength(out, x);
		fc++;
		x = reserveLengthField(out, FIELD_active);
		BufferCodec.putBoolean(active, out);
		patchLength(out, x);
		// writeBlocks receives the final count together with the byte position y that was reserved
		// for it.
		writeBlocks(out, fc, y, s);
		return s + 1;
	}

	private static final int FIELD_load = 49835185;
	private static final int FIELD_ready = -949686844;
	private static final int FIELD_machineId = -1443801150;
	private static final int FIELD_usage = -1905344507;
	private static final int FIELD_timestamp = -710337417;
	private static final int FIELD_ownerKey = -1147692044;
	private static final int FIELD_capacity = 1957241260;
	private static final int FIELD_active = -1065510214;
}
