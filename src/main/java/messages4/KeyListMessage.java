/*
 * Message type 12 carrying optional arrays of ElementKey and HashKey values between two optional
 * signed blocks, always routed by PartitioningKey.ZERO. The buffer constructor and toBytes share
 * the order base fields, start signature, element keys, hash keys, end signature. Each optional
 * part is led by a 0/1 presence byte and each array by a count. As a ContentUploadListener,
 * onFileAdded wraps the given KeyOffsetList in a QuotaMessage that stays in memory and is never
 * written.
 */
package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.ContentUploadListener;
import app.upload.KeyOffsetList;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class KeyListMessage extends BaseMessage implements ContentUploadListener {
	@Override
	public byte getType() {
	    return 12;
	}

	/**
	 * Each call replaces the previous quota payload.
	 */
	public void onFileAdded(KeyOffsetList quota) {
		this.keyListPayload = new QuotaMessage(quota);
	}
	
	private AbstractSignedMessage signatureStart;
	/**
	 * Array of ElementKey values, encoded before hashKeys.
	 */
	private ElementKey[] keyKeys;
	private HashKey[] hashKeys;
    private AbstractSignedMessage signatureEnd;
	private QuotaMessage keyListPayload;
    
    @Override
    public PartitioningKey getPartitioningKey() {
		return PartitioningKey.ZERO;
	}

	/** readfrom from buffer*/
    public KeyListMessage(ByteBuffer _buf) {
		super(_buf);
		assert _buf != null;
        if (_buf.get() == 0) {
            this.signatureStart = null;
        } else {
        	this.signatureStart = AbstractSignedMessage.readMessage(_buf);
        }

        if (_buf.get() != 0) {
            // The count is checked against the remaining bytes first. A count of 1000 with 20
            // bytes left throws BufferUnderflowException before anything is allocated.
            int _l = checkedLength(BufferCodec.readCompactInt(_buf), _buf);
            this.keyKeys = new ElementKey[_l];
            for (int _i = 0; _i < _l; _i++) {
            	this.keyKeys[_i] = ElementKey.createFromData(_buf);
            }
        } else {
            this.keyKeys = null;
        }

        // Hash keys follow the element keys, and changing the order on either the read or the
        // write side breaks decoding.
        if (_buf.get() != 0) {
            int _l = checkedLength(BufferCodec.readCompactInt(_buf), _buf);
            this.hashKeys = new HashKey[_l];
            for (int _i = 0; _i < _l; _i++) {
            	this.hashKeys[_i] = HashKey.createFromData(_buf);
            }
        } else {
            this.hashKeys = null;
        }

        if (_buf.get() == 0) {
            this.signatureEnd = null;
        } else {
        	this.signatureEnd = AbstractSignedMessage.readMessage(_buf);
        }

	}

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
		if (signatureStart == null) {
			_buf.put((byte)0);
		    } else {
		    _buf.put((byte)1);
		    signatureStart.toBytes(_buf);
		}

		// Null writes a single 0 byte, while an empty array writes 1 and a count of 0, so the
		// reader can tell the two apart.
		if (this.keyKeys != null) {
            _buf.put((byte)1);
            BufferCodec.putVarInt(this.keyKeys.length, _buf);
	    for (ElementKey elementKey: this.keyKeys) {
		elementKey.toBytes(_buf);
		}
	    } else {
		_buf.put((byte)0);
	}

		if (this.hashKeys != null) {
            _buf.put((byte)1);
            BufferCodec.putVarInt(this.hashKeys.length, _buf);
	    for (HashKey hashKey: this.hashKeys) {
		hashKey.toBytes(_buf);
		}
	    } else {
		_buf.put((byte)0);
	}

		// The end signature is the last part of the body, matching the final read in the
		// constructor.
		if (signatureEnd == null) {
			_buf.put((byte)0);
		    } else {
		    _buf.put((byte)1);
		    signatureEnd.toBytes(_buf);
		}

	}

    @Override
    public String toString() {
	String res = super.toString();
res += "\t\taaaSignatureStartMarker: " + this.signatureStart + "\n";
		if (this.keyKeys != null) {
	            res += "\t\tElementKey[" + this.keyKeys.length + "]:\n";
	    for (ElementKey _e: this.keyKeys) {
		res += "\t\t\tvar4: " + _e + "\n";
	    }
	}
		if (this.hashKeys != null) {
	            res += "\t\tHashKey[" + this.hashKeys.length + "]:\n";
	    for (HashKey _e: this.hashKeys) {
		res += "\t\t\tvar5: " + _e + "\n";
	    }
	}
res += "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
	return res;
    }

}
