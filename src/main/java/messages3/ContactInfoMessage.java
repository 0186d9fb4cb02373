/*
 * Reads and writes a message made of an optional start signature, an optional array of contact
 * entries, an optional email contact, two optional strings and an optional end signature. The
 * buffer constructor and toBytes must walk these fields in the same order. Each field sits behind
 * a presence byte where zero means absent, and the array also carries an element count. onConfirm
 * records a new EmptyCallMessage in extraData, getResult always throws, and toString lists the
 * fields for logging.
 */
package messages3;

import app.contacts.EmailContact;
import app.contacts.Message;
import app.identity.rpc.ConfirmListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ContactInfoMessage extends AbstractMessage implements ConfirmListener {

    private Message       contactInfos[];
    private EmailContact  emailInfo;
    private String        text3;
    private String        text4;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;

    /**
     * Stays null until onConfirm runs, and each call replaces it with a fresh instance.
     */
    private EmptyCallMessage extraData;

    @Override
    public byte getType() {
        return 88;
    }

    @Override
    public void onConfirm() {
        this.extraData = new EmptyCallMessage();
    }

    @Override
    public PartitioningKey getResult() {
        // Always throws NotPossibleException, so callers cannot get a partitioning key from this
        // message.
        throw new NotPossibleException();
    }

    /**
     * Fields are read in exactly the order toBytes writes them after the superclass part. Any
     * nonzero presence byte counts as present, while toBytes only ever writes 1.
     */
    public ContactInfoMessage(ByteBuffer buffer) {

        super(buffer);
        assert (buffer != null);

        if (buffer.get() == 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(buffer);
        }

        if (buffer.get() == 0) {
            contactInfos = null;
        } else {
            int count = BufferCodec.readCompactInt(buffer);
            // The count is checked against the bytes left before the array is allocated, so a
            // corrupt count fails at once. For example, 1000 with 40 bytes remaining throws
            // BufferUnderflowException instead of building a 1000-slot array. A count of 0 yields
            // an empty array, which stays distinct from null.
            if (count < 0 || count > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.contactInfos = new Message[count];

            for (int i = 0; i < count; ++i) {
                this.contactInfos[i] = Message.parse(buffer);
            }
        }

        if (buffer.get() == 0) {
            this.emailInfo = null;
        } else {
            this.emailInfo = EmailContact.readEmail(buffer);
        }

        if (buffer.get() == 0) {
            this.text3 = null;
        } else {
            this.text3 = BufferCodec.readUtf16String(buffer);
        }

        if (buffer.get() == 0) {
            this.text4 = null;
        } else {
            this.text4 = BufferCodec.readUtf16String(buffer);
        }

        if (buffer.get() == 0) {
            this.endSignature = null;
        } else {
            this.endSignature = AbstractSignedMessage.readMessage(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {

        super.toBytes(buffer);
        assert (buffer != null);

        if (this.startSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.startSignature.toBytes(buffer);
        }

        // A null array and an empty array are written differently: null gives a single 0 byte,
        // while empty gives 1 and then a count of 0. Reading keeps that difference.
        if (this.contactInfos != null) {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(this.contactInfos.length, buffer);
            Message[] infos = this.contactInfos;
            int length = infos.length;

            for (int i = 0; i < length; ++i) {
                Message info = infos[i];
                // Every slot of a non-null array must hold an entry, because each entry's toBytes
                // is called directly.
                info.toBytes(buffer);
            }
        } else {
            buffer.put((byte) 0);
        }

        if (this.emailInfo == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.emailInfo.toBytes(buffer);
        }

        if (this.text3 == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.text3, buffer);
        }

        if (this.text4 == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.text4, buffer);
        }

        if (this.endSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.endSignature.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String base = super.toString();
        String out = base + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        // The array header and its entries are printed only when the array exists, while other
        // absent fields appear as the text null.
        if (this.contactInfos != null) {
            out = out + "\t\tContactInfo[" + this.contactInfos.length + "]:\n";
            Message[] infos = this.contactInfos;
            int length = infos.length;

            for (int i = 0; i < length; ++i) {
                Message info = infos[i];
                out = out + "\t\t\tvar2: " + info + "\n";
            }
        }

        out = out + "\t\temailinfo2: " + this.emailInfo + "\n";
        out = out + "\t\tstring3: " + this.text3 + "\n";
        out = out + "\t\tstring4: " + this.text4 + "\n";
        out = out + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return out;
    }
}
