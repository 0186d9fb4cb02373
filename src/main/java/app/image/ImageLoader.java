/*
 * Picks a metadata reader from the file type its name maps to and runs it to get extras. Type 0
 * gets an image reader chosen by extension, type 2 an MP3 reader, and any other type gets no
 * reader, so loadImage returns null.
 */
package app.image;

import app.image2.JpegMetadataReader;
import app.logging.ErrorReporter;

import com.lanladex.common.domain.FileTypes;

import java.io.IOException;

import media.extras.Extras;
import media.metadata.ImageMetadataReader;
import media.metadata.Mp3MetadataReader;
import media.metadata.MetadataReader;
import media.metadata.MetadataSource;

public class ImageLoader {

    public static Extras loadImage(MetadataSource is) throws IOException {
        MetadataReader imageDecoder = createDecoder(is);
        Extras extras = null;
        if (imageDecoder != null) {
            extras = imageDecoder.extract();
        }
        return extras;
    }

    public static MetadataReader createDecoder(MetadataSource source)
            throws IOException {
        // Errors thrown during type lookup or reader construction are reported and treated as no
        // reader, while IOExceptions still propagate.
        try {
            switch (FileTypes.typeOf(source.getName())) {
                case 0:
                    return createDecoderByName(source);
                case 2:
                    return new Mp3MetadataReader(source);
                default:
                    return null;
            }
        } catch (Error e) {
            ErrorReporter.reportError(e);
            return null;
        }
    }

    private static ImageMetadataReader createDecoderByName(MetadataSource source)
            throws IOException {
        // The name is lowercased, so PHOTO.JPG and photo.jpeg both get the JPEG reader; the match
        // is on the ending only.
        String name = source.getName().toLowerCase();
        if (name.endsWith("jpg") || name.endsWith("jpeg")) {
            return new JpegMetadataReader(source);
        } else {
            return new ImageMetadataReader(source);
        }
    }
}
