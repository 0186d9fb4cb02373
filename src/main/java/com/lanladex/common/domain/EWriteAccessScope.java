package com.lanladex.common.domain;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.exception.VetoException;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Used to describe which types of actions are allowed on a DiskEntry
 */
public enum EWriteAccessScope {
	/**
	 * The user has no write access at all to this entry.
	 */
	NONE,
	/**
	 * The user may comment.
	 */
	READER,
	/**
	 * The user has full access to this entry.
	 */
	OWNER,
	/**
	 * The user is a group member, can modify contents of the group, but cannot
	 * invite members or manage access rights.
	 */
	GROUP_WRITER,
	/**
	 * The user is a group poster, can comment, confirm members, add links,
	 * create folders and add files.
	 */
	GROUP_POSTER,
	/**
	 * Full access without being the OWNER.
	 */
	GROUP_ADMIN,
	/**
	 * The user may do everything in this favorites folder except add files.
	 */
	FAVORITES,
	/**
	 * Scope for generic observers of group posts.
	 */
	GROUP_POSTS,
	/**
	 * Like GROUP_WRITER, but can also invite members.
	 */
	GROUP_WRITER_INVITOR,
	/**
	 * Like GROUP_POSTER, but can also invite members.
	 */
	GROUP_POSTER_INVITOR,
	/**
	 * Like GROUP_READER, but can also invite members.
	 */
	GROUP_READER_INVITOR,
	/**
	 * The user may only comment and confirm members in this group.
	 */
	GROUP_READER;

	private static final byte OLD_GROUP_ADMIN = 9;
	private static final byte OLD_GROUP_MODER = 6;
	private static final byte OLD_GROUP_MEMBR = 3;
	private static final byte TYPE_SHIFT = 10;

	/**
	 * With no arguments this returns true, so check() with no types always passes.
	 */
	public boolean can(EWriteAccessType... types) {
		for (EWriteAccessType t : types) {
			if (!can(t)) {
				return false;
			}
		}
		return true;
	}

	public boolean can(EWriteAccessType type) {
		switch (this) {
			case NONE:
				return false;
			case READER:
				if (type == EWriteAccessType.COMMENT) {
					return true;
				} else {
					return false;
				}
			case OWNER:
				return true;
			// There is no return after the if, so each invitor case falls through to the base case
			// below it. It adds INVITE_MEMBERS on top of the base rights, so keep each invitor
			// case directly above its base case.
			case GROUP_WRITER_INVITOR:
				if (type == EWriteAccessType.INVITE_MEMBERS) {
					return true;
				}
			case GROUP_WRITER:
				return canModerator(type);
			case GROUP_POSTER_INVITOR:
				if (type == EWriteAccessType.INVITE_MEMBERS) {
					return true;
				}
			case GROUP_POSTER:
				return canMember(type);
			case GROUP_ADMIN:
				return true;
			case FAVORITES:
				return type != EWriteAccessType.ADD_FILES;
			case GROUP_POSTS:
				return canGroupPosts(type);
			case GROUP_READER_INVITOR:
				if (type == EWriteAccessType.INVITE_MEMBERS) {
					return true;
				}
			case GROUP_READER:
				return type == EWriteAccessType.COMMENT || type == EWriteAccessType.CONFIRM_MEMBERS;
			// Reached only by a constant that has no case above.
			default:
				throw new NotPossibleException();
		}
	}

	private boolean canGroupPosts(EWriteAccessType type) {
		switch (type) {
			case COMMENT:
			case CONFIRM_MEMBERS:
			case DELETE_ANY_COMMENTS:
			case EDIT_ELEMENT:
			case WRITE:
				return true;
			default:
				return false;
		}
	}

	private boolean canMember(EWriteAccessType type) {
		switch (type) {
			case COMMENT:
			case CONFIRM_MEMBERS:
			case ADD_LINKS:
			case CREATE_FOLDERS:
			case ADD_FILES:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Allows every type except these three, including any type added later.
	 */
	private boolean canModerator(EWriteAccessType type) {
		switch (type) {
			case INVITE_MEMBERS:
			case MANAGE_ACCESS_RIGHTS:
			case FULL:
				return false;
		}
		return true;
	}

	/**
	 * The byte written is 10 plus the ordinal, so NONE writes 10 and GROUP_READER writes 21.
	 * Reordering or inserting constants changes these codes, so new constants can only be
	 * appended.
	 */
	public void toBytes(ByteBuffer output) {
		output.put((byte) (TYPE_SHIFT + ordinal()));
	}

	public static EWriteAccessScope createFromData(ByteBuffer input) {
		byte code = input.get();
		// Codes below 10 use the older group encoding, and only 3, 6 and 9 are accepted.
		if (code < TYPE_SHIFT) {
			// fallback to old group permissions
			if (code == OLD_GROUP_ADMIN) {
				return GROUP_ADMIN;
			} else if (code == OLD_GROUP_MODER) {
				return GROUP_WRITER_INVITOR;
			} else if (code == OLD_GROUP_MEMBR) {
				return GROUP_POSTER;
			} else {
				throw new NotPossibleException();
			}
		} else {
			// A code past the last constant, for example 22, throws
			// ArrayIndexOutOfBoundsException.
			return values()[code - TYPE_SHIFT];
		}
	}

	/**
	 * Get the scope with the higher ordinal of two
	 */
	public EWriteAccessScope max(EWriteAccessScope scope) {
		// Compares declaration order, not getRank, so OWNER.max(GROUP_READER) returns
		// GROUP_READER.
		return ordinal() >= scope.ordinal() ? this : scope;
	}

	public EWriteAccessScope min(EWriteAccessScope scope) {
		return ordinal() <= scope.ordinal() ? this : scope;
	}

	/**
	 * Checks whether this grants given permissions and throws Exception if not.
	 */
	public void check(EWriteAccessType... types) throws VetoException {
		if (!can(types)) {
			throw new VetoException("Your access level is " + this + ", but you need at least " + Arrays.toString(types)
					+ " to commit this transaction");
		}
	}

	/**
	 * Each invitor scope ranks one above its base scope.
	 */
	public int getRank() {
		switch (this) {
			case NONE:
				return 0;
			case READER:
				return 3;
			case OWNER:
			case GROUP_ADMIN:
			case FAVORITES:
			case GROUP_POSTS:
				return 10;
			case GROUP_WRITER:
				return 8;
			case GROUP_POSTER:
				return 6;
			case GROUP_WRITER_INVITOR:
				return 9;
			case GROUP_POSTER_INVITOR:
				return 7;
			case GROUP_READER_INVITOR:
				return 5;
			case GROUP_READER:
				return 4;
		}
		// Reached only by a constant that has no case above.
		return 0;
	}

	public EWriteAccessScope elevateForModifier() {
		if (this == GROUP_POSTER) {
			return GROUP_WRITER;
		} else if (this == GROUP_POSTER_INVITOR) {
			return GROUP_WRITER_INVITOR;
		} else {
			return this;
		}
	}

	public EWriteAccessScope elevateInvitor() {
		if (this == GROUP_POSTER) {
			return GROUP_POSTER_INVITOR;
		} else if (this == GROUP_WRITER) {
			return GROUP_WRITER_INVITOR;
		} else if (this == GROUP_READER) {
			return GROUP_READER_INVITOR;
		}
		// Only GROUP_POSTER, GROUP_WRITER and GROUP_READER can be elevated, and anything else
		// throws.
		throw new ApplicationRuntimeException();
	}

	public boolean canSetInitialThumbnail() {
		return this == GROUP_POSTER || this == GROUP_POSTER_INVITOR;
	}
}
