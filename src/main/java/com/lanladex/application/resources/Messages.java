package com.lanladex.application.resources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The client's texts, read from the resource bundle com/lanladex/application/resources/messages.
 * A text asked for with arguments is a MessageFormat pattern. A key the bundle lacks gives the key
 * between exclamation marks.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.lanladex.application.resources.messages";

	private static final Messages instance = new Messages();

	private volatile Locale locale = LocaleResources.getLocale();

	private Messages() {
	}

	public static Messages getInstance() {
		return instance;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	private static String lookup(String key, Locale locale) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	public static String getString(String key) {
		return getString(key, instance.locale);
	}

	public static String getString(String key, Locale locale) {
		String text = lookup(key, locale);
		return text == null ? '!' + key + '!' : text;
	}

	/**
	 * @return the text with the argument put in, or, for a key the bundle lacks, the argument
	 *         itself (as a server sends its own text along with a message key)
	 */
	public static String getString(String key, String argument) {
		String text = lookup(key, instance.locale);
		if (text == null)
			return argument != null ? argument : '!' + key + '!';
		return new MessageFormat(text, instance.locale).format(new Object[] { argument });
	}

	/**
	 * @return the text of the key with the arguments put in ({0}, {1}, ...)
	 */
	public static String format(String key, Object... arguments) {
		String text = lookup(key, instance.locale);
		if (text == null)
			return '!' + key + '!';
		return new MessageFormat(text, instance.locale).format(arguments);
	}

	public static String getFormattedString(String key, Object... arguments) {
		return format(key, arguments);
	}

	public static String getMessage(String key, Object... arguments) {
		return format(key, arguments);
	}

	public static String message(String key) {
		return getString(key);
	}
}
