/*
 * Holds video metadata made of a single duration, written as one long after the type byte and read
 * back by the buffer constructor. getFields lists it as one minutes-and-seconds row.
 */
package media.extras;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Retrieve Extended metadata for video files.
 * 
 */
public class VideoExtras extends Extras {

    private long duration;

    /**
     * Defaults to type 2, the value fromBuffer maps to this class.
     */
    public VideoExtras() {
        super((byte) 2);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public ArrayList getFields() {
        final ArrayList keys = new ArrayList();

        keys.add(new ExtraField(Messages.getString("VideoExtras.0"), FormatUtils //$NON-NLS-1$
                .formatMinutesSeconds(this.duration)));

        return keys;
    }

    @Override
    public String getSummary() {
        // No summary text is kept for video, so the summary is empty.
        return "";
    }

    public VideoExtras(final ByteBuffer buffer) {
        super(buffer);
        this.duration = BufferCodec.readLong(buffer);
    }

    @Override
    public void toBytes(final ByteBuffer buffer) {
        super.toBytes(buffer);
        BufferCodec.putLong(this.duration, buffer);
    }
}
