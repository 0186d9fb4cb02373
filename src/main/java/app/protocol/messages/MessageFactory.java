/*
 * Turns a buffer into a concrete message by choosing a class from the type byte and calling that
 * class's ByteBuffer constructor. decode is the MessageDecoder entry point and delegates to the
 * static readMessage, so both paths share one table. Each case number mirrors the getType value of
 * the class it builds (for example 9 for ByteArrayListMessage and 24 for DataMessage). Adding a
 * message type therefore needs both a getType value and a matching case here.
 */
package app.protocol.messages;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

/**
 * Creates the message for the type read from the buffer; types not handled
 * here are passed on to the core message factory.
 */
public class MessageFactory implements MessageDecoder {

	@Override
	public Message decode(ByteBuffer buffer) {
		return MessageFactory.readMessage(buffer);
	}

	/**
	 * Returns the message the type byte selects. Types this table does not list are decoded by
	 * message.MessageFactory.
	 */
	static public Message readMessage(ByteBuffer buffer) 
	{
        Message result;
        // The type byte only selects the class; the same buffer object goes to the chosen
        // constructor, which reads the message from it.
        byte type = Message.peekType(buffer);
        // Numbers 2 to 5 have no case, so they reach the default branch along with any other
        // unlisted value.
        switch (type) {
            case 0: {
                result = new MachineAuthRequest(buffer);
                break;
            }
            case 1: {
                result = new MachineIdMessage(buffer);
                break;
            }
            case 6: {
                result = new RoutingLoginRequest(buffer);
                break;
            }
            case 7: {
                result = new RoutingLoginReplyMessage(buffer);
                break;
            }
            case 8: {
                result = new ChunkedDataRequest(buffer);
                break;
            }
            case 9: {
                result = new ByteArrayListMessage(buffer);
                break;
            }
            case 10: {
                result = new TicktableMessage(buffer);
                break;
            }
            case 11: {
                result = new SimpleMessage(buffer);
                break;
            }
            case 12: {
                result = new ServerInfoRequest(buffer);
                break;
            }
            case 13: {
                result = new ServerInfoListMessage(buffer);
                break;
            }
            case 14: {
            	result = new RoutingLoginChallenge(buffer);
            	break;
            }
            case 15: {
            	result = new RoutingLoginReply(buffer);
            	break;
            }
            case 16: {
            	result = new RoutingLoginRequestWithInt(buffer);
            	break;
            }
            case 17: {
            	result = new RoutingLoginAck(buffer);
            	break;
            }
            case 18: {
            	result = new IntMessage(buffer);
            	break;
            }
            case 19: {
            	result = new ServerInfoListMessage2(buffer);
            	break;
            }
            case 20: {
            	result = new AddressListRequest(buffer);
            	break;
            }
            case 21: {
            	result = new AddressListMessage(buffer);
            	break;
            }
            case 22: {
            	result = new NodeIdListMessage(buffer);
            	break;
            }
            case 23: {
            	result = new NodeAddressesMessage(buffer);
            	break;
            }
            case 24: {
            	result = new DataMessage(buffer);
            	break;            	
            }
            case 25: {
            	result = new MachineKeyMessage(buffer);
            	break;            	
            }
            
            // Negative type bytes also land here, since byte is signed and no case is negative.
            default: {
                result = message.MessageFactory.parse(buffer);
                break;
            }
        }
        return result;
	}

}
