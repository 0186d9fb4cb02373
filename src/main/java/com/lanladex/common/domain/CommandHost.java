/*
 * Pairs an ElementKey with a SymmetricKey and writes or reads them as one record: a type byte of
 * 1, then the ElementKey, then the SymmetricKey. read expects the same order that toBytes writes.
 */
package com.lanladex.common.domain;

import cipher.SymmetricKey;

import java.nio.ByteBuffer;
import java.util.Objects;

public class CommandHost {
	
	private ElementKey key;
	private SymmetricKey value;
	
	public CommandHost(ElementKey key, SymmetricKey value) {
		this.key = key;
		this.value = value;
	}
	
	public ElementKey getKey() {
		return key;
	}
	
	public SymmetricKey getValue() {
		return value;
	}
	
	public void toBytes(ByteBuffer buff) {
		buff.put((byte) 1);
		key.toBytes(buff);
		value.toBytes(buff);
	}
	
	public static CommandHost read(ByteBuffer buff) {
		byte type = buff.get();
		assert type == 1;
		ElementKey key = ElementKey.createFromData(buff);
		SymmetricKey value = SymmetricKey.readKey(buff);
		return new CommandHost(key, value);
	}
	
	/**
	 * Only the ElementKey decides equality and the hash. Two hosts with the same key but different
	 * symmetric keys count as equal.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof CommandHost)) {
			return false;
		}
		CommandHost ch = (CommandHost) other;
		return ch.key.equals(key);
	}
	
	public int hashCode() {
		return Objects.hashCode(key);
	}

}
