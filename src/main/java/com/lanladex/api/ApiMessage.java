package com.lanladex.api;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A command to the api or its answer: a list of typed items (see ApiItem). In a command, item 0
 * is the command's name and the items after it are its arguments. A message that came in over an
 * api connection knows that connection's event handler and its own sequence number.
 */
public class ApiMessage {

	private final Object[] items;

	private int sequenceNumber;

	private ApiEventHandler eventHandler;

	/**
	 * @param items the items, each null, a Boolean, Byte, Integer, Long or String
	 */
	public ApiMessage(Object... items) {
		this.items = items == null ? new Object[0] : items;
	}

	public Object getItem(int index) {
		return items[index];
	}

	public Object[] getItems() {
		return items;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * @return the event handler of the connection this message came in on, or null
	 */
	public ApiEventHandler getEventHandler() {
		return eventHandler;
	}

	public void setEventHandler(ApiEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	/**
	 * @return the number of bytes that toBytes writes
	 */
	public int getSize() {
		int size = 2;
		for (int i = 0; i < items.length; i++)
			size += new ApiItem(items[i]).getSize();
		return size;
	}

	/**
	 * Writes a short count followed by the items in the form ApiItem gives them.
	 */
	public void toBytes(ByteBuffer data) {
		data.putShort((short) items.length);
		for (int i = 0; i < items.length; i++)
			new ApiItem(items[i]).toBytes(data);
	}

	public static ApiMessage createFromData(ByteBuffer data) {
		int count = data.getShort();
		if (count < 0)
			throw new IllegalArgumentException("Bad item count " + count);
		Object[] items = new Object[count];
		for (int i = 0; i < count; i++)
			items[i] = ApiItem.createFromData(data).getValue();
		return new ApiMessage(items);
	}

	@Override
	public String toString() {
		return Arrays.toString(items);
	}
}
