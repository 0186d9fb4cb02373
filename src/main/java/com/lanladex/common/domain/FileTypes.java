package com.lanladex.common.domain;

/**
 * File categories by name extension.
 */
public class FileTypes {

	public static final byte IMAGE = 0;
	public static final byte VIDEO = 1;
	public static final byte AUDIO = 2;
	public static final byte DOCUMENT = 3;
	public static final byte OTHER = 4;

	private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "tif", "tiff", "bmp"};
	private static final String[] VIDEO_EXTENSIONS = {"mpg", "mpeg", "mp4", "mov", "wmv", "avi"};
	private static final String[] AUDIO_EXTENSIONS = {"mp3"};
	private static final String[] DOCUMENT_EXTENSIONS = {"pdf", "txt", "htm", "html", "xml"};

	/**
	 * @return the category of the file with the given name, OTHER if the extension is unknown
	 */
	public static byte typeOf(String name) {
		String extension = extensionOf(name);
		if (contains(IMAGE_EXTENSIONS, extension)) return IMAGE;
		if (contains(VIDEO_EXTENSIONS, extension)) return VIDEO;
		if (contains(AUDIO_EXTENSIONS, extension)) return AUDIO;
		if (contains(DOCUMENT_EXTENSIONS, extension)) return DOCUMENT;
		return OTHER;
	}

	public static byte getCategory(String name) {
		return typeOf(name);
	}

	private static String extensionOf(String name) {
		if (name == null) return "";
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1).toLowerCase();
	}

	private static boolean contains(String[] list, String value) {
		for (String s : list) {
			if (s.equals(value)) return true;
		}
		return false;
	}
}
