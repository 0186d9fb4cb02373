/*
 * Serialized element carrying an identifier, a password and a sealed token. getSizeHint reads
 * fields from a buffer into these members, and getExtraSize writes them back out: the identifier
 * and password go into the secure buffer and the token into the plain one. Both methods call the
 * superclass first and return its step size plus one.
 */
package app.identity.rpc;

import java.nio.ByteBuffer;

import com.lanladex.common.compiler.serialization.EncryptedElement;
import com.lanladex.common.tools.BufferCodec;

import crypto2.SealedPayload;

public class CredentialsPacket extends EncryptedElement
{
	@Override
	protected int[] getEncryptedIndexes()
	{
		return new int [] {13};
	}
	
	private static final int IDENTIFIER = 96619420;
	private static final int PASSWORD = 1216985755;	
	private static final int INITKEYMESSAGE = 3321850;
	
	private String identifier;
	private String password;
	private SealedPayload token;
	
	@Override
	public short getType() {
		return 85;
	}
		
	@Override
	public int getSizeHint(ByteBuffer buffer)
	{
		int stepSize = super.getSizeHint(buffer);

		// each field: its length, its id, then its value
		byte fields = buffer.get();
		for (int field = 0 ; field < fields; field++)
		{
			int len = BufferCodec.readSerialized(buffer);
			// The int id selects the member to fill. An id that matches no member is handed to
			// addBlock along with its length.
			int ele = buffer.getInt();
			int pos = buffer.position();
			switch (ele)
			{
			
				case IDENTIFIER:
					identifier = BufferCodec.readUtf16String(buffer);
					break;
				case PASSWORD:
					password = BufferCodec.readUtf16String(buffer);
					break;
				case INITKEYMESSAGE:
					token = SealedPayload.fromBuffer(buffer);
					break;
				default:
					addBlock(buffer, len, ele, stepSize);
			}
			
			// readBlock runs after every field, whether known or not, with the start position and
			// the declared length of that field's value.
			readBlock(buffer, pos, len, ele);
		}

		return stepSize + 1;
	}
	
	@Override
	public int getExtraSize(ByteBuffer buffer, ByteBuffer secureBuffer)
	{
		int stepSize = super.getExtraSize(buffer, secureBuffer);

		// fields written to the plain buffer and to the secure buffer
		int plainCounter = 0;
		// counter covers the secure fields and can reach 2, while plainCounter covers only the
		// token and can reach 1, so both fit the byte casts below. A null member adds nothing.
		int counter = 0;
 
		// Both count bytes are reserved before any field is written. Their positions go to
		// writeBlocks and writeEncryptedBlocks below, together with the final counts.
		int sizeFieldPositionA = reserveByte(buffer);
		int sizeFieldPositionB = reserveFlagByte(secureBuffer);
		
		if (identifier != null)
		{
			counter++;
			// The length slot is reserved along with the field id, then the value is written, and
			// patchLength fills in the length measured from that slot.
			int offsetPosition = reserveLengthField(secureBuffer, IDENTIFIER);
			BufferCodec.writeUtf16String(identifier, secureBuffer);
			patchLength(secureBuffer, offsetPosition);
		}
		
		if (token != null)
		{
			plainCounter++;
			int offsetPosition = reserveLengthField(buffer, INITKEYMESSAGE);
			token.toBytes(buffer);
			patchLength(buffer, offsetPosition);
		}
		
		if (password != null)
		{
			counter++;
			int offsetPosition = reserveLengthField(secureBuffer, PASSWORD);
			BufferCodec.writeUtf16String(password, secureBuffer);
			patchLength(secureBuffer, offsetPosition);
		}
			
		writeBlocks(buffer, (byte) plainCounter, sizeFieldPositionA, stepSize);
		writeEncryptedBlocks(secureBuffer, (byte) counter, sizeFieldPositionB, stepSize);
		
		return stepSize + 1;
	}
}
