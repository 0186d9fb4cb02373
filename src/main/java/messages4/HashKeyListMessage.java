/*
 * Message type 28 carrying optional arrays of HashKey and KeyKey values between two optional
 * signed blocks, always routed by PartitioningKey.ZERO. The buffer constructor and toBytes walk
 * the same sequence: base fields, start signature, hash keys, key keys, end signature, with each
 * optional part led by a 0/1 presence byte. As a FileRemovedListener it wraps a received
 * KeyOffsetList in a QuotaAdjustmentMessage2 that stays in memory; neither toBytes nor toString
 * includes it.
 */
package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FileRemovedListener;
import app.upload.KeyOffsetList;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class HashKeyListMessage extends BaseMessage implements FileRemovedListener {
	@Override
	public byte getType() {
	    return 28;
	}

	/**
	 * Each call replaces any earlier quota payload with a new wrapper around the given list.
	 */
	public void onFileRemoved(KeyOffsetList quota) {
		this.quotaPayload = new QuotaAdjustmentMessage2(quota);
	}
	
	private AbstractSignedMessage signatureStart;
	private KeyKey[] keyKeys;
	private HashKey[] hashKeys;
    private AbstractSignedMessage signatureEnd;
	private QuotaAdjustmentMessage2 quotaPayload;
    
    @Override
    public PartitioningKey getPartitioningKey() {
		// Every instance maps to the same partition key, unlike the messages that derive one from
		// a HashKey.
		return PartitioningKey.ZERO;
	}

	/** readfrom from buffer*/
    public HashKeyListMessage(ByteBuffer _buf) {
		super(_buf);
		assert _buf != null;
        if (_buf.get() == 0) {
            this.signatureStart = null;
        } else {
        	this.signatureStart = AbstractSignedMessage.readMessage(_buf);
        }

        if (_buf.get() != 0) {
            // The count is checked against the remaining bytes before allocation, so a corrupt
            // count fails with BufferUnderflowException instead of building a huge array. The
            // bound treats each element as at least one byte long.
            int _l = checkedLength(BufferCodec.readCompactInt(_buf), _buf);
            this.hashKeys = new HashKey[_l];
            for (int _i = 0; _i < _l; _i++) {
            	this.hashKeys[_i] = HashKey.createFromData(_buf);
            }
        } else {
            this.hashKeys = null;
        }

        
    // Key keys come after hash keys on the wire even though the fields are declared in the other
    // order, and toBytes must keep the same order.
    if (_buf.get() != 0) {
    	   int _l = checkedLength(BufferCodec.readCompactInt(_buf), _buf);
           this.keyKeys = new KeyKey[_l];
           for (int _i = 0; _i < _l; _i++) {
              this.keyKeys[_i] = KeyKey.createFromData(_buf);
	    }
	} else {
	    this.keyKeys = null;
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

		// A null array writes only a 0 byte, while an empty array writes 1 and a count of 0, so
		// the reader can tell null from empty.
		if (this.hashKeys != null) {
            _buf.put((byte)1);
            BufferCodec.putVarInt(this.hashKeys.length, _buf);
	    for (HashKey hashKey: this.hashKeys) {
		hashKey.toBytes(_buf);
		}
	    } else {
		_buf.put((byte)0);
	}

		if (this.keyKeys != null) {
            _buf.put((byte)1);
            BufferCodec.putVarInt(this.keyKeys.length, _buf);
	    for (KeyKey keyKey: this.keyKeys) {
		keyKey.toBytes(_buf);
		}
	    } else {
		_buf.put((byte)0);
	}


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
		if (this.hashKeys != null) {
	            res += "\t\tHashKey[" + this.hashKeys.length + "]:\n";
	    for (HashKey _e: this.hashKeys) {
		res += "\t\t\tvar4: " + _e + "\n";
	    }
	}
	
		if (this.keyKeys != null) {
	            res += "\t\tKeyKey[" + this.keyKeys.length + "]:\n";
	    for (KeyKey _e: this.keyKeys) {
		res += "\t\t\tvar5: " + _e + "\n";
	    }
	}
res += "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
	return res;
    }

}
