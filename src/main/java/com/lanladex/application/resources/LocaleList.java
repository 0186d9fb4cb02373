package com.lanladex.application.resources;

import java.util.Locale;

/**
 * The locales the client has texts for; a locale's index here is its locale id.
 */
public class LocaleList {

	public static final Locale[] locales = { Locale.ENGLISH };
}
