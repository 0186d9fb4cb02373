/*
 * Holds a list of element keys plus a title, description, label, flags and a ContactSet, and
 * unlocks this element for the current user. unlockFrom and notifyWhenReadable take the same
 * route. If the current user is the subscriber, they use the primary record of the access list.
 * Otherwise they find the relation entry for the subscriber and go through its shared record:
 * unlockFrom looks the element up directly, and notifyWhenReadable fires a crypto event instead.
 * onUnlocked reports the keys to the current user once services are initialized. getSizeHint and
 * getExtraSize keep every field in the encrypted block.
 */
package app.element2;

import app.element.GroupElement;
import app.element.UserElement;

import app.access.ElementReference;
import app.contacts.ContactSet;
import app.relation.store.RelationEntry;
import services.ServiceLocator;

import cipher.SymmetricKey;

import keylinks.KeyLinks;

import fetch.ElementResolver;

import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.users.UserProfile;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.MultipleElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import meta.element.MetaElement;

import java.nio.ByteBuffer;

/**
 * A group element holding a list of element keys together with a contact key set.
 */
public class ElementGroup extends MetaElement {

    /**
     * The creating constructor replaces a null argument with an empty array; addKey and removeKey
     * assign new arrays instead of changing the current one.
     */
    private ElementKey[] keys;
    private String description;
    private String title;
    private String label;
    private int flags;
    /**
     * Taken from the profile's login data on creation; getKeyPair builds one from title and
     * description if it is still null.
     */
    private ContactSet keyPair;

    /**
     * Creates a group for the given sender.
     *
     * @param initialKeys the initial element keys, or null for none
     */
    public ElementGroup(final UserElement sender, final SymmetricKey accessKey, final UserProfile profile, final ElementKey[] initialKeys) {
        super(sender, accessKey, keyFromByte((byte) 21));
        keyPair = profile.getLoginData();
        keys = initialKeys == null ? new ElementKey[0] : initialKeys;
    }

    public void setKeyPair(final ContactSet contactSet) {
        keyPair = contactSet;
    }

    /**
     * Lazy: the first call with a null keyPair stores a ContactSet built from the current title
     * and description, and later changes to those fields do not update it.
     */
    public ContactSet getKeyPair() {
        if (keyPair == null)
            keyPair = new ContactSet(title, description);

        return keyPair;
    }

    public ElementKey[] getKeys() {
        return keys;
    }

    public void checkReadable(final ElementResolver finder, final SymmetricKey secretKey, final KeyLinks tree) throws KeyLinksException, MultipleElementException {
        // Two checks: the element must be readable now, and the current user's access value must
        // equal getSymmetricKey(). Any ElementException from the lookup is wrapped in a
        // MultipleElementException.
        if (!isReadableNow())
            throw new KeyLinksException("Element " + this + " is not readable");

        try {
            // getCurrentUser throws its ElementException without declaring it.
            if (false) {
                throw (ElementException) null;
            }
            // The parent must be a UserElement; any other parent raises ClassCastException, which
            // this catch does not handle.
            if (!((UserElement) getParent()).getCurrentUser().getAccess().getValue().equals(getSymmetricKey()))
                throw new KeyLinksException(this + " cannot be opened with allcontacts-secret-key");
        } catch (ElementException e) {
            throw new MultipleElementException(e);
        }
    }

    /**
     * Does nothing when the element is already readable; otherwise only an ElementReference that
     * has a key wrapper can unlock it, and any other input throws.
     */
    public void unlockWithElement(final MetaElement readyContent) throws ElementUndecryptableException {
        if (!isReadable()) {
            // Only the value of the first key entry is tried; any further entries are ignored.
            if ((readyContent instanceof ElementReference) && ((ElementReference) readyContent).hasKeyWrapper())
                tryUnlock(((ElementReference) readyContent).getKeyEntries()[0].getValue());
            else
                throw new ElementUndecryptableException(this);
        }
    }

    public void unlockFrom(final ElementResolver finder) throws ElementUndecryptableException {
        if (!isReadable()) {
            final GroupElement myAcl = getCurrentUser();

            if (!myAcl.hasAccessList())
                throw new ElementUndecryptableException(this);

            // Own element: the primary access-list record holds the key directly.
            if (myAcl.getSubscriber().equals(getSubscriber()))
                tryUnlock(myAcl.getAccessList3().getPrimaryRecord().getValue());
            else {
                // Foreign element: the subscriber's relation entry must carry a shared record; the
                // subscriber together with that record's key names the element that holds the
                // unlocking key.
                final RelationEntry relEntry = getCurrentUser().getAccessList3().getEntry(getSubscriber());

                if ((relEntry == null) || (relEntry.getSharedRecord() == null))
                    throw new ElementUndecryptableException(this);
                else {
                    final ElementEntry remoteLink = relEntry.getSharedRecord();
                    // The found element goes to unlockWithElement, which throws unless it is an
                    // ElementReference with a key wrapper.
                    unlockWithElement(myAcl.getCryptoContext().findElement(new KeyKey(getSubscriber(), remoteLink.getKey())));
                }
            }
        }
    }

