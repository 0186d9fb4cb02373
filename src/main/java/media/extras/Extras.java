/*
 * Base for typed metadata records that render as labelled rows and serialize to a ByteBuffer led
 * by a type byte. fromBuffer looks at that byte to pick the subclass. The subclass's buffer
 * constructor first calls the base one, which consumes the byte, and then reads its own fields.
 * toBytes writes the byte before the subclass fields.
 */
package media.extras;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Retrieve extended metadata for different file types.
 * 
 */
public abstract class Extras {

    protected byte type;

    public Extras(final byte type) {
        this.type = type;
    }

    public abstract String getSummary();

    @SuppressWarnings({ "rawtypes" })
    public abstract ArrayList getFields();

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
        String result = "Extras (" + this.getClass().getCanonicalName() + "): \n\n";
        for (Iterator i = getFields().iterator(); i.hasNext();) {
            ExtraField key = (ExtraField) i.next();
            // A null value prints as the text null.
            result += "\t" + key.getName() + ": " + key.getValue() + "\n";
        }
        return result;
    }

    public Extras(final ByteBuffer buffer) {
        this.type = buffer.get();
    }

    public void toBytes(final ByteBuffer buffer) {
        buffer.put(this.type);
    }

    public static Extras fromBuffer(final ByteBuffer buffer) {
        // peek at the type byte without consuming it; the subclass constructor reads it again
        final byte type = buffer.get(buffer.position());

        switch (type) {
        case 3:
        case 4:
            return new MusicExtras(buffer);
        case 1:
        case 5:
            return new ImageExtras(buffer);
        case 2:
            return new VideoExtras(buffer);
        default:
            // An unknown type byte returns null and leaves the buffer position unchanged.
            return null;
        }
    }
}
