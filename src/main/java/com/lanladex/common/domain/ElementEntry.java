package com.lanladex.common.domain;

import cipher.SymmetricKey;

import java.nio.ByteBuffer;

/**
 * An element key with the key that opens it, in the layout of CommandHost.
 */
public class ElementEntry extends CommandHost implements KeyEntry {

	public ElementEntry(ElementKey key, SymmetricKey value) {
		super(key, value);
	}

	public static ElementEntry read(ByteBuffer buff) {
		CommandHost host = CommandHost.read(buff);
		return new ElementEntry(host.getKey(), host.getValue());
	}

}
