package media.extras;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Retrieve Extended metadata for image files.
 *
 */
public class ImageExtras extends Extras {

    /**
     * getFields joins width and height into one row, so 640 and 480 display as 640x480, and unset
     * values still print as 0x0.
     */
    private int width;
    private int height;
    private long fileSize;
    private String copyright;
    private String description;
    /**
     * keywords is written to and read from the buffer but appears in neither getFields nor
     * getSummary.
     */
    private String keywords;
    private String cameraMake;
    private String cameraModel;
    private String software;
    private String dateTaken;

    public ImageExtras() {
        super((byte) 1);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public ArrayList getFields() {
        final ArrayList keys = new ArrayList();
        keys.add(new ExtraField(Messages.getString("ImageExtras.0"), //$NON-NLS-1$
                String.valueOf(this.width) + "x" //$NON-NLS-1$
                + String.valueOf(this.height)));

        // The size row is left out when fileSize is zero, so an unset size adds no entry.
        if (this.fileSize != 0) {
            keys.add(new ExtraField(Messages.getString("ImageExtras.2"), //$NON-NLS-1$
                    FormatUtils.formatTime(this.fileSize)));
        }

        keys.add(new ExtraField(Messages.getString("ImageExtras.3"), //$NON-NLS-1$
                this.description));
        keys.add(new ExtraField(Messages.getString("ImageExtras.4"), //$NON-NLS-1$
                this.cameraMake));
        keys.add(new ExtraField(Messages.getString("ImageExtras.5"), //$NON-NLS-1$
                this.cameraModel));
        keys.add(new ExtraField(Messages.getString("ImageExtras.6"), //$NON-NLS-1$
                this.software));
        keys.add(new ExtraField(Messages.getString("ImageExtras.7"), //$NON-NLS-1$
                this.dateTaken));
        keys.add(new ExtraField(Messages.getString("ImageExtras.8"), //$NON-NLS-1$
                this.copyright));


        return keys;
    }

    @Override
    public String getSummary() {
        // Only the description feeds the summary, and a null description yields the text null.
        return "" //$NON-NLS-1$
                + this.description;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public void setCameraModel(final String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public void setCameraMake(final String cameraMake) {
        this.cameraMake = cameraMake;
    }

    public void setSoftware(final String software) {
        this.software = software;
    }

    public void setDateTaken(final String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setKeywords(final String keywords) {
        this.keywords = keywords;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setCopyright(final String copyright) {
        this.copyright = copyright;
    }

    public void setFileSize(final long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Reads height before width and the strings in a set order; this must match toBytes exactly or
     * every later field is misread.
     */
    public ImageExtras(final ByteBuffer buffer) {
        super(buffer);
        this.cameraModel = BufferCodec.readUtf16String(buffer);
        this.cameraMake = BufferCodec.readUtf16String(buffer);
        this.software = BufferCodec.readUtf16String(buffer);
        this.height = BufferCodec.readIntValue(buffer);
        this.dateTaken = BufferCodec.readUtf16String(buffer);
        this.keywords = BufferCodec.readUtf16String(buffer);
        this.description = BufferCodec.readUtf16String(buffer);
        this.fileSize = BufferCodec.readLong(buffer);
        this.width = BufferCodec.readIntValue(buffer);
        // only type 5 carries the copyright field
        if (this.type == 5) {
            this.copyright = BufferCodec.readUtf16String(buffer);
        } else {
            this.copyright = ""; //$NON-NLS-1$
        }
    }

    @Override
    public void toBytes(final ByteBuffer buffer) {
        super.toBytes(buffer);
        BufferCodec.writeUtf16String(this.cameraModel, buffer);
        BufferCodec.writeUtf16String(this.cameraMake, buffer);
        BufferCodec.writeUtf16String(this.software, buffer);
        BufferCodec.putInt(this.height, buffer);
        BufferCodec.writeUtf16String(this.dateTaken, buffer);
        BufferCodec.writeUtf16String(this.keywords, buffer);
        BufferCodec.writeUtf16String(this.description, buffer);
        BufferCodec.putLong(this.fileSize, buffer);
        BufferCodec.putInt(this.width, buffer);
        if (this.type == 5) {
            BufferCodec.writeUtf16String(this.copyright, buffer);
        }
    }
}
