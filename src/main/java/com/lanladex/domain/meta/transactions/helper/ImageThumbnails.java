/*
 * Produces image derivatives from a metadata source: an optional downscaled copy, an optional
 * preview, and one or two thumbnails with matching format codes. The constructor rejects sources
 * whose category is not 0. generate must run before the getters, which return null until then;
 * scaled and preview also stay null when they are not needed.
 */
package com.lanladex.domain.meta.transactions.helper;

import app.image2.ImageTranscoder;
import com.lanladex.common.domain.FileTypes;
import com.lanladex.common.exception.CannotReadImageException;
import com.lanladex.common.exception.InvalidArgumentException;
import media.metadata.MetadataSource;

public class ImageThumbnails {
    private MetadataSource source;
    private byte scaled[];
    private byte formats[];
    private byte thumbnails[][];
    private byte preview[];

    public ImageThumbnails(MetadataSource source) throws CannotReadImageException {
        if (FileTypes.getCategory(source.getName()) != 0)
            throw new CannotReadImageException(new InvalidArgumentException(source.getName() + " is not an image"));
        this.source = source;
    }

    public void generate(int maxImageSize, int maxPreviewSize) throws CannotReadImageException {
        // Zero turns downscaling off; any other limit is at least the large thumbnail's 192.
        assert maxImageSize == 0 || maxImageSize >= 192;
        ImageTranscoder transcoder = ImageTranscoder.open(source, true);
        try {
            transcoder.readImage();
            
            // generate
            long totalSize = source.getSize();
            // Example: a 4000x3000 image with limit 2048 is re-encoded, and totalSize becomes the
            // encoded length instead of the source size.
            if (maxImageSize != 0 && Math.max(transcoder.getWidth(), transcoder.getHeight()) > maxImageSize) {
                scaled = transcoder.encodeWithMaxSize(maxImageSize, false, true);
                totalSize = scaled.length;
            }

            // create reduced size previews
            if (totalSize > maxPreviewSize && Math.max(transcoder.getWidth(), transcoder.getHeight()) > 1024) {
                preview = transcoder.encodeWithMaxSize(1024, true, false);
            }

            // create thumbnails
            byte large[] = null;
            // An image wider or taller than 96 also gets a 192 box thumbnail; formats follows the
            // order of thumbnails, large first.
            if (transcoder.getWidth() > 96 || transcoder.getHeight() > 96) {
                large = transcoder.encodeWithinBox(192, 192, true);
            }
            byte small[] = transcoder.encodeWithinBox(96, 96, true);
            assert small != null;
            thumbnails = large == null ? new byte[][] { small } : new byte[][] { large, small };
            formats = large == null ? new byte[] { 53 } : new byte[] { 54, 53 };
        } finally {
            // The transcoder is disposed even when reading or encoding throws.
            transcoder.dispose();
        }
    }

    public byte[] getScaled() {
        return scaled;
    }
    
    public byte[][] getThumbnails() {
        return thumbnails;
    }
    
    public byte[] getPreview() {
        return preview;
    }
    
    public byte[] getFormats() {
        return formats;
    }
}
