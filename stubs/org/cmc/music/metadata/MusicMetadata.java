/*
 * Replacement, written for this project, of the MP3 tag reader's values of one tag, filled from an
 * ID3 tag read by com.mpatric:mp3agic.
 */
package org.cmc.music.metadata;

import com.mpatric.mp3agic.ID3v1;

import java.util.ArrayList;
import java.util.List;

public class MusicMetadata implements IMusicMetadata {
	private final String album;
	private final String artist;
	private final String genre;
	private final String title;
	private final Number duration;
	private final Number year;
	private final List comments = new ArrayList();

	/**
	 * @param seconds the playing time of the file, or null
	 */
	public MusicMetadata(ID3v1 tag, Number seconds) {
		album = tag.getAlbum();
		artist = tag.getArtist();
		genre = tag.getGenreDescription();
		title = tag.getTitle();
		duration = seconds;
		year = parseYear(tag.getYear());
		if (tag.getComment() != null && tag.getComment().length() > 0) {
			comments.add(tag.getComment());
		}
	}

	private static Number parseYear(String year) {
		if (year == null) {
			return null;
		}
		try {
			return Integer.valueOf(year.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getGenreName() {
		return genre;
	}

	public String getSongTitle() {
		return title;
	}

	public Number getDurationSeconds() {
		return duration;
	}

	public Number getYear() {
		return year;
	}

	public List getComments() {
		return comments;
	}
}
