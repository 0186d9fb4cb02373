/*
 * Holds a server type and its addresses and encodes them to and from a ByteBuffer. A leading
 * layout byte decides whether the address count is one byte or a short and whether partition keys
 * follow. fromBytes peeks that byte to choose this class or PartitionedServerInfo, and both read
 * fields in the order toBytes writes them.
 */
package com.lanladex.common.addresses;

import com.lanladex.common.exception.ApplicationRuntimeException;
import lombok.SneakyThrows;

import java.nio.ByteBuffer;

public class ServerInfo {
    protected EServerType serverType;
    protected IpAddress[] addresses;
    /**
     * This determines how the data is used:
     * 1   = server info without partitioning
     * 2   = server info with partitioning
     * 3   = server info without partitioning, big addressnum
     * 4   = server info with partitioning, big addressnum
     */
    private byte type;

    public ServerInfo(EServerType serverType, boolean external, String... addresses) {
        this(serverType, (external) ? (byte) 3 : (byte) 1, addresses);
    }

    /**
     * The layout byte is stored as given and is not checked against the four values listed above.
     */
    public ServerInfo(EServerType serverType, byte type, String... addresses) {
        this.serverType = serverType;
        this.type = type;

        this.addresses = new IpAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            this.addresses[i] = new IpAddress(addresses[i]);
        }
    }

    /**
     * Reads the layout byte, the server type as an int, the address count (one byte for layouts 1
     * and 2, a short for 3 and 4), then the addresses. A count above the bytes left is rejected
     * before the array is allocated.
     */
    public ServerInfo(ByteBuffer b) {
        type = b.get();
        serverType = EServerType.createFromData(b);

        //see toBytes
        short size = (type <= EServerType.TYPE_STANDARD) ? (short) b.get() : b.getShort();
        if (size < 0 || size > b.remaining()) {
            throw new ApplicationRuntimeException("Invalid address count: " + size);
        }
        addresses = new IpAddress[size];
        for (int i = 0; i < size; i++) {
            addresses[i] = IpAddress.fromBuffer(b);
        }
    }

    public EServerType getServerType() {
        return serverType;
    }

    public IpAddress[] getAddresses() {
        return addresses;
    }

    /**
     * SneakyThrows lets the checked NoAddressAvailableException escape without being declared;
     * getAddress declares it for callers that want to catch it.
     */
    @SneakyThrows
    public IpAddress getPrimaryAddress() {
        if (getAddressCount() == 0) {
            throw new NoAddressAvailableException();
        }
        return addresses[0];
    }

    public IpAddress getAddress() throws NoAddressAvailableException {
        return getPrimaryAddress();
    }

    private final byte getType() {
        return type;
    }

    public int getAddressCount() {
        return addresses.length;
    }

    /**
     * The absolute get leaves the position unchanged, so the chosen constructor reads the layout
     * byte again itself.
     */
    public static ServerInfo fromBytes(ByteBuffer b) {
        byte type = b.get(b.position());
        switch (type) {
            case 1:
            case 3:
                return new ServerInfo(b);
            case 2:
            case 4:
                return new PartitionedServerInfo(b);
            default:
                throw new ApplicationRuntimeException("Invalid type: " + type);
        }
    }

    /**
     * The count is written as one signed byte for layouts 1 and 2, so a count above 127 reads back
     * negative and the reading constructor rejects it.
     */
    public void toBytes(ByteBuffer b) {
        b.put(getType());

        serverType.toBytes(b);
        if (getType() <= EServerType.TYPE_STANDARD) {
            b.put((byte) addresses.length);
        } else {
            b.putShort((short) addresses.length);
        }
        for (IpAddress address : addresses) {
            address.toBytes(b);
        }
    }

    /**
     * Shows only the primary address, or "no address" when the list is empty.
     */
    @Override
    public String toString() {
        try {
            // getPrimaryAddress throws NoAddressAvailableException without declaring it
            if (false) {
                throw (NoAddressAvailableException) null;
            }
            return serverType + "\t" + getPrimaryAddress();
        } catch (NoAddressAvailableException e) {
            return serverType + "\t" + "no address";
        }
    }
}
