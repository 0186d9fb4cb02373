/*
 * A RecipientMessage that carries a KeyOffsetList after the recipient key. The list is read back
 * through the shared ObjectSerializer's serialization manager and cast to KeyOffsetList. It is
 * written with the list's own toBytes.
 */
package app.message2;

import app.upload.KeyOffsetList;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import java.nio.ByteBuffer;

public class PayloadMessage extends RecipientMessage {

    private KeyOffsetList payload;

    public PayloadMessage(ElementKey recipientKey, KeyOffsetList payload) {
        // payload must be non-null, because its first key is read before the field is assigned.
        super(payload.getFirstKey(), recipientKey);
        this.payload = payload;
    }

    /**
     * @return the payload
     */
    public KeyOffsetList getPayload() {
        return payload;
    }

@Override
public byte getType() {
    return (byte) 0x9F;
}

public PayloadMessage(ByteBuffer input) {
    super(input);
    assert input != null;
    payload = (KeyOffsetList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(
            input);
}

@Override
public void toBytes(ByteBuffer output) {
    super.toBytes(output);
    assert output != null;
    assert payload != null;
    // Written after all RecipientMessage fields, matching the read order in the buffer
    // constructor.
    payload.toBytes(output);
}

@Override
public String toString() {
    String result = super.toString();
    result += "\t\tadj: " + payload + "\n";
    return result;
}

}
