package com.lanladex.api;

import java.nio.ByteBuffer;

/**
 * An event sent to the api caller on its event channel: the id of the task it tells of, the type
 * of the task's messages and the event's value.
 */
public class EventApiMessage {

	/** size of the body: id, type and value */
	public static final int SIZE = 4 + 1 + 4;

	private final int id;

	private final byte type;

	private final int value;

	public EventApiMessage(int id, byte type, int value) {
		this.id = id;
		this.type = type;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public byte getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public void toBytes(ByteBuffer data) {
		data.putInt(id);
		data.put(type);
		data.putInt(value);
	}

	public static EventApiMessage createFromData(ByteBuffer data) {
		return new EventApiMessage(data.getInt(), data.get(), data.getInt());
	}

	@Override
	public String toString() {
		return "Event[id " + id + ", type " + type + ", value " + value + "]";
	}
}
