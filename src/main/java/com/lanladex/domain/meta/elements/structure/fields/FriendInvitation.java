/*
 * Records a friend invitation made up of a message, the friend payload, the inviting profile, a
 * creation time and an active flag. The full constructor stamps the time from ClockSync and marks
 * the invitation active. The no-arg constructor leaves every field at its default until
 * getSizeHint fills it from tagged blocks. getBodySize always writes date and active, but writes
 * friend, inviter and message only when they are non-null.
 */
package com.lanladex.domain.meta.elements.structure.fields;

import account.TextPayload;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.domain.identity.users.UserProfile;

import java.nio.ByteBuffer;

public class FriendInvitation extends SerialObject {
	
	private String message;
	private TextPayload friend;
	private UserProfile inviter;
	private long date;
	private boolean active;
	
	
	public FriendInvitation(String message, TextPayload friend, UserProfile inviter) {
		this.inviter = inviter;
		this.friend = friend;
		this.message = message;
		this.active = true;
		this.date = ClockSync.getTimeMillis();
	}
	
	
	public UserProfile getInviter() {
		return inviter;
	}
	
	
	public long getDate() {
		return date;
	}
	
	
	@Override
	public String toString() {
		return "Invited Friend (" + FormatUtils.formatTime(date) + ")";
	}
	
	
	@Override
	public short getType() {
		return 80;
	}
	
	public FriendInvitation() {
		
	}
	


	@Override
	public int getSizeHint(ByteBuffer input) {
		int version = super.getSizeHint(input);
		byte blockCount = input.get();
		for (int counter = 0; counter < blockCount; counter++) {
			int size = BufferCodec.readLength(input);
			int tag = input.getInt();
			int position = input.position();
			switch (tag) {
			case 3059181:
				// Reads through the shared serialization manager and casts the result, so a stream
				// holding another type throws ClassCastException.
				this.friend = (TextPayload) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(input);
				break;
			case 3076014:
				this.date = BufferCodec.readLong(input);
				break;
			case 3237038:
				this.inviter = (UserProfile) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(input);
				break;
			case 946337560:
				this.active = BufferCodec.readBoolean(input);
				break;
			case 954925063:
				this.message = BufferCodec.readUtf16String(input);
				break;
			// Blocks are matched by tag, so their order in the stream does not matter. A field
			// whose block is missing keeps its current value.
			default:
				addBlock(input, size, tag, version);
			}
			readBlock(input, position, size, tag);	
		}
		return version + 1;
	}

	
	@Override
	public int getBodySize(ByteBuffer buffer) {
		int version = super.getBodySize(buffer);
		byte blockCount = 0;
		int sizeHandle = super.reserveByte(buffer);
		if (this.friend != null) {
			blockCount++;
			int offset = super.reserveLengthField(buffer, 3059181);
			this.friend.toBytes(buffer);
			super.patchLength(buffer, offset);
		}
		blockCount++;
		// This offset is declared outside the first if, because the earlier declaration is scoped
		// to that block. It is reused for every later block.
		int offset = super.reserveLengthField(buffer, 3076014);
		BufferCodec.putLong(this.date, buffer);
		super.patchLength(buffer, offset);
		if (this.inviter != null) {
			blockCount++;
			offset = super.reserveLengthField(buffer, 3237038);
			this.inviter.toBytes(buffer);
			super.patchLength(buffer, offset);
		}
		if (this.message != null) {
			blockCount++;
			offset = super.reserveLengthField(buffer, 954925063);
			BufferCodec.writeUtf16String(this.message, buffer);
			super.patchLength(buffer, offset);
		}
		blockCount++;
		offset = super.reserveLengthField(buffer, 946337560);
		BufferCodec.putBoolean(this.active, buffer);
		super.patchLength(buffer, offset);
		// blockCount counts only the blocks actually written, and writeBlocks is given that number
		// to store in the reserved byte.
		super.writeBlocks(buffer, blockCount, sizeHandle, version);
		return version + 1;
	}

	

}
