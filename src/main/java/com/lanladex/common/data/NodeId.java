/*
 * Holds the id as one int and exposes it as 4 bytes, as dotted decimal text, and in ByteBuffer and
 * Java serialization forms. morphTo rewrites the two kind bits in place, and
 * createDummyStorageNode uses it after reversing the given byte order.
 */
package com.lanladex.common.data;

import com.lanladex.common.tools.BufferCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;

/**
 * Identification of a node. The id is a 32 bit number whose lowest two bits
 * encode the node kind.
 */
public final class NodeId implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int LEN = 4;

	// reserve the last two bits to distinguish node kind.
	public static final int RESERVED_BITS = 2;
	/**
	 * Longs up to 2^32-1 pass the assertion; the int cast keeps the low 32 bits, so large values
	 * become negative ints.
	 */
	public static final long RANGE = (long) Math.pow(2, 32);

	public static final byte NODE_TYPE_MASK = 3;
	public static final byte RESERVED_ENDING = 0;
	public static final byte STORAGE_NODE_ENDING = 1;
	public static final byte CLIENT_NODE_ENDING = 2;
	public static final byte SUPER_NODE_ENDING = 3;


	/**
	 * Id 0 ends in binary 00, so NULL_ID counts as reserved.
	 */
	public static final NodeId NULL_ID = new NodeId(0);

	private int id;

	public NodeId(byte[] idInBytes) {
		assert idInBytes != null;
		assert idInBytes.length == LEN;
		this.id = BufferCodec.bytesToInt(idInBytes);
	}

	/**
	 * Initialize the id with its dot-standard notation e.g. 10.0.0.9
	 */
	public NodeId(String id) {
		StringTokenizer tok = new StringTokenizer(id, ".");
		if (tok.countTokens() == 4) {
			byte[] idB = new byte[LEN];
			for (int i = 0; i < LEN; i++) {
				// Negative parts get 256 added and each part is cast to a byte, so "-1" and "255"
				// both give 0xFF; exactly four parts are required.
				int b = Integer.parseInt(tok.nextToken());
				if (b < 0) {
					b = b + 256;
				}
				idB[i] = (byte) b;
			}
			this.id = BufferCodec.bytesToInt(idB);
		} else {
			throw new NumberFormatException("An id must contain for dot-separated numbers, e.g. 133.127.0.9");
		}
	}

	public NodeId(int idInt) {
		this.id = idInt;
	}

	public NodeId(long idInLong) {
		assert idInLong < RANGE;
		this.id = (int) idInLong;
	}

	public static NodeId createFromData(ByteBuffer data) {
		byte[] idBytes = new byte[LEN];
		data.get(idBytes);
		return new NodeId(idBytes);
	}

	public boolean isSuper() {
		if ((id & NODE_TYPE_MASK) == SUPER_NODE_ENDING) {
			return true;
		}
		return false;
	}

	public boolean isStorage() {
		if ((id & NODE_TYPE_MASK) == STORAGE_NODE_ENDING) {
			return true;
		}
		return false;
	}

	public boolean isClient() {
		if ((id & NODE_TYPE_MASK) == CLIENT_NODE_ENDING) {
			return true;
		}
		return false;
	}

	public boolean isReserved() {
		if ((id & NODE_TYPE_MASK) == RESERVED_ENDING) {
			return true;
		}
		return false;
	}

	public NodeId morphTo(byte typeByte) {
		// Clears the two low bits and ORs in the type, mutating this id: 9 (binary 1001) morphed
		// to SUPER_NODE_ENDING becomes 11 (binary 1011).
		id = ((id >> RESERVED_BITS) << RESERVED_BITS) | typeByte; 
		return this;
	}

	public byte[] getBytes() {
		return BufferCodec.intToBytes(id);
	}

	public int toInt() {
		return id;
	}

	public boolean equals(Object obj) {
		if (obj instanceof NodeId && ((NodeId) obj).id == id)
			return true;
		else
			return false;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		String str = "";
		byte[] b_id = getBytes();
		for (int i = 0;; i++) {
			// Bytes are shown unsigned, so 0xFF prints as 255 rather than -1.
			int t = b_id[i];
			if (t < 0)
				t = t + 256;
			str = str.concat(Integer.toString(t));
			if (i == b_id.length - 1)
				break;
			str = str.concat(".");
		}
		return str;
	}

	public void toBytes(ByteBuffer data) {
		BufferCodec.putInt(id, data);
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		// Java serialization writes only the 4 id bytes, and readObject reads them back in the
		// same order.
		out.write(getBytes());
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException {
		byte[] idBytes = new byte[LEN];
		in.readFully(idBytes);
		this.id = BufferCodec.bytesToInt(idBytes);
	}

	public static NodeId createDummyStorageNode(byte[] revertedID, boolean superNode) {
		// A reversed copy of the bytes is built before decoding, and then the storage or super
		// ending is forced onto the result.
		byte[] id = new byte[revertedID.length];
		for (int i = 0; i < id.length; i++)
			id[i] = revertedID[revertedID.length - i - 1]; // the given id is in reversed byte order
		NodeId nid = new NodeId(id);
		nid.morphTo(superNode? SUPER_NODE_ENDING : STORAGE_NODE_ENDING);
		return nid;
	}
}
