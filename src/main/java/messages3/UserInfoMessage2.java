/*
 * Carries a user profile, an element key, a public key, a label and a description through a
 * ByteBuffer, and also acts as an ItemListener. The byte order is public key, element key, label,
 * description, user profile, which differs from the constructor's parameter order. The buffer
 * constructor and toBytes must keep that order identical. Each value is a 0/1 presence byte
 * followed by its data when present. Items delivered to onItem are wrapped in a
 * CountryElementMessage kept only in memory.
 */
package messages3;

import app.identity.rpc.ItemListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CountryCode;
import com.lanladex.domain.identity.users.UserProfile;
import crypto2.PublicKey;

import java.nio.ByteBuffer;

public class UserInfoMessage2 extends AbstractMessage implements ItemListener {

    private UserProfile userInfo;
    private ElementKey elementKey;
    private PublicKey publicKey;
    private String label;
    private String description;
    private CountryElementMessage pendingRequest;

    public UserInfoMessage2(UserProfile userInfo, ElementKey elementKey, PublicKey publicKey,
                            String label,
                            String description) {
        this.userInfo = userInfo;
        this.elementKey = elementKey;
        this.publicKey = publicKey;
        this.label = label;
        this.description = description;
    }

    @Override
    public byte getType() {
        return 120;
    }

    public void onItem(ElementKey key, CountryCode code) {
        // Each call replaces the previous pending request, and toBytes does not write it.
        pendingRequest = new CountryElementMessage(key, code);
    }

    @Override
    public PartitioningKey getResult() {
        // No PartitioningKey exists for this message, so every call throws NotPossibleException.
        throw new NotPossibleException();
    }

    public UserInfoMessage2(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            publicKey = null;
        } else {
            // PublicKey.fromBuffer consumes the key's bytes, leaving the buffer at the element
            // key's presence byte.
            publicKey = PublicKey.fromBuffer(buffer);
        }
        if (buffer.get() == 0) {
            elementKey = null;
        } else {
            elementKey = ElementKey.createFromData(buffer);
        }
        if (buffer.get() == 0) {
            label = null;
        } else {
            label = BufferCodec.readUtf16String(buffer);
        }
        if (buffer.get() == 0) {
            description = null;
        } else {
            description = BufferCodec.readUtf16String(buffer);
        }
        if (buffer.get() == 0) {
            userInfo = null;
        } else {
            // The profile is read through the shared serialization manager and cast, while toBytes
            // calls userInfo.toBytes. Both sides must agree on its byte form.
            userInfo = (UserProfile) ObjectSerializer.INSTANCE
                    .getSerializationManager().readFrom(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // Worked example: only label and description set gives 0, 0, 1, label, 1, description, 0.
        // Each of the three absent fields costs one byte.
        if (publicKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            publicKey.toBytes(buffer);
        }
        if (elementKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            elementKey.toBytes(buffer);
        }
        if (label == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(label, buffer);
        }
        if (description == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(description, buffer);
        }
        if (userInfo == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            userInfo.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String buffer = super.toString();
        buffer += "\t\tasymmetricpublickey3: " + publicKey + "\n";
        buffer += "\t\telementkey2: " + elementKey + "\n";
        buffer += "\t\tstring4: " + label + "\n";
        buffer += "\t\tstring5: " + description + "\n";
        buffer += "\t\tuserinfo1: " + userInfo + "\n";
        return buffer;
    }
}
