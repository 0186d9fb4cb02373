/*
 * Replacement, written for this project, of the MP3 tag reader's view of one tag's values. Only
 * the members the project calls.
 */
package org.cmc.music.metadata;

import java.util.List;

public interface IMusicMetadata {

	String getAlbum();

	String getArtist();

	String getGenreName();

	String getSongTitle();

	/** The playing time in seconds, or null when unknown. */
	Number getDurationSeconds();

	/** The year, or null when the tag has none or not a number. */
	Number getYear();

	/** The comments of the tag (Strings), empty when it has none. */
	List getComments();
}
