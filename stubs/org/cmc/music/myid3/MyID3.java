/*
 * Replacement, written for this project, of the MP3 tag reader's entry point. It hands the reading
 * on to com.mpatric:mp3agic.
 */
package org.cmc.music.myid3;

import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;

import org.cmc.music.common.ID3ReadException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

public class MyID3 {

	/**
	 * Reads the ID3 tags of an MP3 file.
	 * 
	 * @return the tags; a tag the file lacks is null
	 * @throws ID3ReadException if the file isn't MPEG audio or its tags are broken
	 */
	public MusicMetadataSet read(File file) throws IOException, ID3ReadException {
		Mp3File mp3;
		try {
			mp3 = new Mp3File(file.getPath());
		} catch (UnsupportedTagException e) {
			throw new ID3ReadException("Unsupported tag in " + file, e);
		} catch (InvalidDataException e) {
			throw new ID3ReadException("No MPEG audio in " + file, e);
		}
		Long seconds = Long.valueOf(mp3.getLengthInSeconds());
		MusicMetadataSet.RawTag v1 = mp3.hasId3v1Tag()
				? new MusicMetadataSet.RawTag(new MusicMetadata(mp3.getId3v1Tag(), seconds)) : null;
		MusicMetadataSet.RawTag v2 = mp3.hasId3v2Tag()
				? new MusicMetadataSet.RawTag(new MusicMetadata(mp3.getId3v2Tag(), seconds)) : null;
		return new MusicMetadataSet(v1, v2);
	}
}
