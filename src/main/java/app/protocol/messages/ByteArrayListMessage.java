/*
 * Carries an index, a flag and an optional list of byte arrays as message type 9, encoded to and
 * decoded from a ByteBuffer one field at a time after the base fields. The buffer constructor
 * reads the flag, then a presence byte, then the chunk count and each length-prefixed chunk, and
 * finally the index. toBytes writes the same fields in the same order, so any change to one must
 * be made to the other. dispatch hands all three fields to a ChunkListener.
 */
package app.protocol.messages;

import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;
import messages2.ChunkListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteArrayListMessage extends ProtocolMessage {
	private int                index;
	private byte[][] chunks;
	private boolean            flag;
	
	/**
	 * The handler must be a ChunkListener; any other type fails with ClassCastException.
	 */
	@Override
	public void dispatch(Object handler) {
		((ChunkListener)handler).onChunks(index, chunks, flag);
	}
	
	public ByteArrayListMessage(final int index, final byte[][] chunks, final boolean flag) {
		super();
		this.index = index;
		this.chunks = chunks;
		this.flag = flag;
	}
	
	public byte getType() {
		return 9;
	}
	
	public ByteArrayListMessage(final ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        
        this.flag = BufferCodec.readBoolean(buffer);
        // A zero presence byte means no list at all, which differs from an empty list written as
        // marker 1 with count 0.
        if (buffer.get() == (byte)0) {
            this.chunks = null;
        }
        else {
            final int count = readCount(buffer);
            this.chunks = new byte[count][];
            for (int i = 0; i < count; ++i) {
               final int bytarrayCount = readCount(buffer);
               final byte[] bytarray = new byte[bytarrayCount];
               buffer.get(bytarray);
               this.chunks[i] = bytarray;
            }
        }
        this.index = BufferCodec.readIntValue(buffer);
	}
	
	/**
	 * Rejects a negative count or one larger than the bytes left, so array sizes stay bounded by
	 * the buffer; used for the outer count and for every chunk length.
	 */
	private static int readCount(final ByteBuffer buffer) {
		final int count = BufferCodec.readCompactInt(buffer);
		if (count < 0 || count > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return count;
	}
	
	public void toBytes(final ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        
        BufferCodec.putBoolean(this.flag, buffer);
        // For chunks {{1,2},{3}} the bytes after the flag are 1, count 2, length 2, 1, 2, length
        // 1, 3, and then the index.
        if (this.chunks != null) {
            buffer.put((byte)1);
            BufferCodec.putVarInt(this.chunks.length, buffer);
            for (final byte[] chunk : chunks) {
                BufferCodec.putVarInt(chunk.length, buffer);
                buffer.put(chunk);
            }
        }
        else {
            buffer.put((byte)0);
        }
        BufferCodec.putInt(this.index, buffer);
	}
	
    public String toString() {
        String result = super.toString();
        result = String.valueOf(result) + "\t\tboolean2: " + this.flag + "\n";
        if (this.chunks != null) {
            result = String.valueOf(result) + "\t\tbyte[][" + this.chunks.length + "]:\n";
            for (final byte[] chunk : chunks) {
                result = String.valueOf(result) + "\t\t\tvar2: " + chunk + "\n";
            }
        }
        return String.valueOf(result) + "\t\tint0: " + this.index + "\n";
    }
}
