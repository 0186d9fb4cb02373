/*
 * Base for typed contact messages whose wire form starts with one type byte. parse peeks that byte
 * without advancing and picks a subclass, whose constructor consumes the byte through
 * Message(ByteBuffer) before reading its own fields. toBytes mirrors this by writing the type byte
 * first, then the subclass fields. Equality and hashing rest on getIdentifier, with equals also
 * matching getType.
 */
package app.contacts;

import com.lanladex.common.exception.ApplicationRuntimeException;

import java.nio.ByteBuffer;

public abstract class Message {
	public Message() {
	}

	/**
	 * Consumes the type byte, so the buffer must sit at a message start; subclasses call this
	 * before reading their fields, keeping read order aligned with toBytes.
	 */
	public Message(ByteBuffer buffer) {
		checkType(buffer.get());
	}

	/**
	 * The assert runs only when the JVM has assertions enabled; otherwise a mismatched byte is
	 * consumed silently.
	 */
	protected void checkType(byte type) {
		assert type == getType();
	}

	public abstract String getIdentifier();

	public abstract byte getType();

	/**
	 * Returns true if any entry equals this message's type; an empty array gives false.
	 */
	public boolean containsType(byte[] types) {
		for (byte type : types)
			if (type == getType())
				return true;
		return false;
	}

	/**
	 * Hashes only the identifier, so equal messages always share a hash, while different types
	 * with the same identifier merely collide.
	 */
	@Override
	public int hashCode() {
		return getIdentifier().hashCode();
	}

	@Override
	public String toString() {
		return getIdentifier();
	}

	/**
	 * Both type and identifier must match; a null or non-Message argument fails the instanceof
	 * test and gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Message))
			return false;
		Message other = (Message) o;
		if (other.getType() == this.getType() && other.getIdentifier().equals(this.getIdentifier()))
			return true;
		else
			return false;
	}

	/**
	 * Subclasses call this before writing their own fields so the type byte leads, as parse and
	 * the constructor expect.
	 */
	public void toBytes(ByteBuffer buffer) {
		buffer.put(getType());
	}

	/**
	 * Known codes map to fixed subclasses, code 54 yields null so callers must check, and codes
	 * from 101 up become KeyValueContact.
	 */
	public static Message parse(ByteBuffer buffer) {
		// peek at the type byte; the subclass constructor consumes it
		byte type = buffer.get(buffer.position());
		switch (type) {
			case 1: return new EmailContact(buffer);
			case 2: return new NamedContact(buffer);
			case 3: return new JobContact(buffer);
			case 4: return new IdMessage4(buffer);
			case 6: return new AddressContact(buffer);
			case 7: return new YoutubeContact(buffer);
			case 8: return new FolderContact(buffer);
			case 9: return new AdContact(buffer);
			case 10: return new AvatarContact(buffer);
			case 11: return new IdMessage11(buffer);
			case 12: return new IdMessage12(buffer);
			case 13: return new OrgContact(buffer);
			case 14: return new AgeContact(buffer);
			case 15: return new IdMessage15(buffer);
			case 16: return new IdMessage16(buffer);
			case 17: return new ShareContact(buffer);
			case 18: return new EventContact(buffer);
			case 19: return new IdMessage19(buffer);
			case 20: return new IdMessage20(buffer);
			case 21: return new NoteContact(buffer);
			case 22: return new IdMessage22(buffer);
			case 23: return new UrlContact(buffer);
			case 24: return new KeyContact(buffer);
			case 25: return new IdMessage25(buffer);
			case 27: return new IdMessage27(buffer);
			case 28: return new GroupContact(buffer);
			case 29: return new QueueContact(buffer);
			case 30: return new IdMessage30(buffer);
			case 31: return new IdMessage31(buffer);
			case 32: return new AliasContact(buffer);
			case 33: return new TagContact(buffer);
			case 34: return new RoomContact(buffer);
			case 35: return new IdMessage35(buffer);
			case 36: return new IdMessage36(buffer);
			case 37: return new IdMessage37(buffer);
			case 38: return new WebContact(buffer);
			case 39: return new CalendarContact(buffer);
			case 40: return new IdMessage40(buffer);
			case 41: return new IdMessage41(buffer);
			case 42: return new IdMessage42(buffer);
			case 43: return new MailingContact(buffer);
			case 44: return new BlogContact(buffer);
			case 45: return new HomeContact(buffer);
			case 46: return new IdMessage46(buffer);
			case 47: return new ImageContact(buffer);
			case 48: return new LinkContact(buffer);
			case 49: return new AccountContact(buffer);
			case 50: return new DeviceContact(buffer);
			case 51: return new IdMessage51(buffer);
			case 52: return new IdMessage52(buffer);
			case 53: return new PhoneContact(buffer);
			case 54: // no message for this type
				return null;
			case 55: return new IdMessage55(buffer);
			case 56: return new IdMessage56(buffer);
			case 100: return new UserMessage100(buffer);
			default: {
				// byte is signed, so this covers 101 to 127; negative codes and unlisted ones
				// below 101, such as 5 or 26, throw.
				if (type >= 101)
					return new KeyValueContact(buffer);
				else
					throw new ApplicationRuntimeException();
			}
		}
	}

	/**
	 * Lowest code from 101 upward used by no given message: types 101 and 102 in use give 103; an
	 * empty array gives 101.
	 */
	public static byte firstUnusedType(Message[] usedMessages) {
		byte type = 101;
		while (true) {
			if (!hasType(usedMessages, type))
				return type;
			type++;
		}
	}

	private static boolean hasType(Message[] usedMessages, byte type) {
		for (Message message : usedMessages)
			if (message.getType() == type)
				return true;
		return false;
	}
}
