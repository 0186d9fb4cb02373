package app.access;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import crypto2.PublicKey;
import crypto2.SealedPayload;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A group's reference to another user or group (the source): it holds the group's own access
 * record, that record's key sealed to the source's public key (the key wrapper), and the
 * records granted to the source.
 */
public class ElementReference extends ElementBase {

    private ElementKey sourceKey;
    private ElementEntry keyAndStamp;
    private SealedPayload keyWrapper;
    private ArrayList keyEntries = new ArrayList();

    public ElementReference(final ElementKey groupKey, final ElementKey sourceKey, final ElementEntry access,
            final PublicKey sourceInfo) {
        super(groupKey, (byte) 62);
        this.sourceKey = sourceKey;
        initKey(sourceInfo, access);
    }

    public ElementReference() {
        super();
    }

    public ElementKey getSourceKey() {
        return sourceKey;
    }

    /** The group's own access record */
    public ElementEntry getKeyAndStamp() {
        return keyAndStamp;
    }

    /** The key of the group's own access record */
    public SymmetricKey getValue() {
        return keyAndStamp == null ? null : keyAndStamp.getValue();
    }

    public boolean hasKeyWrapper() {
        return keyWrapper != null;
    }

    /**
     * Keeps the access record and seals its key to the source's public key; without a public key
     * no wrapper is made.
     */
    public void initKey(final PublicKey sourceInfo, final ElementEntry access) {
        this.keyAndStamp = access;
        this.keyWrapper = (sourceInfo == null || access == null) ? null : new SealedPayload(sourceInfo, access.getValue());
        if (access != null && !keyEntries.contains(access)) {
            keyEntries.add(0, access);
        }
    }

    /** The records the source holds through this reference, the own record first */
    public ElementEntry[] getKeyEntries() {
        return (ElementEntry[]) keyEntries.toArray(new ElementEntry[keyEntries.size()]);
    }

    public void grantClearance(final ElementEntry record) {
        if (!keyEntries.contains(record)) {
            keyEntries.add(record);
        }
    }

    public void revokeClearance(final ElementEntry record) {
        keyEntries.remove(record);
    }

    @Override
    public String getLabel() {
        return "Reference: " + sourceKey;
    }

    @Override
    public short getType() {
        return 62;
    }

    @Override
    public int getSizeHint(final ByteBuffer buf) {
        final int level = super.getSizeHint(buf);
        final int nfields = buf.get();
        for (int i = 0; i < nfields; i++) {
            final int len = BufferCodec.readSerialized(buf);
            final int typ = buf.getInt();
            final int pos = buf.position();
            switch (typ) {
                case -1698429884:
                    sourceKey = ElementKey.createFromData(buf);
                    break;
                case 1970431284:
                    keyWrapper = new SealedPayload(buf);
                    break;
                case 2070879147:
                    keyAndStamp = ElementEntry.read(buf);
                    break;
                case -1216649935:
                    final int num = BufferCodec.readCompactInt(buf);
                    keyEntries = new ArrayList(num);
                    for (int n = 0; n < num; n++) {
                        keyEntries.add(ElementEntry.read(buf));
                    }
                    break;
                default:
                    addBlock(buf, len, typ, level);
                    break;
            }
            readBlock(buf, pos, len, typ);
        }
        return level + 1;
    }

    @Override
    public int getExtraSize(final ByteBuffer buf, final ByteBuffer bufenc) {
        byte plain = 0;
        int fields = 0;
        final int level = super.getExtraSize(buf, bufenc);
        final int blockPos = reserveByte(buf);
        final int encBlockPos = reserveFlagByte(bufenc);
        // The source and the sealed key are readable without the element's key; the records are
        // not.
        if (sourceKey != null) {
            plain++;
            final int p = reserveLengthField(buf, -1698429884);
            sourceKey.toBytes(buf);
            patchLength(buf, p);
        }
        if (keyWrapper != null) {
            plain++;
            final int p = reserveLengthField(buf, 1970431284);
            keyWrapper.toBytes(buf);
            patchLength(buf, p);
        }
        if (keyAndStamp != null) {
            fields++;
            final int p = reserveLengthField(bufenc, 2070879147);
            keyAndStamp.toBytes(bufenc);
            patchLength(bufenc, p);
        }
        if (!keyEntries.isEmpty()) {
            fields++;
            final int p = reserveLengthField(bufenc, -1216649935);
            BufferCodec.putVarInt(keyEntries.size(), bufenc);
            for (int n = 0; n < keyEntries.size(); n++) {
                ((ElementEntry) keyEntries.get(n)).toBytes(bufenc);
            }
            patchLength(bufenc, p);
        }
        writeBlocks(buf, plain, blockPos, level);
        writeEncryptedBlocks(bufenc, (byte) fields, encBlockPos, level);
        return level + 1;
    }

    @Override
    public ElementReference clone() {
        final ElementReference e = (ElementReference) super.clone();
        e.keyEntries = new ArrayList(keyEntries);
        return e;
    }
}
