/*
 * Lists code families and whether each allows only one code per user. It also provides an int wire
 * form, a monitoring name for three families and null for the rest, and case-insensitive parsing.
 */
package com.lanladex.common.domain;

import java.nio.ByteBuffer;

/**
 * Family of a code; some families allow only one code per user
 *
 */
public enum ECodeFamily {

    DEFAULT(false),
    PURCHASE(false),
    PROMOCODE(false),
    GIFTCARD(false),
    ETH(true),
    NEPTUN(true);
    private boolean onlyOnePerUser;

    private ECodeFamily(boolean onlyOnePerUser) {
        this.onlyOnePerUser = onlyOnePerUser;
    }

    public boolean isOncePerUser() {
        return onlyOnePerUser;
    }

    /**
     * Reads the ordinal written by toBytes, so reordering the constants changes what stored values
     * mean. An out-of-range int throws ArrayIndexOutOfBoundsException.
     */
    public static ECodeFamily createFromData(ByteBuffer buf) {
        return values()[buf.getInt()];
    }

    public void toBytes(ByteBuffer buf) {
        buf.putInt(ordinal());
    }

    public String getMonitoringIdentifier() {
        switch (this) {
            case GIFTCARD:
                return "GIFTCARD_2009";
            case ETH:
                return "ETH_2009";
            case NEPTUN:
                return "NEPTUN_2009";
            default:
                return null;
        }
    }

    public static ECodeFamily parse(String name) {
        for (ECodeFamily f : values())
            if (f.name().equalsIgnoreCase(name))
                return f;
        // Also reached for a null name, since equalsIgnoreCase(null) returns false.
        throw new NumberFormatException(name + " is not a valid ECodeFamily.");
    }
}
