/*
 * Represents a four-byte IPv4 address plus a port, and setPort always clamps the port to
 * 1025..65535. The address bytes are the main state. The InetAddress is transient and is resolved
 * lazily from those bytes, while getAddressBytes fills the bytes from the InetAddress when only
 * that is set. toBytes and createFromData share a versioned wire format. Equality, ordering and
 * hashing use the address bytes and the port.
 */
package com.lanladex.common.data;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.BufferCodec;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class SimpleAddress implements java.lang.Comparable {

    /**
     * Not serialized; getInetAddress rebuilds it from ipAddress when needed.
     */
    private transient InetAddress addr;
    private byte[] ipAddress;
    private int port = 1025;

    private SimpleAddress() {
        // only used for deserialization
    }

    public SimpleAddress(InetSocketAddress recv) {
        setPort(recv.getPort());
        ipAddress = recv.getAddress().getAddress();
    }

    public SimpleAddress(byte[] ipAddress, int port) {
        this.setPort(port);
        this.ipAddress = ipAddress;
    }

    /**
     * Wire format: version byte 1, then four address bytes through BufferCodec's XOR codec, then
     * the port as a two-byte unsigned value. Any other version throws ApplicationRuntimeException.
     */
    private void readFields(ByteBuffer buffer) {
        byte v = buffer.get();
        if (v != 1)
            throw new ApplicationRuntimeException("Could not read Simpleaddress: wrong version " + v);
        ipAddress = new byte[4];
        BufferCodec.readXorBytes(buffer, ipAddress);
        int p = BufferCodec.readUnsignedInt(buffer, 2);
        setPort(p);
    }

    public SimpleAddress(String name, int port) throws UnknownHostException {
        this.addr = InetAddress.getByName(name);
        this.ipAddress = addr.getAddress();
        this.setPort(port);
    }

    public static SimpleAddress createFromData(ByteBuffer buffer) {
        SimpleAddress simpleAddress = new SimpleAddress();
        simpleAddress.readFields(buffer);
        return simpleAddress;
    }

    public int getPort() {
        return port;
    }

    public int compareTo(Object arg0) {
        assert (arg0 != null);
        SimpleAddress other = (SimpleAddress) arg0;
        byte[] mine = getAddressBytes();
        byte[] theirs = other.getAddressBytes();
        for (int i = 0; i < 4; i++) {
            // Bytes are compared unsigned, so 192.x sorts after 10.x (10 - 192 = -182). The ports
            // break ties only when all four bytes match.
            int d = (mine[i] & 0xff) - (theirs[i] & 0xff);
            if (d != 0)
                return d;
        }
        return port < other.port ? -1 : (port == other.port ? 0 : 1);
    }

    /**
     * Returns true as soon as either side is internal. Otherwise all four address bytes must be
     * equal, and the port is ignored.
     */
    public boolean sameSubnet(SimpleAddress other) {
        if (other.isInternal() || isInternal())
            return true;
        // Called for its side effect of filling ipAddress from addr.
        this.getAddressBytes();
        byte[] otherIp = other.getAddressBytes();
        for (int i = 0; i < 4; i++) {
            if (otherIp[i] != ipAddress[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean isInternal() {
        this.getAddressBytes();
        // Matches 127.0.0.x, 10.x.x.x, 172.16 to 172.31 and 192.168.x.x. For 172.20, the second
        // byte 0x14 masked with 0xf0 gives 0x10, so it counts as internal.
        boolean isLocal = ipAddress[0] == (byte) 127 && ipAddress[1] == (byte) 0 && ipAddress[2] == (byte) 0;
        if (isLocal) {
            return true;
        }
        if (ipAddress[0] == (byte) 10) {
            return true;
        }
        if (ipAddress[0] == (byte) 172 && (ipAddress[1] & 0xf0) == 0x10) {
            return true;
        }
        if (ipAddress[0] == (byte) 192 && ipAddress[1] == (byte) 168) {
            return true;
        }
        return false;
    }

    public boolean equals(Object rt) {
        if (rt instanceof SimpleAddress) {
            SimpleAddress sa = (SimpleAddress) rt;
            if (sa.port != port)
                return false;
            byte[] mine = getAddressBytes();
            byte[] theirs = sa.getAddressBytes();
            for (int i = 0; i < 4; i++)
                if (theirs[i] != mine[i]) return false;
            return true;
        }
        return false;
    }

    public int hashCode() {
        int iphash = 0;
        for (int i = 0; i < 4; i++) {
            iphash = (iphash << 6) | ipAddress[i];
        }
        return (iphash << 4) | port;
    }

    public byte[] getAddressBytes() {
        if (ipAddress == null) {
            ipAddress = addr.getAddress();
        }
        return ipAddress;
    }

    public InetAddress getInetAddress() {
        if (addr == null) {
            try {
                addr = InetAddress.getByAddress(ipAddress);
            } catch (java.net.UnknownHostException e) {
                throw new ApplicationRuntimeException(e);
            }
        }
        return addr;
    }

    /**
     * Makes sure ipAddress is filled before writing; the byte layout must stay in step with
     * readFields.
     */
    public void toBytes(ByteBuffer target) {
        getAddressBytes();
        target.put((byte) 1);
        BufferCodec.putXorBytes(ipAddress, target);
        BufferCodec.putIntBytes(port, target, 2);
    }

    @Override
    public String toString() {
        return getInetAddress().toString() + ":" + port;
    }

    public SocketAddress getSocketAddress() {
        return new InetSocketAddress(getInetAddress(), port);
    }

    public void setPort(int port) {
        // Out-of-range ports are clamped, not rejected: 80 becomes 1025 and 70000 becomes 65535.
        if (port < 1025)
            port = 1025;
        if (port > 65535)
            port = 65535;
        this.port = port;
    }
}
