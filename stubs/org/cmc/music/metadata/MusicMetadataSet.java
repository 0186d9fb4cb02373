/*
 * Replacement, written for this project, of the MP3 tag reader's result: the values of the file's
 * ID3 version 1 and version 2 tags, each null when the file has no such tag.
 */
package org.cmc.music.metadata;

public class MusicMetadataSet {

	/** The values of one tag as read from the file. */
	public static class RawTag {
		public final IMusicMetadata values;

		public RawTag(IMusicMetadata values) {
			this.values = values;
		}
	}

	public final RawTag id3v1Raw;
	public final RawTag id3v2Raw;

	public MusicMetadataSet(RawTag id3v1Raw, RawTag id3v2Raw) {
		this.id3v1Raw = id3v1Raw;
		this.id3v2Raw = id3v2Raw;
	}
}
