/*
 * Small replacement of the unserved Onion Networks utility library (com.onionnetworks.util),
 * written for this project from its callers: formatting of durations.
 */
package com.onionnetworks.util;

public class Util {

    /**
     * @return the duration in the largest fitting unit with three decimals, e.g. "1.234 ms"
     */
    public static String getDurationNanos2(long nanos) {
        String[] units = { "ns", "us", "ms", "s" };
        double value = nanos;
        int unit = 0;
        while (unit < units.length - 1 && Math.abs(value) >= 1000) {
            value /= 1000;
            unit++;
        }
        if (unit == 0)
            return nanos + " ns";
        return String.format(java.util.Locale.ROOT, "%.3f %s", value, units[unit]);
    }
}
