/*
 * Decodes a buffer into a message by reading its type byte and calling the matching class's buffer
 * constructor.
 */
package keymessages;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

public class MessageFactory implements MessageDecoder {

    /**
     * Forwards to the static parseMessage so the factory can be used through the MessageDecoder
     * interface.
     */
    public Message decode(ByteBuffer buffer) {
        return parseMessage(buffer);
    }

    public static Message parseMessage(ByteBuffer bb) {
        Message decodedMessage = null;
        // Codes 0 to 13 map to this package's messages and must match each class's getType, for
        // example 7 for HashKeysMessage.
        byte type = Message.peekType(bb);
        switch(type) {
        case 0: decodedMessage = new ChangedFragmentsRecord(bb); break;
        case 1: decodedMessage = new ChangedFragmentsMessage(bb); break;
        case 2: decodedMessage = new SignedKeyRecord(bb); break;
        case 3: decodedMessage = new ElementKeysMessage(bb); break;
        case 4: decodedMessage = new MachineCertificateMessage(bb); break;
        case 5: decodedMessage = new ElementKeyListCommand(bb); break;
        case 6: decodedMessage = new FragmentSizeRecord(bb); break;
        case 7: decodedMessage = new HashKeysMessage(bb); break;
        case 8: decodedMessage = new ElementKeySignature(bb); break;
        case 9: decodedMessage = new ElementKeyListRequest(bb);
                break;
        case 10: decodedMessage = new SignedElementKeyMessage(bb);
                 break;
        case 11: decodedMessage = new ElementKeyListMessage(bb);
                 break;
        case 12: decodedMessage = new HashKeyedFragmentMessage(bb);
                 break;
        case 13: decodedMessage = new HashKeyListMessage(bb);
                 break;
        default:
            // Any other code, including negative byte values, is handed to
            // message.MessageFactory.parse.
            decodedMessage = message.MessageFactory.parse(bb);
        }
        return decodedMessage;
    }

}
