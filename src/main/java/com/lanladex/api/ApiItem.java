package com.lanladex.api;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One typed value of an api message or of a structured field. Its binary form is a type byte
 * followed by the value: nothing for null, one byte for a Boolean or a Byte, four bytes for an
 * Integer, eight for a Long, and for a String a four byte length followed by its UTF-8 bytes.
 */
public class ApiItem {

	public static final byte TYPE_NULL = 0;
	public static final byte TYPE_BOOLEAN = 1;
	public static final byte TYPE_BYTE = 2;
	public static final byte TYPE_INTEGER = 3;
	public static final byte TYPE_LONG = 4;
	public static final byte TYPE_STRING = 5;

	private final Object value;

	/**
	 * @param value null, a Boolean, Byte, Integer, Long or String; an ApiItem is taken by its value
	 * @throws IllegalArgumentException for any other type
	 */
	public ApiItem(Object value) {
		if (value instanceof ApiItem)
			value = ((ApiItem) value).value;
		getType(value);
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public byte getType() {
		return getType(value);
	}

	private static byte getType(Object value) {
		if (value == null) return TYPE_NULL;
		if (value instanceof Boolean) return TYPE_BOOLEAN;
		if (value instanceof Byte) return TYPE_BYTE;
		if (value instanceof Integer) return TYPE_INTEGER;
		if (value instanceof Long) return TYPE_LONG;
		if (value instanceof String) return TYPE_STRING;
		throw new IllegalArgumentException("No api item type for " + value.getClass().getName());
	}

	/**
	 * @return the number of bytes that toBytes writes
	 */
	public int getSize() {
		switch (getType()) {
		case TYPE_NULL: return 1;
		case TYPE_BOOLEAN:
		case TYPE_BYTE: return 2;
		case TYPE_INTEGER: return 5;
		case TYPE_LONG: return 9;
		default: return 5 + ((String) value).getBytes(StandardCharsets.UTF_8).length;
		}
	}

	public void toBytes(ByteBuffer data) {
		byte type = getType();
		data.put(type);
		switch (type) {
		case TYPE_NULL: break;
		case TYPE_BOOLEAN: data.put((byte) (((Boolean) value).booleanValue() ? 1 : 0)); break;
		case TYPE_BYTE: data.put(((Byte) value).byteValue()); break;
		case TYPE_INTEGER: data.putInt(((Integer) value).intValue()); break;
		case TYPE_LONG: data.putLong(((Long) value).longValue()); break;
		default:
			byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
			data.putInt(text.length);
			data.put(text);
		}
	}

	/**
	 * Reads an item as toBytes wrote it.
	 * 
	 * @throws IllegalArgumentException for an unknown type byte
	 */
	public static ApiItem createFromData(ByteBuffer data) {
		byte type = data.get();
		switch (type) {
		case TYPE_NULL: return new ApiItem(null);
		case TYPE_BOOLEAN: return new ApiItem(Boolean.valueOf(data.get() != 0));
		case TYPE_BYTE: return new ApiItem(Byte.valueOf(data.get()));
		case TYPE_INTEGER: return new ApiItem(Integer.valueOf(data.getInt()));
		case TYPE_LONG: return new ApiItem(Long.valueOf(data.getLong()));
		case TYPE_STRING:
			int length = data.getInt();
			if (length < 0 || length > data.remaining())
				throw new IllegalArgumentException("Bad string length " + length);
			byte[] text = new byte[length];
			data.get(text);
			return new ApiItem(new String(text, StandardCharsets.UTF_8));
		default: throw new IllegalArgumentException("Unknown api item type " + type);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ApiItem)) return false;
		Object other = ((ApiItem) o).value;
		return value == null ? other == null : value.equals(other);
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
