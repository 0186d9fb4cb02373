/*
 * Serializable status of a peer with type code 4101: a sealed identity, online time, last-seen
 * time and an optional list of server addresses. deriveKey decrypts the identity into a cached
 * info, and getCachedKey returns that info or, when nothing has been derived, the identity's own
 * info. The cached value is never serialized, so a freshly read PeerStatus has none until
 * deriveKey is called. MachineInfo here is the imported machine.MachineInfo, which a single-type
 * import makes take precedence over the same-package messages2.MachineInfo.
 */
package messages2;

import cipher.SymmetricKey;
import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;
import machine.MachineInfo;
import machine.SealedMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PeerStatus extends SerialObject {
	private double onlineTime;
	private SealedMessage identity;
	private long lastSeen;
	private ServerInfo[] addresses;
	private MachineInfo cachedKey;

	/**
	 * identity must already be set, either by deserialization or otherwise, or the call throws
	 * NullPointerException.
	 */
	public void deriveKey(final SymmetricKey k) {
		cachedKey = identity.decrypt(k);
	}

	public MachineInfo getCachedKey() {
		// Falls back to the sealed identity's own info when deriveKey has not run.
		if (cachedKey == null) {
			assert identity.getInfo() != null;
			return identity.getInfo();
		} else
			return cachedKey;
	}

	public ServerInfo[] getAddresses() {
		return addresses;
	}

	public double getOnlineTime() {
		return onlineTime;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	@Override
	public String toString() {
		// Depends on identity being set.
		return identity.toString() + ", online time: " + onlineTime;
	}

	@Override
	public short getType() {
		return 4101;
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
			case FIELD_identity:
				identity = SealedMessage.fromBuffer(source);
				break;
			case FIELD_onlineTime:
				onlineTime = BufferCodec.readDouble(source);
				break;
			case FIELD_lastSeen:
				lastSeen = BufferCodec.readLong(source);
				break;
			case FIELD_addresses:
				// Bounds the address count by the remaining bytes before the array is allocated,
				// so a corrupt count fails early.
				int n = checkedCount(source, BufferCodec.readCompactInt(source));
				addresses = new ServerInfo[n];
				for (int j = 0; j < n; ++j) {
					addresses[j] = ServerInfo.fromBytes(source);
				}
				break;
			// Unrecognized tags go to addBlock, and readBlock then runs for every field using its
			// start position and size.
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
		byte fieldCount = 0;
		int countPos = reserveByte(out);
		// identity and addresses are optional, while onlineTime and lastSeen are always written,
		// so fieldCount ranges from 2 to 4.
		if (identity != null) {
			fieldCount++;
			int x = reserveLengthField(out, FIELD_identity);
			identity.toBytes(out);
			patchLength(out, x);
		}
		fieldCount++;
		int x = reserveLengthField(out, FIELD_onlineTime);
		BufferCodec.putDouble(onlineTime, out);
		patchLength(out, x);
		if (addresses != null) {
			fieldCount++;
			int addressesPos = reserveLengthField(out, FIELD_addresses);
			// The element count comes first, then each ServerInfo writes itself; fromBytes reads
			// them back in the same order.
			BufferCodec.putVarInt(addresses.length, out);
			for (ServerInfo a : addresses)
				a.toBytes(out);
			patchLength(out, addressesPos);
		}
		fieldCount++;
		int lastSeenPos = reserveLengthField(out, FIELD_lastSeen);
		BufferCodec.putLong(lastSeen, out);
		patchLength(out, lastSeenPos);
		writeBlocks(out, fieldCount, countPos, s);
		return s + 1;
	}

	private static int checkedCount(final ByteBuffer source, final int n) {
		// Same guard as the other messages: a negative count, or one exceeding the remaining
		// bytes, throws BufferUnderflowException.
		if (n < 0 || n > source.remaining())
			throw new BufferUnderflowException();
		return n;
	}

	private static final int FIELD_identity = 2753232;
	private static final int FIELD_onlineTime = -401007680;
	private static final int FIELD_lastSeen = -1825923920;
	private static final int FIELD_addresses = -779082750;
}
