/*
 * Holds a text comment on an owner element, with the author's key and name, a creation time and an
 * optional attachment. The public constructor takes the author from the owner's current user and
 * the time from ClockSync. copyTo builds a copy under a new host and switches the host's child key
 * from this comment to the copy. getSizeHint reads the tagged fields in any order. getExtraSize
 * writes the attachment into the plain block and the other fields into the encrypted block.
 */
package app.element2;

import app.element.Element;
import app.element.UserElement;

import app.element3.SizedKeyBuffer;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementException;

import java.nio.ByteBuffer;

public class Comment extends ContentElement {

	private String text;
    private ElementKey authorKey;
    private String authorName;
    /**
     * Milliseconds from ClockSync.getTimeMillis at creation; a copy keeps the original value.
     */
    private long timeStamp;
    private SizedKeyBuffer attachment;

    public Comment(final Element owner, final String aText) {
        super(owner, (byte) 23);
        text = aText;
        // The author's key and label are read once here; nothing else in this class updates them
        // apart from deserialization.
        final UserElement user = owner.getCurrentUser().findOwner();
        authorKey = user.getKey();
        authorName = user.getLabel();
        timeStamp = ClockSync.getTimeMillis();
    }

    /**
     * Copies the content fields from other; the attachment object is shared with the source, not
     * duplicated.
     */
    private Comment(final Element anElement, final Comment other) {
        super(anElement, (byte) 23);

        authorKey = other.authorKey;
        authorName = other.authorName;
        timeStamp = other.timeStamp;
        text = other.text;
        attachment = other.attachment;
    }

    public ElementKey getAuthorKey() {
        return authorKey;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getContent() {
		return text;
	}

    public ContentElement copyTo(final Element aHost) {
        final Comment target = new Comment(aHost, this);
        // After this call the host refers to the copy's key in place of this comment's key.
        aHost.replaceChildKey(getKey(), target.getKey());
        return target;
    }

    public Element getParent() {
		return (Element) super.getParent();
	}

    public MetaEvent getChangeEvent() {
        try {
            // getParent throws its ElementException without declaring it.
            if (false) {
                throw (ElementException) null;
            }
            // The parent is the event source and this comment its subject; if the parent lookup
            // fails, the method returns null and there is no event.
            return new MetaEvent(getParent(), this, EEventType.COMMENT_CHANGED);
        } catch (ElementException e) {
            return null;
        }
    }

	public short getType() {
		return 11;
	}

    public Comment() {
        super();
    }

    public int getSizeHint(final ByteBuffer buf) {
        int level = super.getSizeHint(buf);
        int len, typ, pos;
        int nfields = buf.get();

        for (int i = 0; i < nfields; i++) {
            len = BufferCodec.readSerialized(buf);
            typ = buf.getInt();
            pos = buf.position();
            switch(typ) {
                // Fields can arrive in any order; a tag not listed here goes to addBlock.
                case -1501539658: authorName = BufferCodec.readUtf16String(buf);break;
                case 25573622: timeStamp = BufferCodec.readLong(buf);break;
                case 1815000435: attachment = SizedKeyBuffer.fromBuffer(buf);break;
                case 1475581140: authorKey = ElementKey.createFromData(buf);break;
                case 951530617: text = BufferCodec.readUtf16String(buf);break;
                default: addBlock(buf, len, typ, level); break;}
            readBlock(buf,pos,len,typ);
        }
        return level + 1;
    }

    public int getExtraSize(ByteBuffer buf, ByteBuffer bufenc) {
        int fields = 0;
        int secFields = 0;
        int level = super.getExtraSize(buf,bufenc);
        int blockPos = reserveByte(buf);
        int encBlockPos = reserveFlagByte(bufenc);
        // Only the attachment is written to the plain block and counted in fields; the author key,
        // author name, text and timestamp go to the encrypted block and are counted in secFields.
        if(attachment != null) {  fields++; int posattachment = reserveLengthField(buf, 1815000435); 
            attachment.toBytes(buf);
        patchLength(buf, posattachment); } if(authorKey != null) {  secFields++; int posauthorKey = reserveLengthField(bufenc, 1475581140); 
            authorKey.toBytes(bufenc);
        patchLength(bufenc, posauthorKey);}
        if(authorName != null) {  secFields++; int posauthorName = reserveLengthField(bufenc, -1501539658); 
            BufferCodec.writeUtf16String(authorName, bufenc);
        patchLength(bufenc, posauthorName);}
        if(text != null) {  secFields++; int postext = reserveLengthField(bufenc, 951530617); 
            BufferCodec.writeUtf16String(text, bufenc);
        patchLength(bufenc, postext);}
        // The timestamp is written without a null check, so secFields is always at least one.
        secFields++; int postimeStamp = reserveLengthField(bufenc, 25573622); 
            BufferCodec.putLong(timeStamp, bufenc);
        patchLength(bufenc, postimeStamp);writeBlocks(buf,(byte)fields,blockPos,level);
        writeEncryptedBlocks(bufenc,(byte)secFields,encBlockPos,level);
        return level + 1;
    }

}
