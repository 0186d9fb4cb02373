/*
 * Names the services a server can run, guesses one from a class or name, and writes it as a single
 * byte.
 */
package com.lanladex.common.addresses;

import java.nio.ByteBuffer;

public enum EServiceType {
    FRONTEND,
    BACKEND,
    ADMIN,
    RAW,
    PARTITIONING,
    REPLICATION,
    STATUS,
    SERVICE_TEMPLATE,
    UNUSED1,
    UNUSED2,
    UNUSED3,;

    public static final int SERVICES_TO_PING = 4;
    public static final int SERVICES_TO_REPLICATE = 3;

    public static EServiceType guessMyType(@SuppressWarnings({"unchecked"}) Class myClass) {
        while (myClass.isAnonymousClass()) {
            myClass = myClass.getSuperclass();
        }
        return guessMyType(myClass.getSimpleName());
    }

    /**
     * Names of four characters or fewer give FRONTEND. Otherwise the first type in declaration
     * order found in the uppercased name wins, so "AdminHandler" gives ADMIN and no match falls
     * back to FRONTEND.
     */
    public static EServiceType guessMyType(String myName) {
        if (myName.length() <= 4) {
            return FRONTEND;
        }
        String name = myName.toUpperCase();
        for (EServiceType type : values()) {
            if (name.contains(type.name())) {
                return type;
            }
        }
        return FRONTEND;
    }

    public boolean supportsPartitioning() {
        return this == FRONTEND;
    }

    /**
     * Reads the single signed byte that toBytes writes; negative or too-large values throw
     * IllegalArgumentException.
     */
    public static EServiceType createFromData(ByteBuffer b) {
        int i = b.get();
        EServiceType[] types = values();
        if (i < 0 || i >= types.length) {
            throw new IllegalArgumentException("Invalid service type: " + i);
        }
        return types[i];
    }

    public void toBytes(ByteBuffer b){
        b.put((byte) ordinal());
    }
}
