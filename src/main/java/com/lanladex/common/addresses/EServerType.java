/*
 * Lists the kinds of server, each with its fixed addresses or with addresses taken from a system
 * property in local test mode. Each type is written to and read from a ByteBuffer by its ordinal,
 * as an int or a single byte. Ports come from the shared static PORTS table, and hasFrontend,
 * isProxyable and getThreadCount are built on that lookup. guessMyType and parse map a class or a
 * string back to a type.
 */
package com.lanladex.common.addresses;

import com.lanladex.common.data.StorageRange;
import com.lanladex.common.exception.InvalidArgumentException;

import java.nio.ByteBuffer;

/**
 * Ordinals are the wire format and also drive isStandard, isType and getLocalTestAddress, so
 * inserting or reordering constants changes serialized data and those results.
 */
public enum EServerType implements Partitionable {
    SCORING,
    QUOTA,
    IDENTITY,
    LOGGING,
    CONTENT,
    MACHINE("server-one.example", "203.0.113.1"),
    FRAGMENT,
    SEARCH,
    RECOMMENDER,
    META,
    PING_A("203.0.113.2"),
    PING_B("203.0.113.3"),
    PING_HP("203.0.113.4"),
    PING_SUPER("203.0.113.5"),
    MONITORING,
    NOTIFICATION,
    MANAGEMENT("server-two.example", "203.0.113.1"),
    LOADER,
    LIST,
    THUMBNAIL,
    TEMPLATE,
    BACKUP,
    DUMMY,
    SHORT_TEMPLATE,
    WEB_SERVER,
    HEARTBEAT,
    IMPORTER,
    MAINTENANCE,
    PROXY("203.0.113.6", "203.0.113.7", "203.0.113.8", "203.0.113.9", "203.0.113.10", "203.0.113.11", "203.0.113.12", "203.0.113.13"),
    USAGE,
    DATAPROXY,
    ACTIVITY,
    PURCHASE,
    FRAGDEL,
    LISTCHECK,
    GIFTCARD,
    SITEMAP,
    WEB_MONITORING,
    REFERRAL,
    LUCENESEARCH,
    UPLOADAUTHORITY,
    THRIFT,
    UNUSED42,
    UNUSED43,
    UNUSED44,
    UNUSED45;

    /**
     * isType treats 1, 2 and 3 as these filters, and any other value as an upper bound on the
     * ordinal; ServerInfo also compares its layout byte against TYPE_STANDARD.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_STANDARD = 2;
    public static final int TYPE_WITH_PROXY = 3;
    public static final boolean ENABLE_UPDATE = true;
    /**
     * Mutable and shared by all types; replacing it changes what getPort, hasFrontend, isProxyable
     * and getThreadCount return.
     */
    public static ServerPorts PORTS = new ServerPorts();

    private final String[] addresses;

    /**
     * In local test mode the declared addresses are ignored. The single address comes from the
     * property lanladex.server.<lowercase name>, e.g. lanladex.server.fragment, and an unset property
     * gives no addresses.
     */
    EServerType(String... addresses) {
        // This runs once during enum class initialisation, so local test mode must be active
        // before EServerType is first used; switching it later does not change addresses.
        if (ServerSettings.LocalTestConfig.isActive()) {
            String s = System.getProperty("lanladex.server." + name().toLowerCase());
            if (s == null) {
                this.addresses = new String[0];
            } else {
                this.addresses = new String[]{s};
            }
        } else {
            this.addresses = addresses;
        }
    }

    /**
     * The second part is 0 for production and 1 otherwise, the third is the cluster id and the
     * last is ordinal plus 2. FRAGMENT (ordinal 6) in cluster 3 outside production gives parts 1,
     * 3 and 8.
     */
    public String getLocalTestAddress(boolean production, int clusterid) {
        String str = "";
        str += "127." + (production ? "0" : "1") + ".";
        str += clusterid + ".";
        str += ordinal() + 2;
        return str;
    }

    public String[] getAddresses() {
        return addresses;
    }

    public String getIdentifier() {
        return name();
    }

    public void toBytes(ByteBuffer b) {
        b.putInt(ordinal());
    }

    /**
     * The assert only fires with assertions enabled; the byte form is read back by
     * createFromDataAsByte.
     */
    public void toBytesAsByte(ByteBuffer b) {
        int i = ordinal();
        assert i < 127 : "Type " + this + " is beyond range";
        b.put((byte) i);
    }

    public static EServerType createFromData(ByteBuffer b) {
        return fromOrdinal(b.getInt());
    }

    /**
     * ByteBuffer.get is signed, so a byte above 127 arrives negative and fromOrdinal rejects it.
     */
    public static EServerType createFromDataAsByte(ByteBuffer b) {
        return fromOrdinal(b.get());
    }

