package app.image2;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails stored in a source image, kept to be written again with the transcoded image.
 */
class ThumbnailSet {
	private final List<BufferedImage> thumbnails;

	ThumbnailSet(int count) {
		thumbnails = new ArrayList<BufferedImage>(count);
	}

	void add(BufferedImage thumbnail) {
		thumbnails.add(thumbnail);
	}

	List<BufferedImage> asList() {
		return thumbnails;
	}
}
