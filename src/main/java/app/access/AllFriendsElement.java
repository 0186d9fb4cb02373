package app.access;

import app.element.GroupElement;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;

/**
 * The access element that all friends of a user share: its key opens what is shared with
 * every friend.
 */
public class AllFriendsElement extends ElementBase {

    public AllFriendsElement(final ElementKey groupKey) {
        super(groupKey, (byte) 61);
    }

    public AllFriendsElement() {
        super();
    }

    /** This element's key with the key that opens it */
    public ElementEntry getKeyAndStamp() {
        return new ElementEntry(getKey(), getSymmetricKey());
    }

    public ElementEntry getDescriptor() {
        return getKeyAndStamp();
    }

    /** The key that opens the friends' group */
    public SymmetricKey getGroupInfo() {
        return getSymmetricKey();
    }

    public void setParent(final GroupElement parent) {
        linkTo(parent);
    }

    @Override
    public String getLabel() {
        return "All friends";
    }

    @Override
    public short getType() {
        return 61;
    }
}
