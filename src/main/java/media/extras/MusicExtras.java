/*
 * Holds audio metadata and renders it as labelled rows, a space-joined summary and a binary layout
 * that follows the type byte. The buffer constructor and toBytes share one field order, from album
 * through title, then the track number. Type 3 stores the track number as a string and other types
 * as a short. The no-argument constructor gives type 4. Numeric fields equal to zero are shown as
 * absent in getFields.
 */
package media.extras;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Retrieve Extended metadata for audio files.
 * 
 */
public class MusicExtras extends Extras {

    private String album;
    private String artist;
    private String comment;
    private long duration;
    private String genre;
    private String title;
    private short trackNumber;
    private int year;
    /**
     * discNumber and publisher have no setters here; they get values only from the buffer
     * constructor.
     */
    private int discNumber;
    private String publisher;

    /**
     * Defaults to type 4, so this object uses the short track number layout.
     */
    public MusicExtras() {
        super((byte) 4);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public ArrayList getFields() {
        final ArrayList keys = new ArrayList();

        keys.add(new ExtraField(Messages.getString("MusicExtras.0"), this.title)); //$NON-NLS-1$
        // The duration is turned into minutes-and-seconds text by FormatUtils on each call.
        keys.add(new ExtraField(Messages.getString("MusicExtras.1"), FormatUtils //$NON-NLS-1$
                .formatMinutesSeconds(this.duration)));
        keys.add(new ExtraField(Messages.getString("MusicExtras.2"), this.artist)); //$NON-NLS-1$
        keys.add(new ExtraField(Messages.getString("MusicExtras.3"), this.album)); //$NON-NLS-1$
        // Zero means unset: a track number, year or disc number of 0 gives a null value, so the
        // row shows as empty, while 3 gives "3".
        keys.add(new ExtraField(Messages.getString("MusicExtras.4"), //$NON-NLS-1$
                this.trackNumber == 0 ? null : String
                .valueOf(this.trackNumber)));
        keys.add(new ExtraField(Messages.getString("MusicExtras.5"), this.genre)); //$NON-NLS-1$
        keys.add(new ExtraField(Messages.getString("MusicExtras.6"), this.year == 0 ? null //$NON-NLS-1$
                : String.valueOf(this.year)));
        keys.add(new ExtraField(Messages.getString("MusicExtras.7"), this.discNumber == 0 ? null //$NON-NLS-1$
                : String.valueOf(this.discNumber)));
        keys.add(new ExtraField(Messages.getString("MusicExtras.8"), this.comment)); //$NON-NLS-1$
        keys.add(new ExtraField(Messages.getString("MusicExtras.9"), this.publisher)); //$NON-NLS-1$

        return keys;
    }

    @Override
    public String getSummary() {
        // Joins the fields with single spaces; null strings appear as null and an unset track
        // number as 0.
        return this.album + " " + this.artist + " " + this.comment + " "
                + this.publisher + " " + this.genre + " " + this.title + " " + this.trackNumber;
    }

    public void setAlbum(final String album) {
        this.album = album;
    }

    public void setArtist(final String artist) {
        this.artist = artist;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public void setGenre(final String genre) {
        this.genre = genre;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setTrackNumber(final short trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setYear(final int year) {
        this.year = year;
    }

    /**
     * Fields are read in the same order toBytes writes them; shifting one breaks every field after
     * it.
     */
    public MusicExtras(final ByteBuffer buffer) {
        super(buffer);
        this.album = BufferCodec.readUtf16String(buffer);
        this.artist = BufferCodec.readUtf16String(buffer);
        this.year = BufferCodec.readIntValue(buffer);
        this.comment = BufferCodec.readUtf16String(buffer);
        this.publisher = BufferCodec.readUtf16String(buffer);
        this.duration = BufferCodec.readLong(buffer);
        this.genre = BufferCodec.readUtf16String(buffer);
        this.discNumber = BufferCodec.readIntValue(buffer);
        this.title = BufferCodec.readUtf16String(buffer);
        // type 3 stores the track number as a string, later types as a short
        if (this.type == 3) {
            // A track string that is not a plain short, such as 3/12, fails to parse and leaves
            // the track number at 0.
            try {
                this.trackNumber = Short.parseShort(BufferCodec.readUtf16String(buffer));
            } catch (final NumberFormatException e1) {
                this.trackNumber = 0;
            }
        } else {
            // Other types read the track number as two bytes straight from the buffer.
            this.trackNumber = buffer.getShort();
        }
    }

    @Override
    public void toBytes(final ByteBuffer buffer) {
        super.toBytes(buffer);
        BufferCodec.writeUtf16String(this.album, buffer);
        BufferCodec.writeUtf16String(this.artist, buffer);
        BufferCodec.putInt(this.year, buffer);
        BufferCodec.writeUtf16String(this.comment, buffer);
        BufferCodec.writeUtf16String(this.publisher, buffer);
        BufferCodec.putLong(this.duration, buffer);
        BufferCodec.writeUtf16String(this.genre, buffer);
        BufferCodec.putInt(this.discNumber, buffer);
        BufferCodec.writeUtf16String(this.title, buffer);
        BufferCodec.putShort(this.trackNumber, buffer);
    }
}
