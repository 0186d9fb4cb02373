/*
 * Base for encrypted elements that carry a key, a version number and a random stamp, and that form
 * a chain of versions linked through successor references. A new element starts pending at version
 * 1. createNextVersion clones a committed element into a pending one with the version raised by
 * one and a fresh stamp, and commit checks it against the stored element before it leaves the
 * pending state. getLatest walks successors to the newest version, whose pending copy, if any,
 * getCurrentView and getReadableVersion prefer. getExtraSize writes the key, stamp and version as
 * tagged header blocks, and getSizeHint reads them back by tag.
 */
package com.lanladex.domain.meta.storage;

import services.ServiceLocator;

import app.cache3.CacheEntry;
import app.element2.ContentElement;
import com.lanladex.common.compiler.serialization.EncryptedElement;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.BadStampsException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import element.cache.TransactionalElementCache;
import fetch.ElementResolver;
import cipher.SymmetricKey;

import java.nio.ByteBuffer;
import java.util.Random;

public abstract class VersionedElement extends EncryptedElement implements
		Cloneable, Comparable {

	/**
	 * One generator shared by every instance supplies the random stamps of new versions.
	 */
	private static final Random rand = new Random();

	private static int instanceCounter = 0;
	/**
	 * Numbers instances in creation order; clone takes a fresh number as well.
	 */
	public int serialNumber = instanceCounter++;
	
	private int version;
	private int randomStamp;
	private ElementKey key;

	/**
	 * True from construction until commit or finishCommit; createPendingCopy, createNextVersion
	 * and replaceWith assert it is false.
	 */
	private boolean pending;
	/**
	 * Points at a newer element in the chain, and null marks the chain's end; volatile makes links
	 * set on one thread visible to others.
	 */
	private volatile VersionedElement successor;
	/**
	 * An uncommitted clone attached to an element; the view methods read it from the newest
	 * version.
	 */
	private volatile VersionedElement pendingCopy;

	public VersionedElement(SymmetricKey ckey, ElementKey key) {
		super(ckey);
		this.key = key;
		this.version = 1;
		this.randomStamp = 0;
		pending = true;
		// Only ContentElement instances may use an immutable key.
		assert !key.isImmutable() || this instanceof ContentElement;
	}

	/**
	 * Creates a copy with the same key, version and random stamp, registers it
	 * as the pending copy of this element and links it to the latest version.
	 * 
	 * @return a pending copy of this element
	 */
	public VersionedElement createPendingCopy() {
		assert !pending;
		VersionedElement pc = clone();
		pendingCopy = pc;
		// The copy stays committed, because clone keeps pending false. Its successor is the newest
		// version, so getLatest on the copy returns that version rather than the copy.
		pc.setSuccessor(getLatest());
		return pc;
	}

	private void setSuccessor(VersionedElement successor) {
		assert successor != this;
		this.successor = successor;
	}

	/**
	 * Creates the next, pending version of this element with a fresh random
	 * stamp.
	 * 
	 * @return the next version
	 */
	public VersionedElement createNextVersion() {
		assert !pending;
		VersionedElement pc = clone();
		// The new version points at the current newest element until replaceWith relinks the
		// chain; for example, a v3 made from v2 answers getLatest with v2 until then.
		pc.setSuccessor(getLatest());
		pc.pending = true;
		// The fresh stamp is what lets commit tell a repeat commit of this exact version (equal
		// stamp) from a rival one with the same number.
		pc.randomStamp = rand.nextInt();
		pc.version++;
		assert pc.getSymmetricKey() != null;
		return pc;
	}
	
	@Override
    protected int[] getEncryptedIndexes() {
        // Supplies key id, origin id, element type and version to the encryption base class, so
        // two versions of one element give different indexes.
        return new int[]{key.getId(), key.getOrigin().getId(), key.getElementType(), version};
    }

	/**
	 * Leaves pending state; when nothing is stored yet, this must be the first version.
	 */
	public void finishCommit(VersionedElement elementInStorage) {
		if (elementInStorage == null)
			// not yet there, must be first version
			assert version == 1;
		else{
			// Links this element to the newest version of the stored chain.
			setSuccessor(elementInStorage.getLatest());
		}
		pending = false;
	}

	/**
	 * mark as commited, returns a cache entry if this is not the first
	 * version of the element
	 */
	public CacheEntry commit(VersionedElement elementInStorage)
			throws BadStampsException, ElementAlreadyCommitedException {
		assert pending;
		// The pending flag is cleared before the checks, so it stays cleared even when an
		// exception follows.
		pending = false;

		if (elementInStorage == null) {
			if (version == 1)
				return null;
			else
				throw new BadStampsException(getKey(),
						version );
		}

		// For example, stored v2 and this v3 with the same key give a cache entry holding this
		// stamp and the stored stamp.
		if (isPredecessorOf(elementInStorage)) {
			return new CacheEntry(key, version, randomStamp,
					elementInStorage.randomStamp);
		}
	
		// check for double commits
		if(getKey().equals(elementInStorage.getKey())
				&& randomStamp == elementInStorage.randomStamp
				&& version == elementInStorage.version){
			throw new ElementAlreadyCommitedException(getKey());
		}

		throw new BadStampsException(getKey(), version);
	}

	public ElementEntry getKeyAndStamp() {
		// Pairs the key with the symmetric key; the random stamp is not part of the entry.
		return new ElementEntry(getKey(), getSymmetricKey());
	}

	public void linkPendingCopy(VersionedElement pc) {
		// Attaches the copy to the newest version, not necessarily to this element.
		pc.setSuccessor(getLatest());
		getLatest().pendingCopy = pc;
	}

	/**
	 * drops the pending copy of the latest version
	 */
	public void discardPendingCopy() {
		getLatest().pendingCopy = null;
	}

	public void decryptWith(ElementResolver cache, boolean supportExists)
			throws KeyLinksException, KeyVersionException,
			ElementUndecryptableException {
	}

	/**
	 * returns the most recent, possibly not commited element
	 */
	public VersionedElement getLatest() {
		// Reading the volatile field once into a local keeps the null test and the recursion on
		// the same value. For v1, v2 and v3 linked in order, any of them returns v3, and the
		// recursion is as deep as the chain.
		VersionedElement s = successor;
		return s == null ? this : s.getLatest();
	}

	public VersionedElement getReadableVersion() {
		// The preference order is: the newest version's pending copy if readable, then the newest
		// version if readable, and otherwise this element even if it is unreadable.
		VersionedElement last = getLatest();
		VersionedElement pc = last.pendingCopy;
		if (pc != null && pc.isReadable())
			return pc;
		if (last.isReadable())
			return last;
		return this;
	}

	public VersionedElement getCurrentView() {
		// Same order as getReadableVersion, but with no readability check.
		VersionedElement last = getLatest();
		VersionedElement pc = last.pendingCopy;
		if (pc != null)
			return pc;
		return last;
	}

	public boolean isPredecessorOf(VersionedElement elementKey) {
		// True only when the keys match and the argument is exactly one version below this one:
		// this v4 against argument v3 gives true, and the reverse gives false.
		if (elementKey.getKey().equals(getKey())
				&& elementKey.version + 1 == version) {
			return true;
		}
		return false;
	}

	/**
	 * adapt links
	 */
	public void replaceWith(VersionedElement onDisk) {
		// This element becomes the end of the chain, onDisk points at it, and any pending copy of
		// onDisk moves over to this element and is re-pointed at it.
		assert !pending;
		if (onDisk != null) {
			if (onDisk.pendingCopy != null) {
				onDisk.pendingCopy.successor = this;
				pendingCopy = onDisk.pendingCopy;
			}
			onDisk.setSuccessor(this);
		}
		successor = null;
	}

	public TransactionalElementCache getCryptoContext() {
		// Returns the shared element cache from the service locator, not state held per element.
		return ServiceLocator.getElementCache();
	}

	public static ElementKey keyFromByte(byte b) {
		// Each call allocates a new key from the shared id allocator.
		return ServiceLocator.getIdAllocator().newKey(b);
	}

	public int getVersion2() {
		return version;
	}

	public int getRandomStamp() {
		return randomStamp;
	}

	public ElementKey getKey() {
		return key;
	}

	@Override
	public int compareTo(Object other) {
		// Compares the other key with this key, so sorting puts keys in descending order; a
		// non-VersionedElement argument causes a ClassCastException.
		return ((VersionedElement) other).getKey().compareTo(getKey());
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode depend on the key alone, so every version and pending copy of one
		// element compare equal.
		return o instanceof VersionedElement && ((VersionedElement) o).key.equals(key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public VersionedElement clone() {
		try {
			VersionedElement pc = (VersionedElement) super.clone();
			// The chain links are cleared so the copy starts outside any chain, while version,
			// stamp and pending flag carry over.
			pc.successor = null;
			pc.pendingCopy = null;
                        pc.serialNumber = instanceCounter++;
			return pc;
		} catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ", key: " + key + ", version: "
				+ version;
	}

	/**
	 * Leaves the key null and version, stamp and pending at their defaults, for fields that
	 * getSizeHint fills in later.
	 */
	public VersionedElement() {
		super();
	}

	@Override
        public int getSizeHint(ByteBuffer in){
            int extraNum = super.getSizeHint(in);
            // The count is a signed byte, so at most 127 headers are read, and a count byte above
            // 127 gives a negative count and no loop passes.
            byte numHeaders = in.get();
            for (byte headNum = 0; headNum < numHeaders; headNum++) {
                int headlen = BufferCodec.readSerialized(in);
                int headType = in.getInt();
                int pos = in.position();
                switch(headType){
                    // The tags must match those that getExtraSize writes; unknown tags are passed
                    // to addBlock, and readBlock then runs with the saved position and length.
                    case 106079: key = ElementKey.createFromData(in); break;
                    case -113574453: version = BufferCodec.readIntValue(in); break;
                    case 250399038: randomStamp = BufferCodec.readIntValue(in); break;    
                    default: addBlock(in, headlen, headType, extraNum);
                }
                readBlock(in, pos, headlen, headType);
            }
            return (extraNum+1);
        }
    
    
        @Override
        public int getExtraSize(ByteBuffer unecrypted, ByteBuffer encrypted){
            int rndExtra = super.getExtraSize(unecrypted, encrypted);
            // Starting at -1 makes the count passed to writeBlocks (this value plus one) equal the
            // fields written. With a key present it goes -1, 0, 1, 2 and writes 3; without a key
            // it writes 2.
            int numEncrypted = -1;
            int extraIndex = 0;
            int emap = reserveByte(unecrypted);

            int ufmap = reserveFlagByte(encrypted);

            // A null key is skipped and leaves no key block; the stamp and version blocks follow,
            // each with a reserved length field that patchLength back-fills.
            if (key != null) {
                numEncrypted ++;
                int pos = reserveLengthField(unecrypted, 106079);
                key.toBytes(unecrypted);
                patchLength(unecrypted, pos);
            }
            numEncrypted++;
            int pos = reserveLengthField(unecrypted, 250399038);
            BufferCodec.putInt(randomStamp, unecrypted);
            patchLength(unecrypted, pos);

            numEncrypted++;
            pos = reserveLengthField(unecrypted, -113574453);
            BufferCodec.putInt(version, unecrypted);
            patchLength(unecrypted, pos);

            // field count: number of fields written above
            writeBlocks(unecrypted, (byte)(numEncrypted+1), emap, rndExtra);
            // extraIndex is never raised, so the encrypted side always records zero blocks of its
            // own.
            writeEncryptedBlocks(encrypted, (byte)extraIndex, ufmap, rndExtra);
            return (rndExtra+1);

        }
}
