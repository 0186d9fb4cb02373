package app.image2;

import com.lanladex.common.exception.CannotReadImageException;
import media.metadata.MetadataSource;

/**
 * The transcoder that open tries first. No faster image codec than the javax.imageio readers is on
 * the class path, so it decodes through them, as the plain transcoder does.
 */
class FastImageTranscoder extends ImageTranscoder {

	FastImageTranscoder(MetadataSource msource, boolean retainImage) throws CannotReadImageException {
		super(msource, retainImage);
	}
}
