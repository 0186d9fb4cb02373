package app.messages3;

import message.MessageFactory;
import protocol.codec.Message;
import wire.message.AsymmetricKeyMessage;
import wire.message.ElementKeysMessage;

/**
 * Maps the type number at the front of a buffer to a message class. Each class's getType must
 * return the number it is dispatched on here, or a message written by toBytes decodes as a
 * different class.
 */
public class MessageDecoder implements protocol.codec.MessageDecoder
{
	public Message decode(java.nio.ByteBuffer buffer){return decodeMessage(buffer);}
	
	public static Message decodeMessage(java.nio.ByteBuffer buffer)
	{
		// Each constructor receives the buffer as it stands after peekType and reads its own
		// fields from there.
		switch(Message.peekType(buffer))
	    {
	      case 0: 	return new Type0Message(buffer);
	      case 1: 	return new Type1Message(buffer);
	      case 2: 	return new Type2Message(buffer);
	      case 3: 	return new ApprovalMessage3(buffer);
	      case 4: 	return new ElementKeysMessage(buffer);
	      case 5: 	return new AsymmetricKeyMessage(buffer);
	      case 6: 	return new Type6Message(buffer);
	      case 7: 	return new Type7Message(buffer);
	      case 8: 	return new Type8Message(buffer);
	      case 9: 	return new Type9Message(buffer);
	      case 10: 	return new Type10Message(buffer);
	      case 11: 	return new Type11Message(buffer);
	      case 12: 	return new Type12Message(buffer);
	      case 13: 	return new Type13Message(buffer);
	      case 14: 	return new Type14Message(buffer);
	      case 15: 	return new Type15Message(buffer);
	      case 16: 	return new Type16Message(buffer);
	      case 17: 	return new Type17Message(buffer);
	      case 18: 	return new Type18Message(buffer);
	      case 19: 	return new Type19Message(buffer);
	      // Numbers 20 to 23 have no case, so they fall through to MessageFactory.parse, as does
	      // any number above 79.
	      case 24: 	return new Type24Message(buffer);
	      case 25: 	return new Type25Message(buffer);
	      case 26: 	return new Type26Message(buffer);
	      case 27: 	return new Type27Message(buffer);
	      // ElementAccessMessage.getType returns 28 to match this case.
	      case 28: 	return new ElementAccessMessage(buffer);
	      case 29: 	return new SessionMessage(buffer);
	      case 30: 	return new Type30Message(buffer);
	      case 31: 	return new Type31Message(buffer);
	      case 32: 	return new Type32Message(buffer);
	      case 33: 	return new Type33Message(buffer);
	      case 34: 	return new Type34Message(buffer);
	      case 35: 	return new Type35Message(buffer);
	      case 36: 	return new Type36Message(buffer);
	      case 37: 	return new Type37Message(buffer);
	      case 38: 	return new Type38Message(buffer);
	      case 39: 	return new Type39Message(buffer);
	      case 40: 	return new Type40Message(buffer);
	      case 41: 	return new Type41Message(buffer);
	      case 42: 	return new Type42Message(buffer);
	      case 43: 	return new Type43Message(buffer);
	      case 44: 	return new Type44Message(buffer);
	      case 45: 	return new Type45Message(buffer);
	      case 46: 	return new Type46Message(buffer);
	      case 47: 	return new Type47Message(buffer);
	      case 48: 	return new Type48Message(buffer);
	      case 49: 	return new Type49Message(buffer);
	      case 50: 	return new Type50Message(buffer);
	      case 51: 	return new Type51Message(buffer);
	      case 52: 	return new Type52Message(buffer);
	      case 53: 	return new Type53Message(buffer);
	      case 54: 	return new Type54Message(buffer);
	      case 55: 	return new Type55Message(buffer);
	      case 56: 	return new Type56Message(buffer);
	      case 57: 	return new Type57Message(buffer);
	      case 58: 	return new Type58Message(buffer);
	      case 59: 	return new Type59Message(buffer);
	      case 60: 	return new Type60Message(buffer);
	      case 61: 	return new Type61Message(buffer);
	      case 62: 	return new Type62Message(buffer);
	      case 63: 	return new Type63Message(buffer);
	      case 64: 	return new Type64Message(buffer);
	      case 65: 	return new Type65Message(buffer);
	      case 66: 	return new Type66Message(buffer);
	      case 67: 	return new Type67Message(buffer);
	      case 68: 	return new Type68Message(buffer);
	      case 69: 	return new Type69Message(buffer);
	      case 70: 	return new Type70Message(buffer);
	      case 71: 	return new Type71Message(buffer);
	      case 72: 	return new Type72Message(buffer);
	      case 73: 	return new Type73Message(buffer);
	      case 74: 	return new Type74Message(buffer);
	      case 75: 	return new Type75Message(buffer);
	      case 76: 	return new Type76Message(buffer);
	      case 77: 	return new Type77Message(buffer);
	      case 78: 	return new Type78Message(buffer);
	      case 79: 	return new Type79Message(buffer);
	      // Numbers not listed go to the shared factory. Adding a case here takes precedence over
	      // whatever that factory would build for the same number.
	      default: return MessageFactory.parse(buffer);
	    }
	}
}
