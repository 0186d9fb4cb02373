/*
 * Reads a JPEG source's EXIF and IPTC segments once, in the constructor, and copies the
 * description of each readable tag into the inherited metadata map. extract then builds on that
 * map. A runtime failure while parsing is reported rather than thrown, so the object can hold some
 * tags or none.
 */
package app.image2;

import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.iptc.IptcReader;

import app.logging.ErrorReporter;
import media.extras.Extras;
import media.extras.ImageExtras;
import media.metadata.ImageMetadataReader;
import media.metadata.MetadataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class JpegMetadataReader extends ImageMetadataReader {

    public JpegMetadataReader(final MetadataSource source) throws IOException {
        super(source);
        try {
            // An IOException still reaches the caller, but a RuntimeException leaves whatever tags
            // were stored before it.
            this.readMetadata();
        } catch (final RuntimeException e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Reads the EXIF and IPTC segments of the JPEG and stores the description of every tag whose name does not
     * contain "unknown".
     */
    private void readMetadata() throws IOException {
        final Metadata jpegMetadata = new Metadata();
        final InputStream inStream = this.source.openStream();
        try {
            final JpegSegmentReader reader = new JpegSegmentReader(inStream);
            final byte[] exifSegment = reader.readSegment((byte) 0xe1);
            final byte[] iptcSegment = reader.readSegment((byte) 0xed);
            new ExifReader(exifSegment).extract(jpegMetadata);
            new IptcReader(iptcSegment).extract(jpegMetadata);
        } catch (final JpegProcessingException e) {
            // ignore
            return;
        } finally {
            // Closing here releases the stream on the normal path and on the early return after a
            // JpegProcessingException.
            inStream.close();
        }
        // This loop runs only when both segments were extracted; otherwise the map is left
        // unchanged.
        for (final Iterator it = jpegMetadata.getDirectoryIterator(); it.hasNext();) {
            final Directory d = (Directory) it.next();
            for (final Iterator it2 = d.getTagIterator(); it2.hasNext();) {
                final Tag tag = (Tag) it2.next();
                try {
                    // The match ignores case, so "Unknown Tag" is skipped. A later tag with the
                    // same name replaces an earlier one's value.
                    if (!tag.getTagName().toLowerCase().contains("unknown")) {
                        this.metadata.put(tag.getTagName(), tag.getDescription());
                    }
                } catch (final MetadataException e) {
                    // A tag whose description cannot be built is dropped without stopping the
                    // rest.
                    continue;
                }
            }
        }
    }

    /**
     * Passes the copyright tag on to the image extras when it is present.
     */
    @Override
    public Extras extract() {
        if (this.metadata.get("Copyright") != null) {
            final ImageExtras extras = (ImageExtras) super.extract();
            extras.setCopyright((String) this.metadata.get("Copyright"));
            return extras;
        }
        return super.extract();
    }

}
