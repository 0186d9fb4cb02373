package com.lanladex.loader.loader.data;

/**
 * One file of a compilation, by name, with its content.
 */
public class ItemData {

	private final String name;

	private final byte[] data;

	public ItemData(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public byte[] getData() {
		return data;
	}
}
