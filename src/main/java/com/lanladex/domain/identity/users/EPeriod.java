/*
 * Lists period constants, each with a fixed length in milliseconds, an ordinal-based binary form,
 * a case-insensitive parser and a localized name.
 */
package com.lanladex.domain.identity.users;

import com.lanladex.application.resources.Messages;

import java.nio.ByteBuffer;
import java.util.Locale;

public enum EPeriod {

    YEAR;

    public long getMillis() {
        // 365 days plus 6 hours: 31,536,000,000 + 21,600,000 = 31,557,600,000 ms.
        return 1000L * 60L * 60L * 24L * 365L + 6L * 60L * 60L * 1000L;
    }

    public static EPeriod createFromData(ByteBuffer buffer) {
        // Reads the ordinal written by toBytes, so constant order is part of the stored format.
        return values()[buffer.getInt()];
    }

    public void toBytes(ByteBuffer bb) {
        bb.putInt(ordinal());
    }

    public static EPeriod parse(String string) {
        for (EPeriod period : values()) {
            if (period.name().equalsIgnoreCase(string)) {
                return period;
            }
        }
        throw new NumberFormatException();
    }

    public String getName(Locale locale) {
        return Messages.getString("SalesMail." + name().toLowerCase(), locale);
    }

}
