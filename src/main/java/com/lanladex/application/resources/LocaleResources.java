package com.lanladex.application.resources;

import java.util.Locale;

/**
 * Chooses the locale of the client's texts: the one named by the system property
 * "lanladex.locale" (an override), else the system's default locale.
 */
public class LocaleResources {

	public static final String LOCALE_PROPERTY = "lanladex.locale";

	public static boolean hasLocaleOverride() {
		String override = System.getProperty(LOCALE_PROPERTY);
		return override != null && override.length() > 0;
	}

	public static Locale getLocale() {
		if (hasLocaleOverride())
			return Locale.forLanguageTag(System.getProperty(LOCALE_PROPERTY).replace('_', '-'));
		return Locale.getDefault();
	}

	/**
	 * @return the index in LocaleList.locales of the entry with the locale's language, or 0 (the
	 *         first entry) if there is none
	 */
	public static byte indexOf(Locale locale) {
		for (int i = 0; i < LocaleList.locales.length; i++) {
			if (LocaleList.locales[i].getLanguage().equals(locale.getLanguage()))
				return (byte) i;
		}
		return 0;
	}
}
