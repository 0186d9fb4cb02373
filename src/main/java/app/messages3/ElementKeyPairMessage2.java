/*
 * Reply of type 8 carrying two ElementKey values, each optional and encoded as a presence byte
 * plus the key after the ReplyMessage part; it has no signature fields. Only the first key feeds
 * partitioning.
 */
package app.messages3;

import app.rpc.command.BlockCallback;
import app.rpc.command.ByteBlock;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

public class ElementKeyPairMessage2 extends BaseMessage implements BlockCallback {

	private ElementKey elementKey1;
	private ElementKey elementKey2;

	/**
	 * Set by onBlock and never encoded, so a decoded instance has it null.
	 */
	private ByteContainerMessage2 listener;
	
	
	public ElementKeyPairMessage2(ElementKey elementKey1, ElementKey elementKey2) {
		this.elementKey1 = elementKey1;
		this.elementKey2 = elementKey2;
	}
	
	@Override
    public byte getType() {
    	return 8;
    }
	
    /**
     * Wraps the block in a new ByteContainerMessage2, replacing any earlier listener.
     */
    public void onBlock(ByteBlock byteBlock) {
      this.listener = new ByteContainerMessage2(byteBlock);        
    }

	@Override
    public PartitioningKey getPartitioningKey() {
    	// elementKey2 plays no part in the key; a null elementKey1 is passed to PartitioningKey as
    	// is.
    	return new PartitioningKey(elementKey1);
    }
    
    public ElementKeyPairMessage2(ByteBuffer src)  {
    	super(src);
        assert src != null;
        // Each field is preceded by a flag byte: 0 means null.
        if (src.get() == 0) {
            elementKey1 = null;
        }
        else {
            elementKey1 = ElementKey.createFromData(src);
        }
        if (src.get() == 0) {
            elementKey2 = null;
        }
        else {
            elementKey2 = ElementKey.createFromData(src);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // Example: key1 set and key2 null gives 1, the key1 bytes, then 0; decoding reads them
        // back in the same order.
        if (elementKey1 == null) {
            buffer.put((byte) 0);
        }
        else {
            buffer.put((byte) 1);
            elementKey1.toBytes(buffer);
        }
        if (elementKey2 == null) {
            buffer.put((byte) 0);
        }
        else {
            buffer.put((byte) 1);
            elementKey2.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String s = super.toString();
        s = s + "\t\telementkey1: " + elementKey1 + "\n";
        s = s + "\t\telementkey2: " + elementKey2 + "\n";
        return s;
    }

}
