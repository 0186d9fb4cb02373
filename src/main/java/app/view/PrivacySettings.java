/*
 * Holds privacy options as seven boolean flags and four ElementFilter values, and each filter is
 * created on first access from its matching default flag. It supports a deep clone, field-by-field
 * equality, and the tagged binary form. getBodySize writes a count byte, then each field as a tag
 * whose length is patched after its value, and getSizeHint reads them back by tag. The four
 * filters are written only when non-null, so a filter never fetched through a getter is not
 * stored.
 */
package app.view;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CommonUtils;

import java.nio.ByteBuffer;

public class PrivacySettings extends com.lanladex.common.compiler.serialization.SerialObject implements Cloneable {
    /**
     * The four filters may stay null, because the getters create them lazily; clone, equals and
     * the writer all handle a null filter.
     */
    private ElementFilter shareSettings;
    private ElementFilter groupShareSettings;
    private ElementFilter contactSettings;
    private ElementFilter groupContactSettings;
    /**
     * Every boolean defaults to true, and a value missing from read data keeps that default.
     */
    private boolean visible = true;
    private boolean shareDefault = true;
    private boolean groupShareDefault = true;
    private boolean searchable = true;
    private boolean contactDefault = true;
    private boolean groupContactDefault = true;
    private boolean notified = true;

    public PrivacySettings() {
    }

    public ElementFilter getShareSettings() {
        // The new filter takes shareDefault as it stands on the first call; a later change to
        // shareDefault does not rebuild a filter that already exists.
        if (shareSettings == null)
            shareSettings = new ElementFilter(shareDefault);
        return shareSettings;
    }

    public ElementFilter getGroupShareSettings() {
        // Unlike the non-group filters, the group filters start with ElementKey.LANLADEX_GROUP
        // already excluded.
        if (groupShareSettings == null) {
            groupShareSettings = new ElementFilter(groupShareDefault);
            groupShareSettings.addExcluded(ElementKey.LANLADEX_GROUP);
        }
        return groupShareSettings;
    }

    public ElementFilter getContactSettings() {
        if (contactSettings == null)
            contactSettings = new ElementFilter(contactDefault);
        return contactSettings;
    }

