/*
 * Transaction of type 106 that adds a FriendInvitation, built from its message, field type and
 * user profile, to the first of its own elements. That element must be a GroupElement. Its
 * serialized body has no blocks of its own, and getSizeHint consumes any blocks it finds through
 * skipUnknownField and readBlock.
 */
package app.relation;

import account.TextPayload;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.users.UserProfile;
import com.lanladex.domain.meta.elements.structure.fields.FriendInvitation;
import app.element.GroupElement;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class AddStructureFieldTransaction extends AbstractTransaction {
    private UserProfile user;

    private String message;

    private TextPayload fieldType;

    protected void perform(TransactionElements elements) {
        MetaElement[] targets = elements.getOwnElements();
        // perform assumes targets[0] is a GroupElement. Any other element type fails the cast with
        // ClassCastException.
        GroupElement issuer = (GroupElement)targets[0];
        issuer.addField(new FriendInvitation(message, fieldType, user));
    }

    public AddStructureFieldTransaction(GroupElement issuer, String message, TextPayload fieldType, UserProfile user) {
        super(issuer);
        this.message = message;
        this.fieldType = fieldType;
        this.user = user;
    }

    public AddStructureFieldTransaction() {
    }

    public short getType() {
        return (short)106;
    }

    public int getSizeHint(ByteBuffer inData) {
        int newPos = super.getSizeHint(inData);

        byte count = inData.get();
// Every incoming block goes to skipUnknownField, whatever its field id, since this type matches no
// ids.
for (int blockIndex = 0; blockIndex < count; blockIndex++) {

    int size =  BufferCodec.readSerialized(inData);

    int fieldId = inData.getInt();

    int streamPos = inData.position();

    this.skipUnknownField(inData, size, fieldId, newPos);

  readBlock(inData, streamPos, size,fieldId);
        }

        return newPos + 1;

    }

    public int getBodySize(ByteBuffer outBuffer) {

        int headerLength = super.getBodySize(outBuffer);

            byte count = 0;

            // No field block follows, so writeBlocks writes the reserved count byte as zero.
            int  blockId = reserveByte(outBuffer);


  writeBlocks(outBuffer, count, blockId, headerLength);



        return headerLength + 1;

    }




}
