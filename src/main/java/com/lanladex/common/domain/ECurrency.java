/*
 * Supported currencies, with an ordinal wire format, case-insensitive parsing, a simple amount
 * label and a lookup from a package price to the storage size it buys. Prices are whole numbers in
 * hundredths of the currency unit, as the division by 100 in getAmount shows.
 */
package com.lanladex.common.domain;

import com.lanladex.common.exception.NotPossibleException;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Enumeration for currency
 *
 */
public enum ECurrency {

    CHF, EUR, USD;

    /**
     * Reads the ordinal written by toBytes; reordering the constants would change the meaning of
     * stored values.
     */
    public static ECurrency createFromData(ByteBuffer buf) {
        return ECurrency.values()[buf.getInt()];
    }

    public void toBytes(ByteBuffer buf) {
        buf.putInt(ordinal());
    }

    public static ECurrency parse(String name) {
        for (ECurrency c : values())
            if (c.name().equalsIgnoreCase(name))
                return c;
        // Thrown for any unmatched name, including null.
        throw new NumberFormatException("please enter CHF, EUR or USD as currency");
    }

    public String getAmount(int amount, Locale locale) {
        // Integer division drops the hundredths: 2550 in EUR gives "EUR 25".
        return name() + " " + amount / 100;
    }

    /**
     * Only the exact listed prices map to a size. CHF and USD share one table, and EUR has its own
     * lower prices. For example, EUR 6000 gives 50 GB, while EUR 2500 or any unlisted price falls
     * through to NotPossibleException.
     */
    public StorageSize guessStorage(int price) {
        switch (this) {
            case CHF:
                switch (price) {
                    case 2500:
                        return new StorageSize(10L, EStorageUnit.GB);
                    case 9500:
                        return new StorageSize(50L, EStorageUnit.GB);
                    case 16000:
                        return new StorageSize(100L, EStorageUnit.GB);
                    case 63000:
                        return new StorageSize(500L, EStorageUnit.GB);
                    case 100000:
                        // The top tier is given as 1 TB rather than in GB.
                        return new StorageSize(1L, EStorageUnit.TB);
                }
                break;
            case EUR:
                switch (price) {
                    case 1500:
                        return new StorageSize(10L, EStorageUnit.GB);
                    case 6000:
                        return new StorageSize(50L, EStorageUnit.GB);
                    case 10000:
                        return new StorageSize(100L, EStorageUnit.GB);
                    case 40000:
                        return new StorageSize(500L, EStorageUnit.GB);
                    case 64000:
                        return new StorageSize(1L, EStorageUnit.TB);
                }
                break;
            case USD:
                switch (price) {
                    case 2500:
                        return new StorageSize(10L, EStorageUnit.GB);
                    case 9500:
                        return new StorageSize(50L, EStorageUnit.GB);
                    case 16000:
                        return new StorageSize(100L, EStorageUnit.GB);
                    case 63000:
                        return new StorageSize(500L, EStorageUnit.GB);
                    case 100000:
                        return new StorageSize(1L, EStorageUnit.TB);
                }
                break;
        }
        throw new NotPossibleException();
    }
}