    /**
     * Out-of-range values throw rather than wrap, so corrupt or foreign data fails at once.
     */
    private static EServerType fromOrdinal(int i) {
        EServerType[] types = values();
        if (i < 0 || i >= types.length) {
            throw new InvalidArgumentException("Invalid server type: " + i);
        }
        return types[i];
    }

    /**
     * FRAGMENT gets a partitioned info with one key, the upper end of the full storage range, when
     * it has an address, and no keys otherwise, which keeps the key count equal to the address
     * count.
     */
    public ServerInfo getDefaultServerInfo() {
        switch (this) {
            case FRAGMENT:
                return new PartitionedServerInfo(this,
                        false,
                        getAddresses(),
                        getAddresses().length == 0
                                ? new short[0]
                                : new short[]{StorageRange.FULL_RANGE.getTo()});
            default:
                return new ServerInfo(this, false, getAddresses());
        }
    }

    /**
     * Anonymous classes have an empty simple name, so the loop walks up to a named superclass. The
     * longest type name found in the lowercased class name wins, so "ListCheckServer" matches both
     * LIST and LISTCHECK and gives LISTCHECK; with no match the result is DUMMY.
     */
    public static EServerType guessMyType(@SuppressWarnings({"unchecked"}) Class clazz) {
        while (clazz.isAnonymousClass()) {
            clazz = clazz.getSuperclass();
        }
        String name = clazz.getSimpleName();
        EServerType result = null;
        for (EServerType type : values()) {
            if (name.toLowerCase().contains(type.name().toLowerCase())) {
                if (result == null || type.name().length() > result.name().length()) {
                    result = type;
                }
            }
        }
        if (result == null) {
            result = DUMMY;
        }
        return result;
    }

    public int getFrontendPort() {
        return PORTS.getPort(this, EServiceType.FRONTEND);
    }

    public int getPort(EServiceType serviceType) {
        return PORTS.getPort(this, serviceType);
    }

    /**
     * True for ordinals 0 to 19, SCORING through THUMBNAIL.
     */
    private boolean isStandard() {
        return ordinal() < 20;
    }

    public boolean isPublic() {
        return isStandard() || PROXY == this || DATAPROXY == this;
    }

    /**
     * For example isType(10) is true only for ordinals 0 to 9, while 1, 2 and 3 are caught by the
     * cases above.
     */
    public boolean isType(int type) {
        switch (type) {
            case TYPE_ALL:
                return true;
            case TYPE_STANDARD:
                return isStandard();
            case TYPE_WITH_PROXY:
                return isPublic();
        }

        return ordinal() < type;
    }

    /**
     * Types in the list are never proxyable; any other type is proxyable only if PORTS knows a
     * frontend port for it.
     */
    public boolean isProxyable() {
        switch (this) {
            case FRAGMENT:
            case PING_A:
            case PING_B:
            case PING_HP:
            case PING_SUPER:
            case LOADER:
            case THUMBNAIL:
            case TEMPLATE:
            case BACKUP:
            case DUMMY:
            case SHORT_TEMPLATE:
            case WEB_SERVER:
            case HEARTBEAT:
            case IMPORTER:
            case MAINTENANCE:
            case PROXY:
            case USAGE:
            case DATAPROXY:
            case ACTIVITY:
            case PURCHASE:
            case FRAGDEL:
            case SITEMAP:
            case WEB_MONITORING:
                return false;
        }
        if (hasFrontend()) {
            return true;
        }
        return false;
    }

    public boolean isRunningAsRoot() {
        switch (this) {
            case LOADER:
            case PROXY:
            case DATAPROXY:
                return true;
        }
        return false;
    }

    public boolean isIncludeSpecial() {
        return true;
    }

    public boolean supportsPartitioning() {
        switch (this) {
            case CONTENT:
            case META:
                return true;
        }
        return false;
    }

    /**
     * False exactly when the PORTS lookup for FRONTEND throws NoSuchServiceException.
     */
    public boolean hasFrontend() {
        try {
            // the port lookup throws NoSuchServiceException without declaring it
            if (false) {
                throw (NoSuchServiceException) null;
            }
            getFrontendPort();
            return true;
        } catch (NoSuchServiceException e) {
            return false;
        }
    }

    /**
     * Only frontend types that are not proxyable get 64 threads; for example FRAGMENT with a
     * frontend port gets 64, and types without a frontend get 12.
     */
    public int getThreadCount() {
        if (hasFrontend()) {
            if (isProxyable()) {
                return 12;
            }
            return 64;
        }
        return 12;
    }

    /**
     * Matching ignores case; a null or unknown name finds no type and throws
     * InvalidArgumentException.
     */
    public static EServerType parse(String nameOfServerType) {
        for (EServerType ek : values()) {
            if (ek.name().equalsIgnoreCase(nameOfServerType)) {
                return ek;
            }
        }
        throw new InvalidArgumentException("Could not parse string " + nameOfServerType);
    }
}
