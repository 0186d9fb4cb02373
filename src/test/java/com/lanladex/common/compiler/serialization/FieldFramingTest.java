package com.lanladex.common.compiler.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/**
 * The field framing helpers write the tagged blocks that SerialObject reads: written blocks read
 * back, and fields a reader does not know are kept and written again.
 */
public class FieldFramingTest {

	private static final int NAME = 3373707;
	private static final int DATA = 3076010;

	/** Knows both fields; style picks which helper names frame them. */
	static class Full extends SerialObject {
		int style;
		String name;
		byte[] data;

		public short getType() {
			return 42;
		}

		protected int getSizeHint(ByteBuffer in) {
			int level = super.getSizeHint(in);
			byte count = in.get();
			for (int i = 0; i < count; i++) {
				int size = BufferCodec.readFieldLength(in);
				int id = in.getInt();
				int start = in.position();
				switch (id) {
					case NAME: name = BufferCodec.readString(in); break;
					case DATA: data = new byte[BufferCodec.readCount(in)]; in.get(data); break;
					default: readUnknownField(in, size, id, level);
				}
				checkFieldEnd(in, start, size, id);
			}
			return level + 1;
		}

		protected int getBodySize(ByteBuffer out) {
			int level = super.getBodySize(out);
			byte count = 0;
			int countPos = style == 0 ? reserveFieldCount(out) : style == 1 ? beginFields(out) : beginHeader(out);
			if (name != null) {
				count++;
				int pos = style == 0 ? beginField(out, NAME) : startField(out, NAME);
				BufferCodec.writeString(name, out);
				if (style == 0) endField(out, pos); else finishFieldWrite(out, pos);
			}
			if (data != null) {
				count++;
				int pos = beginField(out, DATA);
				BufferCodec.writeCount(data.length, out);
				out.put(data);
				endField(out, pos);
			}
			if (style == 0) writeFieldCount(out, count, countPos, level);
			else if (style == 1) endFields(out, count, countPos, level);
			else endHeader(out, count, countPos, level);
			return level + 1;
		}
	}

	/** An older reader that only knows the name. */
	static class NameOnly extends SerialObject {
		String name;

		public short getType() {
			return 42;
		}

		protected int getSizeHint(ByteBuffer in) {
			int level = super.getSizeHint(in);
			byte count = in.get();
			for (int i = 0; i < count; i++) {
				int size = BufferCodec.readSize(in);
				int id = in.getInt();
				int start = in.position();
				if (id == NAME) name = BufferCodec.readString(in);
				else skipUnknownField(in, size, id, level);
				skipToFieldEnd(in, start, size, id);
			}
			return level + 1;
		}

		protected int getBodySize(ByteBuffer out) {
			int level = super.getBodySize(out);
			int countPos = reserveFieldCount(out);
			int pos = beginField(out, NAME);
			BufferCodec.writeString(name, out);
			endField(out, pos);
			writeFieldCount(out, (byte) 1, countPos, level);
			return level + 1;
		}
	}

	private static ByteBuffer write(SerialObject o) {
		ByteBuffer b = ByteBuffer.allocate(200000);
		o.toBytes(b);
		b.flip();
		return b;
	}

	private static Full full(int style, int dataLength) {
		Full f = new Full();
		f.style = style;
		f.name = "report.txt";
		f.data = new byte[dataLength];
		Arrays.fill(f.data, (byte) 7);
		return f;
	}

	@Test
	public void fieldsReadBackInEveryHelperStyle() {
		ByteBuffer reference = write(full(0, 10));
		for (int style = 0; style < 3; style++) {
			ByteBuffer b = write(full(style, 10));
			assertEquals(reference, b);
			Full back = new Full();
			back.readFrom(b);
			assertEquals("report.txt", back.name);
			assertArrayEquals(full(0, 10).data, back.data);
			assertEquals(0, b.remaining());
		}
	}

	@Test
	public void longFieldIsPaddedAndSkipped() {
		// Over 32767 bytes the length is stored in units of 256 bytes.
		ByteBuffer b = write(full(0, 40000));
		Full back = new Full();
		back.readFrom(b);
		assertEquals(40000, back.data.length);
		assertEquals("report.txt", back.name);
		assertEquals(0, b.remaining());
	}

	@Test
	public void unknownFieldIsSkippedKeptAndWrittenAgain() {
		for (int length : new int[] {10, 40000}) {
			NameOnly old = new NameOnly();
			ByteBuffer b = write(full(0, length));
			old.readFrom(b);
			assertEquals("report.txt", old.name);
			assertEquals(0, b.remaining());

			Full back = new Full();
			back.readFrom(write(old));
			assertEquals("report.txt", back.name);
			assertEquals(length, back.data.length);
		}
	}
}
