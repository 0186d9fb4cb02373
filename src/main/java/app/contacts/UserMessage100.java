/*
 * Type-100 message wrapping a UserName read after the type byte; its identifier joins a fixed
 * prefix, a colon and the user's name, and toBytes writes the type byte then the user.
 */
package app.contacts;

import com.lanladex.common.domain.UserName;

import java.nio.ByteBuffer;

public class UserMessage100 extends Message {

	private UserName user;

	public UserMessage100(ByteBuffer buffer) {
		super(buffer);
		this.user = UserName.fromBytes(buffer);
	}

	public String getPrefix() {
		return "lanladex";
	}

	@Override
	public String getIdentifier() {
		return getPrefix() + ":" + getName();
	}

	public String getName() {
		return user.getName();
	}

	@Override
	public byte getType() {
		return 100;
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		user.toBytes(buffer);
	}

}
