/*
 * Base for messages read from a byte buffer behind a one-byte marker: readMessage builds an
 * UnsignedMessage for 1 and hands every other marker to SignedMessage, which expects 2 or 6 (6
 * meaning an empty signature). The sender is given either by a KeyAccessor or by primary and
 * secondary keys. When no accessor is held, getKeyAccessor asks the static KeyBearerProvider,
 * which must be installed first through setKeyBearerProvider. writeKeys emits the key-count layout
 * that SignedMessage.readMarked parses.
 */
package com.lanladex.common.rmi.signature;

import com.lanladex.common.data.MiniKeyed;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotPossibleException;

import java.nio.ByteBuffer;

public abstract class AbstractSignedMessage implements MiniKeyed, Cloneable {

	/**
	 * Shared by all instances; while unset, getKeyAccessor throws NullPointerException for
	 * messages built without an accessor.
	 */
	protected static KeyBearerProvider keyBearerProvider;
	/**
	 * When set, its key replaces primaryKey in getPrimaryKey.
	 */
	private KeyAccessor keyAccessor;
	private ElementKey secondaryKey;
	private ElementKey primaryKey;
	
	public static void setKeyBearerProvider(KeyBearerProvider aKeyBearerProvider) {
		AbstractSignedMessage.keyBearerProvider = aKeyBearerProvider;
	}
	
	public static KeyBearerProvider getKeyBearerProvider() {
		return AbstractSignedMessage.keyBearerProvider;
	}
	
	AbstractSignedMessage(KeyAccessor keyAccessor) {
		this.keyAccessor = keyAccessor;
	}
	
	AbstractSignedMessage(KeyAccessor keyAccessor, ElementKey primaryKey, ElementKey secondaryKey) {
		this(keyAccessor);
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
	}
	
	
	/**
	 * Return key.
	 *
	 * @return the key to sign the message
	 * 
	 * @throws ApplicationRuntimeException	if the request could not be fulfilled
	 */
	public KeyAccessor getKeyAccessor() {
		try {
			// The provider is asked on every call and the result is not stored; the checked
			// KeyBearerNotAvailableException becomes an unchecked one.
			return keyAccessor == null ? keyBearerProvider.findKeyAccessor(getPrimaryKey(), getSecondaryKey()) : keyAccessor;
		} catch (KeyBearerNotAvailableException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	/**
	 * Returns the primary key of the declared sender.
	 * 
	 * @return primary key of declared sender
	 */
	public ElementKey getPrimaryKey() {
		return this.keyAccessor == null ? this.primaryKey : this.keyAccessor.getKey();
	}

	
	/**
	 * Returns the secondary key, or null if none was given.
	 * 
	 * @return gathered secondary key
	 */
	public ElementKey getSecondaryKey() {
		return secondaryKey;
	}
	
	/**
	 * Follows getSigningKey, so it uses the secondary key whenever one is set.
	 */
	public short getMiniKey() {
		return getSigningKey().getMiniKey();
	}
	
	/**
	 * Always the key to verify the signature against
	 */
	public ElementKey getSigningKey() {
		// The secondary key wins when present; the assertion requires the chosen key to be a user
		// or group key.
		ElementKey k = getSecondaryKey()==null?getPrimaryKey():getSecondaryKey();
		assert k.isUserType() || k.isGroupType() : k;
		return k;
	}

	public static AbstractSignedMessage readMessage(ByteBuffer buffer) {
		// Consumes the marker; readMarked continues from the byte after it.
		byte firstByte = buffer.get();
		return (firstByte == 1)?new UnsignedMessage(buffer):SignedMessage.readMarked(firstByte, buffer);
	}
	
	public void toBytes(ByteBuffer buffer) {
		// Subclasses must override; the base class has no encoding of its own.
		throw new NotPossibleException();
	}

	/**
	 * Byte 0 means no keys, 1 means primary only, and 2 means primary then secondary. A secondary
	 * key without a primary writes 0, so the secondary is dropped.
	 */
	protected void writeKeys(ByteBuffer buffer) {
		ElementKey primaryKey = getPrimaryKey();
		if(primaryKey==null){
			buffer.put((byte)0);
		}else{
			ElementKey secondary = getSecondaryKey();
			if(secondary==null){
				buffer.put((byte)1);
				primaryKey.toBytes(buffer);
			}else{
				buffer.put((byte)2);
				primaryKey.toBytes(buffer);
				secondary.toBytes(buffer);
			}
		}
	}


	@Override
	public AbstractSignedMessage clone() {
		try{
			// Object.clone gives a shallow copy, so keys and accessor are shared with the
			// original.
			return (AbstractSignedMessage) super.clone();
		}catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return "Sig by: "+getPrimaryKey()+", sec: "+getSecondaryKey();
	}

}