    public ElementFilter getGroupContactSettings() {
        if (groupContactSettings == null) {
            groupContactSettings = new ElementFilter(groupContactDefault);
            groupContactSettings.addExcluded(ElementKey.LANLADEX_GROUP);
        }
        return groupContactSettings;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public PrivacySettings clone() {
        try {
            // super.clone copies fields shallowly, so each non-null filter is cloned next;
            // otherwise the copy and this object would share and mutate the same filters.
            PrivacySettings a = (PrivacySettings) super.clone();
            a.shareSettings = shareSettings == null ? null : shareSettings.clone();
            a.contactSettings = contactSettings == null ? null : contactSettings.clone();
            a.groupShareSettings = groupShareSettings == null ? null : groupShareSettings.clone();
            a.groupContactSettings = groupContactSettings == null ? null : groupContactSettings.clone();
            return a;
        } catch (CloneNotSupportedException e) {
            // The checked exception is rethrown as an unchecked application exception, so callers
            // of clone need no throws clause.
            throw new ApplicationRuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        PrivacySettings settings = (PrivacySettings) o;
        // Uses the non-short-circuit & so all seven flags are compared every time; the filters are
        // compared only when every flag matches.
        if ((settings.searchable == searchable) &
                (settings.visible == visible) &
                (settings.shareDefault == shareDefault) &
                (settings.groupShareDefault == groupShareDefault) &
                (settings.contactDefault == contactDefault) &
                (settings.groupContactDefault == groupContactDefault) &
                (settings.notified == notified)) {
            // Filters are compared in the order group share, group contact, contact, share, and
            // the comparison stops at the first mismatch.
            return CommonUtils.equals(groupShareSettings, settings.groupShareSettings)
                    && CommonUtils.equals(groupContactSettings, settings.groupContactSettings)
                    && CommonUtils.equals(contactSettings, settings.contactSettings)
                    && CommonUtils.equals(shareSettings, settings.shareSettings);
        }
        return false;
    }

    @Override
    public short getType() {
        return 2502;
    }    


    @Override
    public int getBodySize(final ByteBuffer inBuffer) {
        int size = super.getBodySize(inBuffer);
        byte count = 0;
        // Reserves the count byte; count ends at 7 with no filters and at 11 with all four.
        int position = reserveByte(inBuffer);
        int p1;

        // Each field follows the same three steps: reserve a length slot under its tag, write the
        // value, then patch the length; patchLength must follow each value write.
        p1 = reserveLengthField(inBuffer, -927446762);
        count++;
        BufferCodec.putBoolean(this.searchable, inBuffer);
        patchLength(inBuffer, p1);
        p1 = reserveLengthField(inBuffer, -1689642014);
        count++;
        BufferCodec.putBoolean(this.visible, inBuffer);
        patchLength(inBuffer, p1);
        p1 = reserveLengthField(inBuffer, -680142282);
        count++;
        BufferCodec.putBoolean(this.shareDefault, inBuffer);
        patchLength(inBuffer, p1);
        p1 = reserveLengthField(inBuffer, -1794232045);
        count++;
        BufferCodec.putBoolean(this.groupShareDefault, inBuffer);
        patchLength(inBuffer, p1);
        p1 = reserveLengthField(inBuffer, 884771523);
        count++;
        BufferCodec.putBoolean(this.contactDefault, inBuffer);
        patchLength(inBuffer, p1);
        // Filters are written by their own toBytes and only when non-null; the reader rebuilds
        // them through the serialization manager.
        if (shareSettings != null) {
            p1 = reserveLengthField(inBuffer, 547956393);
            count++;
            shareSettings.toBytes(inBuffer);
            patchLength(inBuffer, p1);
        }
        if (contactSettings != null) {
            p1 = reserveLengthField(inBuffer, 616052194);
            count++;
            contactSettings.toBytes(inBuffer);
            patchLength(inBuffer, p1);
        }
        // groupContactDefault sits between the contact and group filters in the output, but the
        // reader dispatches on tag, so wire order does not matter.
        p1 = reserveLengthField(inBuffer, -1959022654);
        count++;
        BufferCodec.putBoolean(this.groupContactDefault, inBuffer);
        patchLength(inBuffer, p1);
        if (groupShareSettings != null) {
            p1 = reserveLengthField(inBuffer, -739047448);
            count++;
            groupShareSettings.toBytes(inBuffer);
            patchLength(inBuffer, p1);
        }
        if (groupContactSettings != null) {
            p1 = reserveLengthField(inBuffer, 1632695555);
            count++;
            groupContactSettings.toBytes(inBuffer);
            patchLength(inBuffer, p1);
        }
        p1 = reserveLengthField(inBuffer, 49302130);
        count++;
        BufferCodec.putBoolean(this.notified, inBuffer);
        patchLength(inBuffer, p1);
        writeBlocks(inBuffer, count, position, size);
        return size + 1;
    }


    @Override
    public int getSizeHint(final ByteBuffer inBuffer) {
        int size = super.getSizeHint(inBuffer);
        // The count is read as one signed byte, matching the single byte the writer reserves.
        int count = inBuffer.get();
        for (int i = 0; i < count; i++) {
            final int fieldSize = BufferCodec.readSerialized(inBuffer);
            final int tag = inBuffer.getInt();
            final int position = inBuffer.position();
            switch (tag) {
                case -927446762:
                    searchable = BufferCodec.readBoolean(inBuffer);
                    break;
                case -1689642014:
                    visible = BufferCodec.readBoolean(inBuffer);
                    break;
                case -680142282:
                    shareDefault = BufferCodec.readBoolean(inBuffer);
                    break;
                case -1794232045:
                    groupShareDefault = BufferCodec.readBoolean(inBuffer);
                    break;
                case 884771523:
                    contactDefault = BufferCodec.readBoolean(inBuffer);
                    break;
                case -1959022654:
                    groupContactDefault = BufferCodec.readBoolean(inBuffer);
                    break;
                case 547956393:
                    // Filters are read through the shared serialization manager and cast, so the
                    // stored object must be an ElementFilter or the cast throws.
                    shareSettings = (ElementFilter)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(inBuffer);
                    break;
                case 616052194:
                    contactSettings = (ElementFilter)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(inBuffer);
                    break;
                case -739047448:
                    groupShareSettings = (ElementFilter)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(inBuffer);
                    break;
                case 1632695555:
                    groupContactSettings = (ElementFilter)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(inBuffer);
                    break;
                case 49302130:
                    notified = BufferCodec.readBoolean(inBuffer);
                    break;
                default:
                    // Unknown tags are handed to addBlock together with the superclass size.
                    addBlock(inBuffer, fieldSize, tag, size);
            }
            // Called for every field after its value is read, with the start position and the
            // declared size.
            readBlock(inBuffer, position, fieldSize, tag);
        }
       return size+1;
    }

}
