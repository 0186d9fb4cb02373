/*
 * Reads basic image properties from a metadata source and exposes them as ImageExtras. The
 * constructor opens the source's stream once, lets an ImageProbe check it, and on success copies
 * format, MIME type, size, bit depth, image count and format code into fields and, as strings,
 * into the inherited metadata map. extract then builds the extras from the width and height fields
 * and from text entries looked up in that map.
 */
package media.metadata;

import media.extras.Extras;
import media.extras.ImageExtras;
import image.ImageProbe;
import app.logging.ErrorReporter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class ImageMetadataReader extends MetadataReader {

    private ImageProbe imageInfo;
    private String name;
    private String formatName;
    private String mimeType;
    private int formatCode;
    private int width;
    private int height;
    private int bitsPerPixel;
    private int numberOfImages;

    public ImageMetadataReader(MetadataSource source) throws IOException {
        this.source = source;
        // Reading happens during construction, so an IOException from opening the stream escapes
        // the constructor.
        readImage(source);
    }

    @Override
    public Extras extract() {
        ImageExtras extras = new ImageExtras();
        extras.setWidth(width);
        extras.setHeight(height);

        Calendar cal = Calendar.getInstance();
        cal.set(0, 0, 0, 0, 0, 0);
        // Expected form is a date and a time separated by one space, each made of colon-separated
        // numbers.
        String dt = (String) metadata.get("Date/Time Original");
        try {
            // Malformed text, such as a non-numeric field or a missing time part, ends in the
            // catch below and leaves the extras without this value.
            if (dt != null) {
                String[] parts = dt.split(" ");
                if (parts.length == 2) {
                    String[] datePart = parts[0].split(":");
                    String[] timePart = parts[1].split(":");
                    if (datePart.length == 3 || timePart.length == 3) {
                        // Calendar months start at 0, so a month text of 07 is stored as 6.
                        cal.set(Integer.valueOf(datePart[0]), Integer.valueOf(datePart[1]) - 1,
                                Integer.valueOf(datePart[2]), Integer.valueOf(timePart[0]),
                                Integer.valueOf(timePart[1]), Integer.valueOf(timePart[2]));
                        extras.setFileSize(cal.getTimeInMillis());
                    }
                }
            }
        } catch (Exception e) {
            // an unparsable date leaves the time unset
        }

        extras.setDescription((String) metadata.get("Image Description"));
        extras.setCameraModel((String) metadata.get("Model"));
        extras.setCameraMake((String) metadata.get("Make"));
        extras.setSoftware((String) metadata.get("Software"));
        extras.setDateTaken((String) metadata.get("Date/Time Original"));
        extras.setKeywords((String) metadata.get("Keywords"));
        return extras;
    }

    /**
     * When the probe rejects the input, all fields stay at 0 or null and only an info-level log
     * line records it.
     */
    private void readImage(MetadataSource source) throws IOException {
        InputStream is = source.openStream();
        try {
            imageInfo = new ImageProbe();
            imageInfo.setInput(is);
            if (imageInfo.check()) { // Read input file as image.
                formatName = imageInfo.getFormatName();
                mimeType = imageInfo.getMimeType();
                width = imageInfo.getWidth();
                height = imageInfo.getHeight();
                bitsPerPixel = imageInfo.getBitsPerPixel();
                numberOfImages = imageInfo.getNumberOfImages();
                formatCode = imageInfo.getFormat();
                name = source.getName();
                // Values are stored as strings, so numeric entries such as width need parsing when
                // read back from the map.
                metadata.put("name", name);
                metadata.put("formatName", formatName);
                metadata.put("width", Integer.toString(width));
                metadata.put("height", Integer.toString(height));
                metadata.put("bitsPerPixel", Integer.toString(bitsPerPixel));
                metadata.put("numberOfImages", Integer.toString(numberOfImages));
                metadata.put("mimeType", mimeType);
                metadata.put("format", Integer.toString(formatCode));
            } else {
                // Print failure message.
                ErrorReporter.getLogger().info("filetype not supported, file is: " + source.getName());
            }
        } finally {
            // Closing in finally releases the stream whether the probe accepts, rejects or throws.
            is.close();
        }
    }

}
