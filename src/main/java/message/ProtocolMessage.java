package message;

import java.nio.ByteBuffer;

import protocol.codec.Message;

/**
 * Message base class with a public sequence number and an abstract dispatch that takes an untyped
 * context; the buffer constructor and toBytes defer to Message.
 */
public abstract class ProtocolMessage extends Message{
    public short sequenceNumber;
    public ProtocolMessage(){};
    
    public abstract void dispatch(Object context);

    public ProtocolMessage(ByteBuffer buffer){
       super(buffer); 
       assert buffer != null;
       }
    
    @Override
    public void toBytes(ByteBuffer buffer){   
        super.toBytes(buffer);
        assert buffer != null; 
    }
    
    @Override
    public String toString() {
        return super.toString();
       
    }

    }
