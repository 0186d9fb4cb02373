/*
 * A group element that carries the key material for one access group: a key pair, an owner key,
 * optional read, creator and invite keys, and a map of symmetric keys for other groups. decryptFor
 * and shareWith unlock groups with these keys, and decryptFor enlists membership again through a
 * GroupInviteTransaction when access has changed. The write scope decides admin rights and whether
 * an invite key may be held. getSizeHint and getExtraSize read and write the fields as tagged
 * entries, with keys sent to a separate secret buffer.
 */
package app.access2;

import app.elements.GroupInviteTransaction;
import app.transaction3.TransactionElements;
import cipher.SymmetricKey;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.common.rmi.signature.KeyAccessor;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import crypto2.KeyPairHolder;
import crypto2.PrivateKey;
import crypto2.PublicKey;
import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Group extends MetaElement implements KeyAccessor {
	private String name;
	/**
	 * Private half of the key pair set by applyKeyPair; handed to signatures and written only to
	 * the secret buffer.
	 */
	private PrivateKey publicKey;
	private PublicKey keyRecord;
	/**
	 * Decides isAdmin, whether an invite key is kept, and which scope writeAccessScope returns for
	 * the subscriber.
	 */
	private EWriteAccessScope writeScope;
	/**
	 * Never null: the constructor and setKeys assert it.
	 */
	private SymmetricKey ownerKey;
	private SymmetricKey readKey;
	/**
	 * Non-null only while the write scope can invite members; setInviteKey enforces this.
	 */
	private SymmetricKey inviteKey;
	/**
	 * Raw map from ElementKey to the SymmetricKey of another group, created lazily by putKey or
	 * when read from a buffer.
	 */
	private HashMap keyMap;
	private SymmetricKey creatorKey;
	private PagedElementList accessList;

	public Group(MetaElement parent, SymmetricKey ownerKey, SymmetricKey readKey, KeyPairHolder keyPair) {
		// An administrator group gets a localized name, GROUP_ADMIN scope, the caller's key pair
		// and a fresh creator key.
		this(parent, Messages.getString("role.Administrator"), ownerKey, readKey, EWriteAccessScope.GROUP_ADMIN, keyPair);
		creatorKey = SymmetricKey.newDefaultKey();
	}
	
	public Group(MetaElement parent, String name, SymmetricKey ownerKey, SymmetricKey readKey, EWriteAccessScope writeScope) {
		this(parent, name, ownerKey, readKey, writeScope, new KeyPairHolder());
	}

	private Group(MetaElement parent, String name, SymmetricKey ownerKey, SymmetricKey readKey, EWriteAccessScope writeScope, KeyPairHolder keyPair) {
		super(parent, SymmetricKey.newDefaultKey(), keyFromByte((byte) 7));
		this.name = name;
		this.readKey = readKey;
		assert ownerKey != null;
		this.ownerKey = ownerKey;
		this.writeScope = writeScope;
		applyKeyPair(keyPair);
	}

	public void loadPages(GroupElement groupElement, TransactionElements txn, boolean inAccess) throws ElementUndecryptableException, NullKeyElementException {
		linkTo(groupElement);
		accessList = new PagedElementList(groupElement, txn, inAccess);
		// After linking and building the access list, the read and creator keys are dropped, so
		// later serialization leaves them out.
		readKey = null;
		creatorKey = null;
	}

	public PagedElementList getAccessList() {
		return accessList;
	}

	@Override
	public void deriveKey() {
		// Deriving a new symmetric key also replaces the key pair, so signatures made afterwards
		// use the new private key.
		super.deriveKey();
		applyKeyPair(new KeyPairHolder());
	}

	public void setKeys(SymmetricKey readKey, SymmetricKey ownerKey) {
		assert isReadable();
		assert ownerKey != null;
		this.ownerKey = ownerKey;
		this.readKey = readKey;
	}

	private void applyKeyPair(KeyPairHolder keyPair) {
		this.publicKey = keyPair.getPrivateKey();
		this.keyRecord = keyPair.getPublicKey();
	}

	public boolean isAdmin() {
		return writeScope == EWriteAccessScope.GROUP_ADMIN;
	}

	public SymmetricKey getInviteKey() {
		return inviteKey;
	}

	public SymmetricKey getCreatorKey() {
		return creatorKey;
	}

	public PublicKey getKeyRecord() {
		return keyRecord;
	}

	public PrivateKey getPublicKey() {
		return publicKey;
	}

	public AbstractSignedMessage getSignature() {
		return new DeferredSignedMessage(this, getSubscriber(), getPublicKey());
	}

	public SymmetricKey getOwnerKey() {
		return ownerKey;
	}

	public SymmetricKey getReadKey() {
		return readKey;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns whether the name actually changed; renaming to the same name does nothing and
	 * returns false.
	 */
	public boolean rename(String newName) {
		if (name.equals(newName)) {
			return false;
		}
		name = newName;
		return true;
	}

	public void putKey(ElementKey dst, SymmetricKey key) {
		if (keyMap == null) {
			keyMap = new HashMap();
		}
		keyMap.put(dst, key);
	}

	/**
	 * This group's own key resolves to the element's symmetric key and any other key to keyMap. A
	 * key with no entry, or any lookup before putKey was called, raises
	 * ApplicationRuntimeException with the group's name and version as message.
	 */
	public SymmetricKey getKeyFor(ElementKey group) {
		if (group.equals(getKey())) {
			return getSymmetricKey();
		}
		if (keyMap != null && keyMap.get(group) != null) {
			return (SymmetricKey) keyMap.get(group);
		} else {
			throw new ApplicationRuntimeException(toString());
		}
	}

	/**
	 * First tries the stored access record's data; if that unlocks but the record's write scope
	 * differs from the current one, membership is enlisted again. If it fails, the index page
	 * resolves an entry with the signing key, that entry unlocks the group and membership is
	 * enlisted. A KeyVersionException becomes ElementUndecryptableException, and a second unlock
	 * failure propagates.
	 */
	public void decryptFor(app.element.GroupElement keys, ElementAccessRecord context, PageIndex indexPage) throws ElementUndecryptableException {
		// first try own key-context
		try {
			tryUnlock(context.getData());
			if (context.getWriteScope() != getWriteScope()) {
				// access changed
				enlistMember(keys, indexPage);
			}
			return;
		} catch (ElementUndecryptableException e) {
			try {
				// then resolve with target entry
				tryUnlock(indexPage.resolveEntry(keys.getSigningKey()));
				enlistMember(keys, indexPage);
			} catch (KeyVersionException e1) {
				throw new ElementUndecryptableException(this, e1);
			}
		}
	}

	public void shareWith(Group group, boolean allowInvite) throws ElementUndecryptableException {
		// The checks run in order. The same group uses its own symmetric key, an admin uses
		// keyMap, and an inviter holding an invite key uses that key; otherwise access is refused.
		if (group.getKey().equals(getKey())) {
			group.tryUnlock(getSymmetricKey());
		} else if (isAdmin()) {
			group.tryUnlock(getKeyFor(group.getKey()));
		} else if (allowInvite && inviteKey != null) {
			group.tryUnlock(inviteKey);
		} else {
			throw new ElementUndecryptableException("No access to " + group.getName(), group);
		}
	}

	private void enlistMember(app.element.GroupElement keys, PageIndex indexPage) {
		try {
			if (false) {
				throw (NotLoggedInException) null;
			}
			// Records the index page's subscriber and key as a member through a group invite
			// transaction.
			new GroupInviteTransaction(keys, indexPage.getSubscriber(), indexPage.getKey()).enlist();
		} catch (NotLoggedInException e) {
			// not possible here
		}
	}

	/**
	 * Each group other than this one is unlocked with its entry from keyMap, which must be
	 * non-null here; a child that is already readable just gets the key set. An unlock failure
	 * stops the loop, with earlier children already updated.
	 */
	public void refreshKeys(Collection myGroups) throws ElementUndecryptableException {
		for (Group child : (Collection<Group>)myGroups) {
			if (child.getKey().equals(getKey())) {
				// own symmetric keys
				continue;
			}
			SymmetricKey key = (SymmetricKey) keyMap.get(child.getKey());
			if (child.isReadable()) {
				child.setKey(key);
			} else {
				child.tryUnlock(key);
			}
		}
	}

	public boolean setWriteScope(EWriteAccessScope writeScope, SymmetricKey inviteKey) {
		assert inviteKey != null;
		// Returns true only when the scope changes. The invite key is applied either way and
		// discarded if the scope cannot invite.
		if (this.writeScope == writeScope) {
			setInviteKey(inviteKey);
			return false;
		} else {
			this.writeScope = writeScope;
			setInviteKey(inviteKey);
			return true;
		}
	}

	public void grantInvite(SymmetricKey inviteKey) {
		// A scope that cannot invite is first raised by elevateInvitor, so setInviteKey keeps the
		// key passed in.
		if (!writeScope.can(EWriteAccessType.INVITE_MEMBERS)) {
			writeScope = writeScope.elevateInvitor();
		}
		setInviteKey(inviteKey);
	}

	public void setInviteKey(SymmetricKey inviteKey) {
		if (writeScope.can(EWriteAccessType.INVITE_MEMBERS)) {
			assert inviteKey != null;
			this.inviteKey = inviteKey;
		} else {
			this.inviteKey = null;
		}
	}

	public EWriteAccessScope getWriteScope() {
		return writeScope;
	}

	public EWriteAccessScope writeAccessScope(ElementKey writer) {
		// Only the subscriber gets this group's scope; any other writer gets NONE.
		return writer.equals(getSubscriber()) ? getWriteScope() : EWriteAccessScope.NONE;
	}

	@Override
	public Group clone() {
		// The key map and access list are copied so the clone can change them without touching
		// this group. The HashMap copy is shallow, so map keys and values stay shared.
		Group clone = (Group) super.clone();
		if (keyMap != null) {
			clone.keyMap = (HashMap) keyMap.clone();
		}
		if (accessList != null) {
			clone.accessList = accessList.clone();
		}
		return clone;
	}

	@Override
	public short getType() {
		return 65;
	}

	@Override
	public String toString() {
		return getName() + " v" + getVersion2();
	}

	public Group() {
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		// The superclass reads its part first. This class's section is a count byte followed by
		// that many entries, each a field size, an int tag and a value.
		int version = super.getSizeHint(buffer);
		byte fieldCount = buffer.get();
		for (int i = 0; i < fieldCount; i++) {
			int size = BufferCodec.readFieldSize(buffer);
			int tag = buffer.getInt();
			int position = buffer.position();
			switch (tag) {
				case -1876070948:
					publicKey = PrivateKey.fromBuffer(buffer);
					break;
				case -1613997840:
					ownerKey = SymmetricKey.fromBuffer(buffer);
					break;
				case -969134960:
					creatorKey = SymmetricKey.fromBuffer(buffer);
					break;
				case -815694947: {
					int entries = BufferCodec.readCount(buffer);
					keyMap = new HashMap();
					for (int j = 0; j < entries; j++) {
						ElementKey key = ElementKey.createFromData(buffer);
						SymmetricKey value = SymmetricKey.fromBuffer(buffer);
						keyMap.put(key, value);
					}
					break;
				}
				case -266779615:
					name = BufferCodec.readString(buffer);
					break;
				case 3322014:
					accessList = (PagedElementList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
					break;
				case 573318762:
					inviteKey = SymmetricKey.fromBuffer(buffer);
					break;
				case 1304991983:
					writeScope = EWriteAccessScope.createFromData(buffer);
					break;
				case 1446899510:
					keyRecord = PublicKey.fromBuffer(buffer);
					break;
				case 1976159546:
					readKey = SymmetricKey.fromBuffer(buffer);
					break;
				default:
					// Unknown tags are skipped by their size, so data with extra fields still
					// loads.
					skipUnknownField(buffer, size, tag, version);
					break;
			}
			// Checks that the reader consumed exactly the size declared for the field, counted
			// from the position after the tag.
			checkFieldEnd(buffer, position, size, tag);
		}
		// Each class level adds one to the version returned by its superclass.
		return version + 1;
	}

	// tagged fields; keys are written to secretBuffer, the rest to buffer
	@Override
	public int getExtraSize(ByteBuffer buffer, ByteBuffer secretBuffer) {
		// Counts are kept per buffer and must match the number of fields written to each, since
		// endPublicFields and endSecretFields record them for the reader.
		int version = super.getExtraSize(buffer, secretBuffer);
		byte count = 0;
		byte secretCount = 0;
		int start = beginPublicFields(buffer);
		int secretStart = beginSecretFields(secretBuffer);
		// Fields are written only when non-null; a field that is absent is left untouched by
		// getSizeHint, which assigns only the tags it finds.
		if (creatorKey != null) {
			secretCount++;
			int field = beginField(secretBuffer, -969134960);
			creatorKey.toBytes(secretBuffer);
			endField(secretBuffer, field);
		}
		if (writeScope != null) {
			count++;
			int field = beginField(buffer, 1304991983);
			writeScope.toBytes(buffer);
			endField(buffer, field);
		}
		if (inviteKey != null) {
			secretCount++;
			int field = beginField(secretBuffer, 573318762);
			inviteKey.toBytes(secretBuffer);
			endField(secretBuffer, field);
		}
		if (ownerKey != null) {
			secretCount++;
			int field = beginField(secretBuffer, -1613997840);
			ownerKey.toBytes(secretBuffer);
			endField(secretBuffer, field);
		}
		if (readKey != null) {
			secretCount++;
			int field = beginField(secretBuffer, 1976159546);
			readKey.toBytes(secretBuffer);
			endField(secretBuffer, field);
		}
		if (keyMap != null) {
			secretCount++;
			int field = beginField(secretBuffer, -815694947);
			int size = keyMap.size();
			BufferCodec.writeCount(size, secretBuffer);
			for (Map.Entry entry : (Set<Map.Entry>) keyMap.entrySet()) {
				ElementKey key = (ElementKey) entry.getKey();
				SymmetricKey value = (SymmetricKey) entry.getValue();
				key.toBytes(secretBuffer);
				value.toBytes(secretBuffer);
				size--;
			}
			// The entry loop must have written exactly as many entries as the count written before
			// it.
			assert size == 0;
			endField(secretBuffer, field);
		}
		if (accessList != null) {
			count++;
			int field = beginField(buffer, 3322014);
			accessList.toBytes(buffer);
			endField(buffer, field);
		}
		if (publicKey != null) {
			secretCount++;
			int field = beginField(secretBuffer, -1876070948);
			publicKey.toBytes(secretBuffer);
			endField(secretBuffer, field);
		}
		if (keyRecord != null) {
			count++;
			int field = beginField(buffer, 1446899510);
			keyRecord.toBytes(buffer);
			endField(buffer, field);
		}
		if (name != null) {
			count++;
			int field = beginField(buffer, -266779615);
			BufferCodec.writeString(name, buffer);
			endField(buffer, field);
		}
		endPublicFields(buffer, count, start, version);
		endSecretFields(secretBuffer, secretCount, secretStart, version);
		return version + 1;
	}
}
