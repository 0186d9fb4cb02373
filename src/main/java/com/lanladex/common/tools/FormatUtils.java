/*
 * Static helpers that turn numbers, times and byte arrays into display strings and back, plus
 * simple email checks. Sizes go through formatSize, time spans through formatTimeSpan, and byte
 * arrays to and from uppercase hex.
 */
package com.lanladex.common.tools;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

	private static final String[] sizeUnits = { "B", "KB", "MB", "GB", "TB",
			"PB" };
	private static final String[] timeUnits = { "ms", "s", "min", "h", " days" };
	/**
	 * Divisor i converts unit i into unit i+1; the last one is Integer.MAX_VALUE, so days are
	 * never divided further.
	 */
	private static final int[] timeDivisors = { 1000, 60, 60, 24,
			Integer.MAX_VALUE };


	public static String formatBytes(double value) {
		if (value < 0)
			value = 0;
		return formatSize(value, 0, false);
	}

	public static String formatSize(double value, int minPower,
			boolean digitsLowerUnit) {
		int power = 0;
		// The non-short-circuit | makes minPower count down on every pass, even once value is
		// below 1024.
		while (value >= 1024 | minPower-- > 0) {
			value /= 1024;
			++power;
		}
		// For 1536 bytes, value is 1.5 at power 1, so this yields 1 and the next branch adds ".5",
		// giving "1.5 KB"; for 1.96 it rounds up to "2 KB".
		int digitsHigherUnit = (int) Math.rint(value * 10) / 10;
		String str = Integer.toString(digitsHigherUnit);
		int digits = str.length();
		// With a zero integer part, two decimals are shown: 0.25 gives digitsLower 2 and then 5,
		// so "0.25".
		if (digitsLowerUnit && digitsHigherUnit == 0) {
			double f = value - digitsHigherUnit;
			int digitsLower = (int) Math.rint(f * 100) / 10;
			str += "." + digitsLower + (int) ((f * 10 - digitsLower) * 10);
		} else if (digits < 2) {
			// If we have one stable digit, we provide one unstable digit behind
			// the decimal point
			int digitsLower = (int) Math.rint((value - digitsHigherUnit) * 10);
			if (digitsLower != 0)
				str += "." + Integer.toString(digitsLower);
		}
		str += " "
				+ ((power < sizeUnits.length) ? sizeUnits[power] : "?B");
		return str;
	}

	public static String formatTime(long time) {

		// Within 12 hours of now only the short time is shown, otherwise the medium date; 0 and -1
		// become empty only in the date branch.
		if (Math.abs(System.currentTimeMillis() - time) < 12L * 3600 * 1000) {
			return DateFormat.getTimeInstance(DateFormat.SHORT).format(
					new Date(time));
		} else {
			if (time == 0 || time == -1)
				return "";
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(
					new Date(time));
		}

	}

	// returns time in format minutes:seconds
	public static String formatMinutesSeconds(long millis) {
		// Anything under one second returns null; 65000 ms gives "1:05".
		long seconds = millis / 1000;
		if (seconds == 0)
			return null;
		long sec = seconds % 60;
		return (seconds / 60) + ":" + (sec < 10 ? "0" + sec : sec);

	}

	public static String formatPercent(double currentStateSize, int digits) {
		NumberFormat percentFormat = NumberFormat
				.getPercentInstance(Locale.ENGLISH);
		// formatPercent(0.1234, 3) gets one fraction digit and prints "12.3%"; digits below 2 give
		// none.
		percentFormat.setMinimumFractionDigits(digits - 2);
		return percentFormat.format(currentStateSize);
	}

	public static String bytesToHex(byte[] key) {
		return bytesToHex(key, 1000);
	}

	public static String describeBuffer(ByteBuffer buf, int maxBytes) {
		try {
			return buf.toString() + ": " + bytesToHex(buf.array(), maxBytes);

		} catch (UnsupportedOperationException e) {
			// Direct or read-only buffers have no accessible array, so the remaining bytes are
			// copied instead, which advances the buffer's position; the first branch prints the
			// whole backing array from index 0.
			byte[] bytes = new byte[buf.remaining()];
			buf.get(bytes);
			return buf.toString() + ": " + bytesToHex(bytes, maxBytes);

		}

	}

	public static String bytesToHex(byte[] key, int maxBytes) {
		if (key == null)
			return "null";
		int count = Math.min(maxBytes, key.length);
		char[] ho = new char[2 * count];

		for (int i = 0; i < count; i++) {
			byte b = key[i];
			char high = (char) ((b >> 4) & 0xf);
			// Adding 55 maps 10 to 15 onto 'A' to 'F' and adding 48 maps 0 to 9 onto '0' to '9',
			// so 0x3C becomes "3C".
			high = (char) (high > 9 ? high + 55 : high + 48);
			ho[2 * i] = high;
			char low = (char) (b & 0xf);
			low = (char) (low > 9 ? low + 55 : low + 48);
			ho[2 * i + 1] = low;
		}

		return new String(ho);
	}

	public static byte[] hexToBytes(String s) {
		s = s.replace(" ", "");
		s = s.replace(",", "");
		// After spaces and commas are stripped, an odd final character is dropped by the integer
		// halving.
		byte[] result = new byte[s.length() / 2];

		for (int i = 0; i < result.length; i++) {
			char high = s.charAt(2 * i);
			char low = s.charAt(2 * i + 1);
			byte b = (byte) (Character.digit(high, 16) * 16 + Character.digit(
					low, 16));
			result[i] = b;

		}

		return result;
	}

	public static boolean isValidEmail(String emailAddress) {
		if (emailAddress == null || emailAddress.length() == 0)
			return false;
		String emailPattern = "^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9\\+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[_A-Za-z]+)";
		return emailAddress.matches(emailPattern);
	}

	public static boolean isDisposableEmail(String mail) {
		String[] disposableMail = { "temporaryinbox.com", "mailinator.com",
				"trash-mail.com", "bugmenot.com", "discardmail.com",
				"discardmail.de", "mx0.wwwnew.eu",
				"bodhi.lawlita.com", "plasticinbox.com", "mailinator2.com",
				"sogetthis.com", "mailin8r.com", "mailinator.net",
				"spamherelots.com", "thisisnotmyrealemail.com",
				"trashymail.com", "myTrashMail.com", "spambox.us",
				"aravensoft.com", "MailEater.com", "spamhole.com",
				"pookmail.com", "guerrillamail.com", "TempEMail.net",
				"spamfree24", "spam.la", "trashmail.net",
				"temporaryforwarding.com", "eintagsmail.de", "emaildienst.de",
				"spambog.com", "spambog.de", "jetable.org", "temp-mail.org",
				"mailcatch.com" };

		for (String s : disposableMail) {
			// The match is a case-insensitive substring test anywhere in the address, so any
			// address that merely contains a listed domain also counts.
			if (mail.toLowerCase().contains(s.toLowerCase()))
				return true;
		}

		return false;
	}

	/**
	 * Input is milliseconds, and only the next smaller unit is kept: 125000 becomes 125 s with
	 * remainder 0, then 2 min with remainder 5, so "2min 5s".
	 */
	public static String formatTimeSpan(long timespan) {
		long restpart = 0;
		for (int i = 0; i < timeUnits.length - 1; i++) {
			int divisor = timeDivisors[i];
			if (timespan < divisor) {
				return restpart == 0 ? "" + timespan + timeUnits[i] : ""
						+ timespan + timeUnits[i] + " " + restpart
						+ timeUnits[i - 1];
			}
			restpart = timespan % divisor;
			timespan /= divisor;
		}
		return "" + timespan + timeUnits[timeUnits.length - 1];
	}

	public static String formatNanoTime(long nanoTime) {
		if (nanoTime < 0)
			return "-" + formatNanoTime(-nanoTime);
		if (nanoTime < 1000)
			return nanoTime + "ns";
		// From here the value is in microseconds, then milliseconds; 2500000000 ns reaches
		// formatTimeSpan as 2500 and prints "2s 500ms".
		nanoTime = nanoTime / 1000;
		if (nanoTime < 1000)
			return nanoTime + "ys";
		nanoTime = nanoTime / 1000;
		return formatTimeSpan(nanoTime);

	}
	
	public static String formatBytesPerSecond(int value) {
		return formatBytes(value) + "/s";
	}

	public static String[] monthNames = { "January", "February", "March",
		"April", "May", "June", "July", "August", "September", "October",
		"November", "December" };

}
