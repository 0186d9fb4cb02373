/*
 * Wraps a 20-byte key with byte-wise ordering, a hash built from its edge bytes, hex and
 * ByteBuffer conversion, and a two-byte mini key taken from its first bytes. A key can also be
 * assembled from a PartialKey prefix plus another key's tail, and integrity checks are handed to
 * PartialKey.
 */
package com.lanladex.common.data;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.PartitionedServerInfo;
import com.lanladex.common.addresses.ServerInfoManager;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.common.tools.FormatUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class HashKey implements Serializable, Comparable {

	private static final long serialVersionUID = 1L;

	public static final int HASH_LEN = 20;
	public static final int LEN = 20;

	private int hash = 0;

	private byte[] key;

	public HashKey(byte[] key) {
		this(key,0);
	}

	/**
	 * Creates a HashKey from a 20 byte array starting at offset
	 */
	public HashKey(byte[] hashKey, int offset) {
		// With offset 0 the fresh array is replaced by the caller's own array, so later changes to
		// that array show through this key; any other offset copies 20 bytes.
		this.key = new byte[LEN];
		if (offset == 0) {
			assert hashKey.length == HASH_LEN;
			key = hashKey;
		} else {
			System.arraycopy(hashKey, offset, key, 0, LEN);
		}
		calcHash();

	}

	public HashKey(PartialKey metaKey, HashKey content) {
		key = new byte[LEN];
		byte[] contentKey = content.getKey();
		// first 5 bytes from the partial key, remaining 15 from the content key
		System.arraycopy(metaKey.getBytes(), 0, key, 0, 5);
		System.arraycopy(contentKey, 0, key, 5, LEN - 5);
		calcHash();
	}

	public HashKey(short miniKey) {
		key = new byte[HASH_LEN];
		// The short is stored high byte first in bytes 0 and 1, with the rest zero, so getMiniKey
		// returns miniKey again.
		key[0] = (byte) (miniKey >> 8);
		key[1] = (byte) (miniKey & 0xFF);
		calcHash();
	}

	public HashKey(String hexStringKey) {
		// Shorter hex strings are padded on the right with '0', so "AB" becomes byte 0xAB followed
		// by 19 zero bytes.
		if (hexStringKey.length() < HASH_LEN * 2) {
			int missingHex = HASH_LEN * 2 - hexStringKey.length();
			for (int i = 0; i < missingHex; i++) {
				hexStringKey = hexStringKey.concat("0");
			}
		}
		this.key = FormatUtils.hexToBytes(hexStringKey);
		calcHash();
	}

	private void calcHash() {
		// Only bytes 0, 1, 18 and 19 feed the hash, so keys that differ only in the middle share a
		// hash; equal keys always agree.
		hash = (key[0] << 24) | (key[1] << 16) | (key[HASH_LEN - 2] << 8) | key[HASH_LEN - 1];
	}

	public static HashKey createFromData(ByteBuffer data) {
		byte[] bytesKey = new byte[HASH_LEN];
		data.get(bytesKey);
		return new HashKey(bytesKey);
	}

	/**
	 * Compares byte-wise: returns the difference (other minus this) of the
	 * first differing bytes, zero if equal.
	 */
	public int compareTo(HashKey other) {
		// Bytes compare as signed values, so 0x80 ranks below 0x7F.
		for (int i = 0;; i++) {
			if (other.key[i] != key[i]) {
				return other.key[i] - key[i];
			} else if (i + 1 == HASH_LEN) {
				break;
			}
		}

		return 0;
	}

	public boolean equals(Object other) {
		if (other instanceof HashKey && compareTo((HashKey) other) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		return hash;
	}

	public byte[] getKey() {
		return key;
	}

	public String toString() {
		return getHexString();
	}

	public String getHexString() {
		return FormatUtils.bytesToHex(key);
	}

	public void toBytes(ByteBuffer data) {
		data.put(key);
	}

	public void checkIntegrity(byte[] meta) throws IntegrityCheckFailedException {
		new PartialKey(this).checkIntegrity(meta);
	}

	public short getMiniKey() {
		return getMiniKey(key);
	}

	public static short getMiniKey(byte[] key) {
		// The low byte is masked so its sign bit does not spread into the high byte: 0x12 and 0xF0
		// give 0x12F0.
		return (short) (((key[0]) << 8) | (key[1] & 0xFF));
	}

	public static void main(String[] args) throws NotConnectedToNetworkException, InterruptedException {
		// Blocks until server info is refreshed, then prints which fragment server address the
		// key's mini key maps to.
		ServerInfoManager.getInstance().awaitRefresh(true);
		PartitionedServerInfo fragInfo = (PartitionedServerInfo) ServerInfoManager.getInstance().getServerInfo(
				EServerType.FRAGMENT);

		HashKey key = new HashKey("B7F749B78F183881E1ECBFFB43F588D907BE5323");
		System.out.println(fragInfo.getAddressFor(key.getMiniKey()) + " for " + key);

	}

	public static HashKey mock() {
		byte[] b = new byte[HASH_LEN];
		CommonUtils.random.nextBytes(b);
		return new HashKey(b);
	}

	public int compareTo(Object other) {
		return compareTo((HashKey) other);
	}
}
