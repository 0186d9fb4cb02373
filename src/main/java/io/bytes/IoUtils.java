/*
 * Static stream helpers that read whole streams into byte arrays or strings, copy streams and
 * readers in 102400-unit chunks, and turn ByteBuffers into arrays. readAllBytes sizes a
 * GrowableByteBuffer from available() and copies into it. readAllBytesAndClose and readFile also
 * close the input, even when reading fails.
 */
package io.bytes;

import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;

public class IoUtils {
	public static final char SEPARATOR = File.separatorChar;
	public static final String LINE_SEPARATOR;

	static{
		StringWriter s = new StringWriter(4);
		PrintWriter w = new PrintWriter(s);
		w.println();
		LINE_SEPARATOR = s.toString();
	}

	/**
	 * available() is only an estimate and may be 0; the buffer grows as needed. The caller's
	 * stream is left open.
	 */
	public static byte[] readAllBytes(InputStream is) throws IOException {
		GrowableByteBuffer ret = new GrowableByteBuffer(is.available());
		try {
			copy(is, ret);
			return ret.toByteArray();
		} finally {
			ret.close();
		}
	}

	public static byte[] readAllBytesAndClose(InputStream is) throws IOException {
		try {
			return readAllBytes(is);
		} finally {
			is.close();
		}
	}

	public static String readString(Reader r) throws IOException {
		StringWriter sw = new StringWriter();
		copyChars(r, sw);
		return sw.toString();
	}

	public static void writeBytes(byte[] bytes, OutputStream os) throws IOException {
		if (bytes != null)
			os.write(bytes);
	}

	/**
	 * Reads until -1 and closes and flushes neither stream. The int total wraps once more than
	 * Integer.MAX_VALUE bytes have been copied.
	 */
	public static int copy(InputStream from, OutputStream to) throws IOException {
		byte[] buffer = new byte[102400];
		int ret = 0;
		for (int i = 0; -1 != (i = from.read(buffer));) {
			to.write(buffer, 0, i);
			ret += i;
		}
		return ret;
	}

	/**
	 * l may be null. It receives the size of each chunk, not a running total.
	 */
	public static int copyWithProgress(InputStream from, OutputStream to, ProgressListener l) throws IOException, TaskAbortedException {
		byte[] buffer = new byte[102400];
		int ret = 0;
		for (int i = 0; -1 != (i = from.read(buffer));) {
			to.write(buffer, 0, i);
			ret += i;
			if (l != null)
				l.onProgressBytes(i);
		}
		return ret;
	}

	public static int copyChars(Reader from, Writer to) throws IOException {
		char[] buffer = new char[102400];
		int ret = 0;
		for (int i = 0; -1 != (i = from.read(buffer));) {
			to.write(buffer, 0, i);
			ret += i;
		}
		return ret;
	}

	public static byte[] readFile(File tt) throws IOException {
		return readAllBytesAndClose(new FileInputStream(tt));
	}

	/**
	 * Consumes buf by moving its position to the limit.
	 */
	public static byte[] toBytes(ByteBuffer buf) {
		byte[] ret = new byte[buf.remaining()];
		buf.get(ret);
		return ret;
	}

	/**
	 * An existing ByteArrayInputStream is returned as is; any other stream is read to its end but
	 * not closed.
	 */
	public static ByteArrayInputStream toByteArrayInputStream(InputStream aInput) throws IOException {
		if (aInput instanceof ByteArrayInputStream) {
			return (ByteArrayInputStream) aInput;
		} else {
			byte[] bytes = readAllBytes(aInput);
			return new ByteArrayInputStream(bytes);
		}
	}

	/**
	 * Null entries are skipped, and each buffer's position moves to its limit. Buffers with 3 and
	 * 5 remaining bytes give an 8-byte array.
	 */
	public static byte[] concat(ByteBuffer[] bufs){
		int len = 0;
		for(ByteBuffer buf:bufs){
			if(buf!=null) len+=buf.remaining();
		}
		byte[] ret = new byte[len];
		int off=0;
		for(ByteBuffer buf:bufs){
			if(buf!=null){
				int remaining = buf.remaining();
				buf.get(ret, off, remaining);
				off+=remaining;
			}
		}
		return ret;
	}
}
