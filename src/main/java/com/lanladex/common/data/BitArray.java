/*
 * A bit vector of len bits packed into bytes, where bit pos sits in byte pos/8 under mask
 * BIT_MASKS[pos%8], so bit 0 is the low bit of byte 0. Bits can be set, toggled, searched, merged,
 * appended by grow and removed by removeBit, and toBytes/readFrom move the array through a
 * ByteBuffer in a run-length layout. EMPTY is a shared instance with no byte array; clone, equals
 * and toBytes treat it specially, and readFrom returns it for any zero-length array.
 */
package com.lanladex.common.data;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class BitArray implements Cloneable {
	public final static BitArray EMPTY = new BitArray();

	public static final byte[] BIT_MASKS = { 1, 2, 4, 8, 16, 32, 64, (byte) 128 };

	protected byte[] bytes;

	protected int len;

	private BitArray() {

	}

	public BitArray(int size) {
		this(size, new byte[bytesFor(size)]);
	}

	public BitArray(int size, byte[] bytes) {
		this.len = size;
		this.bytes = bytes;
	}

	public void grow() {
		int newSize = len + 1;
		// The array is reallocated only when the new length crosses a byte boundary: going from 8
		// to 9 bits needs a second byte, while going from 9 to 10 reuses the array.
		int newBytes = bytesFor(newSize);
		if (newBytes != bytes.length) {
			byte[] tmp = new byte[newBytes];
			System.arraycopy(bytes, 0, tmp, 0, bytes.length);
			bytes = tmp;
		}
		len = newSize;

		// Bits past len in the last byte are not kept at zero (removeBit leaves the old top bit in
		// place), so the new bit is cleared explicitly.
		if (isSet(len - 1)) {
			toggle(len - 1);
		}

	}

	protected static int bytesFor(int size) {
		// This is the ceiling of size/8 for positive sizes: 8 gives 1 and 9 gives 2; size 0 also
		// gives 1, because integer division truncates toward zero.
		return (size - 1) / Byte.SIZE + 1;
	}

	public void set(int pos) {
		assert pos >= 0 && pos < len;
		int posByte = pos / Byte.SIZE;
		int posBit = pos % Byte.SIZE;
		bytes[posByte] = (byte) (bytes[posByte] | BIT_MASKS[posBit]);
	}

	public void toggle(int pos) {
		assert pos >= 0 && pos < len;
		int posByte = pos / Byte.SIZE;
		int posBit = pos % Byte.SIZE;
		bytes[posByte] = (byte) (bytes[posByte] ^ BIT_MASKS[posBit]);
	}

	public void clearIfSet(int pos) {
		if (isSet(pos)) {
			toggle(pos);
		}
	}

	public void orBytes(int fromBit, int toBit, byte[] array) {
		// fromBit must be byte aligned. Bytes from fromBit/8 up to, but excluding, toBit/8 and the
		// byte count are ORed from array[0] onward, so fromBit 8 and toBit 24 merge array[0..1]
		// into bytes 1 and 2.
		assert (fromBit % Byte.SIZE == 0);
		int fromByte = fromBit / Byte.SIZE;
		int toByte = toBit / Byte.SIZE;
		int max = (len - 1) / Byte.SIZE + 1;
		for (int i = Math.max(fromByte, 0); i < Math.min(max, toByte); i++) {
			bytes[i] |= array[i - fromByte];
		}
	}

	public boolean isSet(int pos) {
		assert pos >= 0 && pos < len : pos + ", " + len;
		int posByte = pos / Byte.SIZE;
		int posBit = pos % Byte.SIZE;
		return (bytes[posByte] & BIT_MASKS[posBit]) != 0;
	}

	public byte getByteAt(int fromBit) {
		assert fromBit % Byte.SIZE == 0 : fromBit + ", " + len;
		if (fromBit >= 0 && fromBit < len) {
			int fromByte = fromBit / Byte.SIZE;
			return bytes[fromByte];
		} else {
			return 0;
		}
	}

	public int size() {
		return len;
	}

	/**
	 * end is exclusive, so the bit at end itself is never examined.
	 */
	public boolean hasUnsetInRange(int start, int end) {
		assert start >= 0;
		assert end < len;
		for (int i = start; i < end; i++) {
			if (!isSet(i)) {
				return true;
			}

		}
		return false;
	}

	public int firstUnsetInRange(int start, int end) {
		for (int i = start; i < end; i++) {
			if (!isSet(i)) {
				return i;
			}

		}
		return -1;
	}

	public String toString() {
		String res = "";
		for (int i = 0; i < size(); i++) {
			res += isSet(i) ? "1" : "0";
		}
		return res;
	}

	/**
	 * The search runs from pos to the end, then wraps to 0 up to pos; with only bit 0 clear and
	 * pos 3 it returns 0, and it returns -1 when every bit is set.
	 */
	public int firstUnsetFrom(int pos) {
		for (int i = pos; i < len; i++) {
			if (!isSet(i)) {
				return i;
			}
		}
		for (int i = 0; i < pos; i++) {
			if (!isSet(i)) {
				return i;
			}
		}
		return -1;
	}

	public BitArray clone() {
		if (this == EMPTY) {
			return EMPTY;
		}

		BitArray b = new BitArray();
		b.bytes = new byte[bytes.length];
		b.len = len;
		System.arraycopy(bytes, 0, b.bytes, 0, bytes.length);
		return b;
	}

	public boolean hasAnyUnset() {
		boolean diff = false;
		// Every byte but the last is compared whole; the final up to eight bits are checked one by
		// one, so spare bits past len in the last byte are ignored.
		for (int i = 0; i < bytes.length - 1; i++) {
			if (bytes[i] != (byte) 0xFF) {
				diff = true;
				break;
			}
		}
		for (int i = Math.max(0, len - 8); i < len; i++) {
			if (!isSet(i)) {
				diff = true;
				break;
			}
		}
		return diff;
	}

	public void union(BitArray bitArray) {
		assert bitArray.size() == this.size();
		int min = Math.min(bytes.length, bitArray.bytes.length);
		for (int i = 0; i < min; i++) {
			bytes[i] |= bitArray.bytes[i];
		}
	}

	public boolean equals(Object o) {
		if (o instanceof BitArray) {
			if ((this == EMPTY)) {
				if (o == EMPTY)
					return true;
				else
					return false;
			} else if (o == EMPTY)
				return false;
			BitArray other = (BitArray) o;
			if (other.len == len) {
				// Whole bytes are compared, so two arrays with the same bits but different spare
				// bits past len are unequal; hashCode hashes the same bytes.
				for (int i = 0; i < bytes.length; i++) {
					if (bytes[i] != other.bytes[i])
						return false;
				}
			} else
				return false;
		} else
			return false;
		return true;
	}

	public int hashCode() {
		return len * 31 + Arrays.hashCode(bytes);
	}

	public void toBytes(ByteBuffer data) {
		data.put((byte) 2);
		if (this != EMPTY && len != 0) {
			BufferCodec.encodeVarInt(data, len);

			// This short is a placeholder for the byte size of the run table that follows; it is
			// patched once the table is written, so readFrom can find the literal bytes appended
			// after the table.
			int missingPosition = data.position();
			data.putShort((short) 0);

			// Runs repeat in the cycle all-0xFF, mixed, all-zero, mixed, and any run may have
			// length 0; for example FF FF 3C 00 yields runs 2, 1, 1, with 3C as the only literal
			// byte.
			for (int i = 0; i < bytes.length;) {
				int start = i;
				while (i < bytes.length && bytes[i] == (byte) 0xFF) {
					i++;
				}
				BufferCodec.encodeVarInt(data, i - start);
				if (i == bytes.length) {
					break;
				}
				start = i;
				while (i < bytes.length && (bytes[i] != (byte) 0xFF && bytes[i] != 0x00)) {
					i++;
				}
				BufferCodec.encodeVarInt(data, i - start);
				if (i == bytes.length) {
					break;
				}
				start = i;
				while (i < bytes.length && bytes[i] == 0x00) {
					i++;
				}
				BufferCodec.encodeVarInt(data, i - start);
				if (i == bytes.length) {
					break;
				}
				start = i;
				while (i < bytes.length && (bytes[i] != (byte) 0xFF && bytes[i] != 0x00)) {
					i++;
				}
				BufferCodec.encodeVarInt(data, i - start);
			}
			int end = data.position();

			data.position(missingPosition);
			assert (end - missingPosition < Short.MAX_VALUE);
			data.putShort((short) (end - missingPosition - 2));
			data.position(end);

			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] != (byte) 0xFF && bytes[i] != 0x00) {
					data.put(bytes[i]);
				}
			}
		}
		// special case for empty or zero-length bitArray, only write the tag + 0
		else {
			BufferCodec.encodeVarInt(data, 0);
		}
	}

	public static BitArray readFrom(ByteBuffer data) {
		byte serializeTag = data.get();
		assert (serializeTag == 1 || serializeTag == 2);

		int bitArrayLen = BufferCodec.decodeVarInt(data);
		// decode the empty special case
		if (bitArrayLen == 0) {
			// Both EMPTY and a zero-length array are written as the tag plus 0.
			return BitArray.EMPTY;
		}
		BitArray val = new BitArray();
		val.len = bitArrayLen;
		int valBytes = bytesFor(bitArrayLen);
		val.bytes = new byte[valBytes];

		// tag 1: raw bytes, tag 2: run-length encoded
		if (serializeTag == 1) {
			data.get(val.bytes);
		} else {
			int byteIdx = 0;
			// Run varints are read in sequence from the current position, while literal bytes are
			// fetched by absolute index from additionalPosition, the start of the trailer.
			int misc = data.getShort();
			int additionalPosition = data.position() + misc;

			while (byteIdx < valBytes) {
				int startByteIdx = byteIdx;
				byteIdx += BufferCodec.decodeVarInt(data);
				while (byteIdx > startByteIdx) {
					val.bytes[startByteIdx] = (byte) 0xFF;
					startByteIdx += 1;
				}
				if (byteIdx == valBytes) {
					break;
				}
				startByteIdx = byteIdx;
				byteIdx += BufferCodec.decodeVarInt(data);
				while (byteIdx > startByteIdx) {
					val.bytes[startByteIdx] = data.get(additionalPosition++);
					startByteIdx += 1;
				}
				if (byteIdx == valBytes) {
					break;
				}
				byteIdx += BufferCodec.decodeVarInt(data);
				if (byteIdx == valBytes) {
					break;
				}
				startByteIdx = byteIdx;
				byteIdx += BufferCodec.decodeVarInt(data);
				while (byteIdx > startByteIdx) {
					val.bytes[startByteIdx] = data.get(additionalPosition++);
					startByteIdx += 1;
				}
			}
			// This leaves the buffer just past the literal bytes, that is, after the whole
			// encoding.
			data.position(additionalPosition);
		}

		return val;
	}

	public void removeBit(int pos) {
		// Every bit above pos is shifted down one place, and the old top bit is not cleared. The
		// array is trimmed when the byte count drops, so going from len 9 to 8 leaves one byte.
		for (int i = pos; i < len - 1; i++) {
			if (isSet(i + 1)) {
				set(i);
			} else {
				clearIfSet(i);
			}
		}
		len--;
		if (bytesFor(len) < bytes.length) {
			byte[] tmp = new byte[bytesFor(len)];
			System.arraycopy(bytes, 0, tmp, 0, tmp.length);
			bytes = tmp;
		}
	}
}