    /**
     * When the element is readable now, or can be unlocked from the user's own primary record,
     * onElementAvailable is called synchronously; ElementExceptions raised here go to onError
     * instead of being thrown.
     */
    public void notifyWhenReadable(final ElementEventListener aListener) {
        if (isReadable())
            aListener.onElementAvailable(this);
        else {
            try {
                final GroupElement myAcl = getCurrentUser();

                if (!myAcl.hasAccessList())
                    throw new ElementUndecryptableException(this);

                if (myAcl.getSubscriber().equals(getSubscriber())) {
                    // If tryUnlock throws, onElementAvailable is skipped.
                    tryUnlock(myAcl.getAccessList3().getPrimaryRecord().getValue());

                    aListener.onElementAvailable(this);
                } else {
                    final RelationEntry relEntry = getCurrentUser().getAccessList3().getEntry(getSubscriber());

                    if ((relEntry == null) || (relEntry.getSharedRecord() == null))
                        throw new ElementUndecryptableException(this);
                    else {
                        final ElementEntry remoteLink = relEntry.getSharedRecord();

                        // Instead of looking up the element as unlockFrom does, this path passes a
                        // KeyChangeHandler and a ForwardingListener to the crypto context's
                        // fireEvent, keyed by the subscriber and the shared record's key, and
                        // leaves the listener call to them.
                        getCryptoContext().fireEvent(new KeyChangeHandler(this, remoteLink), new KeyKey(getSubscriber(), remoteLink.getKey()), new ForwardingListener(this, aListener));
                    }
                }
            } catch (ElementException eex) {
                aListener.onError(eex);
            }
        }
    }

    public void addKey(final ElementKey key) {
        keys = ArrayUtil.appendIfAbsent(keys, key, new ElementKey[keys.length + 1]);
    }

    public void removeKey(final ElementKey key) {
        // Without this check, an empty list would allocate a target array of length -1 and throw
        // NegativeArraySizeException.
        if (keys.length > 0) {
            keys = ArrayUtil.removeElement(keys, key, new ElementKey[keys.length - 1]);
        }
    }

    public void onUnlocked() {
        try {
            if (false) {
                throw (NotLoggedInException) null;
            }
            // Skipped until ServiceLocator is initialized; a NotLoggedInException from
            // getCurrentUser is swallowed, so an unlock while logged out reports no keys.
            if (ServiceLocator.isInitialized()) {
                getCurrentUser().notifyKeysChanged(getKeys());
            }
        } catch (NotLoggedInException nlEx) {
        }
    }

    public MetaEvent getChangeEvent() {
        return new MetaEvent(this, null, EEventType.GENERAL);
    }

    public ElementGroup clone() {
        // keys and keyPair are copied, so the clone can change them without affecting this group;
        // the string fields are immutable and can be shared.
        final ElementGroup clone = (ElementGroup) super.clone();
        clone.keys = keys == null ? null : keys.clone();
        clone.keyPair = keyPair == null ? null : keyPair.clone();
        return clone;
    }

	public short getType() {
		return 18;
	}

    public ElementGroup() {
        super();
    }

    public int getSizeHint(final ByteBuffer buf) {
        int level = super.getSizeHint(buf);
        int len, typ, pos;
        int nfields = buf.get();

        for (int i = 0; i < nfields; i++) {
            len = BufferCodec.readSerialized(buf);
            typ = buf.getInt();
            // Each case reads one field payload; readBlock then gets that field's start position
            // and declared length.
            pos = buf.position();
            switch(typ) {
                case -567451565:
                    keyPair = ContactSet.fromBytes(buf); break;
                case 96619420:
                    title = BufferCodec.readUtf16String(buf); break;
                case 109512406:
                    description = BufferCodec.readUtf16String(buf); break;
                case 1348772584:
                    label = BufferCodec.readUtf16String(buf); break;
                case 497130182:
                    flags = BufferCodec.readIntValue(buf); break;
                case -600094315:
                    // The key list is a compact int count followed by that many keys; for example,
                    // a count of 2 reads two ElementKeys.
                    int num = BufferCodec.readCompactInt(buf);
                    keys = new ElementKey[num];
                    for(int curRec=0;curRec<num;curRec++) {
                        final ElementKey key = ElementKey.createFromData(buf);
                        keys[curRec] = key;
                    }
                    break;default: addBlock(buf, len, typ, level); break;}
            readBlock(buf,pos,len,typ);
        }
        return level + 1;
    }

    public int getExtraSize(ByteBuffer buf, ByteBuffer bufenc) {
        int secFields = 0;
        int level = super.getExtraSize(buf,bufenc);
        int blockPos = reserveByte(buf);
        int encBlockPos = reserveFlagByte(bufenc);
        if(keyPair != null) {  secFields++; int poskeyPair = reserveLengthField(bufenc, -567451565); 
            keyPair.toBytes(bufenc);
        patchLength(bufenc, poskeyPair);}
        if(title != null) {  secFields++; int postitle = reserveLengthField(bufenc, 96619420); 
            BufferCodec.writeUtf16String(title, bufenc);
        patchLength(bufenc, postitle);}
        // flags is written without a null check, so secFields is at least one, while the plain
        // block always gets a count of 0.
        secFields++; int posflags = reserveLengthField(bufenc, 497130182); 
            BufferCodec.putInt(flags, bufenc);
        patchLength(bufenc, posflags); if(keys != null) {  secFields++; int poskeys = reserveLengthField(bufenc, -600094315); 
            BufferCodec.putVarInt(keys.length, bufenc);
            for(final ElementKey key : keys) { 
                key.toBytes(bufenc);
            }patchLength(bufenc, poskeys);}
        if(description != null) {  secFields++; int posdescription = reserveLengthField(bufenc, 109512406); 
            BufferCodec.writeUtf16String(description, bufenc);
        patchLength(bufenc, posdescription);}
        if(label != null) {  secFields++; int poslabel = reserveLengthField(bufenc, 1348772584); 
            BufferCodec.writeUtf16String(label, bufenc);
        patchLength(bufenc, poslabel);}
        writeBlocks(buf,(byte)0,blockPos,level);
        writeEncryptedBlocks(bufenc,(byte)secFields,encBlockPos,level);
        return level + 1;
    }

}
