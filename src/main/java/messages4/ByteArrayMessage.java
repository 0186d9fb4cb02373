/*
 * Carries an optional byte array as message type 5 and hands it to a ChunkListener on dispatch.
 * The body is a presence byte, 0 for null and 1 otherwise, followed when present by a length and
 * the raw bytes.
 */
package messages4;

import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.ChunkListener;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteArrayMessage extends ProtocolMessage {

	private byte[] bytes;
	
	public ByteArrayMessage(byte[] aBytes){
		super();
		this.bytes = aBytes;
	}
	
	@Override
	public void dispatch(Object listener) {
		((ChunkListener)listener).onBytes(bytes);
	}

	@Override
	public byte getType() {
		return 5;
	}
	
	/** Creates from buffer */
    public ByteArrayMessage(ByteBuffer _buf) {
		super(_buf);
		assert _buf != null;
        if (_buf.get() == 0) {
            this.bytes = null;
        } else {
        	this.bytes = new byte[checkedLength(BufferCodec.readCompactInt(_buf), _buf)];_buf.get(this.bytes);
        }
	}

	/**
	 * Rejects a decoded length that is negative or larger than the bytes left before any array is
	 * allocated. For example, length 10 with 4 bytes remaining throws BufferUnderflowException.
	 */
	private static int checkedLength(int length, ByteBuffer buf) {
		if (length < 0 || length > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		return length;
	}

	/** writeto to buffer */
	@Override
	public void toBytes(ByteBuffer _buf) {
		super.toBytes(_buf);
		assert _buf != null;
		if (this.bytes == null) {
			_buf.put((byte)0);
		    } else {
		    _buf.put((byte)1);
        		BufferCodec.putVarInt(this.bytes.length, _buf); _buf.put(this.bytes);
		}
	}

    @Override
    public String toString() {
	String res = super.toString();
		res += "\t\tbyte0: " + bytes + "\n";
	return res;
    }

}
