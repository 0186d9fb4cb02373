/*
 * Carries a contact set, plus user and host names when they are set, as tagged blocks; decoding
 * restores whichever blocks are present.
 */
package files;

import app.contacts.ContactSet;
import app.messages2.BaseMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class SessionInfo extends BaseMessage {
	private static final int ID_SESSION = -567451565;
	private static final int ID_USERNAME = 96619420;
	private static final int ID_HOST = -2132757871;

	private String hostName;
	private String userName;
	private ContactSet session;

	@Override
	public short getType() {
		return 1413;
	}
	
	/**
	 * Only the contact set is assigned here, so a new instance writes just the ID_SESSION block;
	 * the names are filled only by decoding.
	 */
	public SessionInfo(ContactSet roots) {
		this.session = roots;
	}
	
	public SessionInfo() {
	}

	@Override
	public int getSizeHint(ByteBuffer source) {
		int result = super.getSizeHint(source);
		byte count = source.get();
		for (int i = 0; i < count; i++) {
			int size = BufferCodec.readSerialized(source);
			int id = source.getInt();
			int start = source.position();
			switch (id) {
			case ID_SESSION:
				// The contact set is decoded from the block through ContactSet.fromBytes.
				session = ContactSet.fromBytes(source);
				break;
			case ID_USERNAME:
				userName = BufferCodec.readUtf16String(source);
				break;
			case ID_HOST:
				hostName = BufferCodec.readUtf16String(source);
				break;
			default:
				// Unrecognized ids are handed to addBlock with their size.
				addBlock(source, size, id, result);
			}
			readBlock(source, start, size, id);
		}
		return result + 1;
	}

	@Override
	public int getBodySize(ByteBuffer destination) {
		int result = super.getBodySize(destination);
		byte count = 0;
		int mainPos = reserveByte(destination);
		int blockStart;
		
		// Blocks are written in the order session, user name, host name. The reader dispatches on
		// id, so this order is not required.
		if (session != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_SESSION);
				session.toBytes(destination);
			patchLength(destination, blockStart);
		}
		
		if (userName != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_USERNAME);
				BufferCodec.writeUtf16String(userName, destination);
			patchLength(destination, blockStart);
		}

		if (hostName != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_HOST);
				BufferCodec.writeUtf16String(hostName, destination);
			patchLength(destination, blockStart);
		}

		writeBlocks(destination, count, mainPos, result);
		return result + 1;
	}
}
