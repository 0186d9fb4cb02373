/*
 * Storage package sizes, each mapped to a byte count in binary gigabytes, with an ordinal wire
 * format, case-insensitive parsing and a formatted label that ignores the locale.
 */
package com.lanladex.common.domain;

import com.lanladex.common.tools.FormatUtils;

import java.nio.ByteBuffer;
import java.util.Locale;

public enum EStorageAmount {
    /**
     * The ordinals are the wire form, so inserting or reordering constants changes the meaning of
     * stored values.
     */
    GB10, GB20, GB50, GB100, GB200, GB500, GB1000, GB1, GB2;

    public long getStorage() {
        switch (this) {
            // Each value is n × 2^30 bytes: GB10 is 10 × 1073741824 = 10737418240.
            case GB10: return 10737418240L;
            case GB20: return 21474836480L;
            case GB50: return 53687091200L;
            case GB100: return 107374182400L;
            case GB200: return 214748364800L;
            case GB500: return 536870912000L;
            case GB1000: return 1073741824000L;
            case GB1: return 1073741824L;
            case GB2: return 2147483648L;
        }
        // Reached only by a constant that has no case above.
        throw new RuntimeException();
    }

    public static EStorageAmount createFromData(ByteBuffer buf) {
        return EStorageAmount.values()[buf.getInt()];
    }

    public void toBytes(ByteBuffer buf) {
        buf.putInt(ordinal());
    }

    public static EStorageAmount parse(String name) {
        for (EStorageAmount sta : values())
            if (sta.name().equalsIgnoreCase(name))
                return sta;
        throw new NumberFormatException();
    }

    public String getName(Locale locale) {
        return FormatUtils.formatBytes(getStorage());
    }
}
