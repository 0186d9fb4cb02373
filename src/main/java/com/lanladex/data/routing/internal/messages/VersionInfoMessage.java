/*
 * Message of wire type 84 holding a build number, a compilation string and an id. The values are
 * set either by the field constructor or decoded after the base Message fields in the order build,
 * compilation, id. toBytes writes them in that same order, so the two stay symmetric.
 */
package com.lanladex.data.routing.internal.messages;

import com.lanladex.common.tools.BufferCodec;

import protocol.codec.Message;

import java.nio.ByteBuffer;

public class VersionInfoMessage extends Message {
	private int build;
	private String compilation;
	private int id;

	public VersionInfoMessage(int id, String compilation, int build) {
		this.id = id;
		this.compilation = compilation;
		this.build = build;
	}

	@Override
	public byte getType() {
		return 84;
	}

	public VersionInfoMessage(ByteBuffer b) {
		super(b);
		assert b != null;

		build = BufferCodec.readIntValue(b);
		compilation = BufferCodec.readUtf16String(b);
		id = BufferCodec.readIntValue(b);
	}

	@Override
	public void toBytes(ByteBuffer b) {
		super.toBytes(b);
		assert b != null;

		BufferCodec.putInt(build, b);
		// compilation must be non-null here, but the field constructor accepts null without
		// checking.
		assert compilation != null;
		BufferCodec.writeUtf16String(compilation, b);
		BufferCodec.putInt(id, b);
	}

	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tbuild: " + build + "\n";
		result += "\t\tcompilation: " + compilation + "\n";
		result += "\t\tid: " + id + "\n";
		return result;
	}
}
