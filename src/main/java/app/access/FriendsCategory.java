/*
 * Names a friends category whose members and related keys are looked up by this element's key in
 * the current user's access list. collectElementKeys and getElements both query that list. resolve
 * searches a contact's access list for the record stored under this category's key. getSizeHint
 * and getExtraSize read and write the name as a tagged field of the encrypted block.
 */
package app.access;

import app.element.GroupElement;

import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import cipher.SymmetricKey;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashSet;

public class FriendsCategory extends ElementBase {
    /**
     * Kept only in the encrypted block under its field tag; when null, no name field is written.
     */
    private String name;

    public FriendsCategory(final ElementKey assignedKey, final String aName) {
        super(assignedKey, (byte) 9);
        this.name = aName;
    }

    @Override
    public Collection collectElementKeys(final HashSet collection) {
        try {
            // getCurrentUser throws NotLoggedInException without declaring it.
            if (false) {
                throw (NotLoggedInException) null;
            }
            // The related keys are added into the passed set; callers must read the set, because
            // the return value is null on every path.
            final GroupElement user = getCurrentUser();

            user.getAccessList3().collectRelatedKeys(getKey(), collection);
        } catch (NotLoggedInException e) {
            // keys are only collected while a user is logged in
        }
        return null;
    }

    public Collection getElements() {
        return getCurrentUser().getAccessList3().getMembersOf(getKey());
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    protected SymmetricKey resolve(final GroupElement aContact) {
        // Only a contact that has an access list and the same subscriber as this category is
        // searched; otherwise the result is null.
        if (aContact.hasAccessList()) {
            if (aContact.getSubscriber().equals(getSubscriber())) {
                // Linear scan in which the first record whose key equals this category's key
                // supplies the symmetric key; if none matches, the result is null.
                for (int curRec = 0; curRec < aContact.getAccessList3().getRecordCount(); curRec++) {
                    final ElementEntry categoryRecord = aContact.getAccessList3().getRecord(curRec);
                    if (categoryRecord.getKey().equals(getKey()))
                        return categoryRecord.getValue();
                }
                return null;
            }
        }
        return null;
    }

    public String toString() {
        return "Friends Category: " + name;
    }

    @Override
    public short getType() {
        return 9;
    }

    public FriendsCategory() {
        super();
    }

    @Override
    public int getSizeHint(final ByteBuffer buf) {
        int level = super.getSizeHint(buf);
        int len, typ, pos;
        // nfields is a signed byte count of the tagged fields that follow; each field is a length,
        // an int tag and its payload.
        int nfields = buf.get();

        for (int i = 0; i < nfields; i++) {
            len = BufferCodec.readSerialized(buf);
            typ = buf.getInt();
            pos = buf.position();
            switch (typ) {
                case 3373707: name = BufferCodec.readUtf16String(buf);break;
                // Unknown tags are handed to addBlock with the field length, so fields this class
                // does not know about are passed to the base class instead of being dropped.
                default: addBlock(buf, len, typ, level); break;
            }
            readBlock(buf,pos,len,typ);
        }
        return level + 1;
    }
    public int getExtraSize(ByteBuffer buf, ByteBuffer bufenc) {
        int fields = 0;
        int level = super.getExtraSize(buf, bufenc);
        // The plain block gets a field count of 0 from this class, and only the name goes into the
        // encrypted block, whose count is filled in at the end.
        int blockPos = reserveByte(buf);
        int encBlockPos = reserveFlagByte(bufenc);
        if(name != null) {
           fields++; int posLenName = reserveLengthField(bufenc, 3373707);
           BufferCodec.writeUtf16String(name, bufenc);
           patchLength(bufenc, posLenName);
        }
        writeBlocks(buf, (byte)0, blockPos, level);
        writeEncryptedBlocks(bufenc, (byte)fields, encBlockPos, level);
        return level +1;
    }
}
