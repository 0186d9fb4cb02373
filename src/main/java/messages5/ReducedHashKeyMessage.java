/*
 * Encodes a message of type 36 carrying an optional address, a boolean flag, an optional hash key
 * and an optional array of PartialKey values. It can be built from those values directly or
 * decoded from a ByteBuffer. toBytes writes address, flag, hash key and then the array, and the
 * buffer constructor reads them in the same order. getResult exposes the hash key as a
 * PartitioningKey, and setCertificate, from CertificateHandler, wraps a certificate in an
 * UploadPermissionMessage2 that is not part of the encoding.
 */
package messages5;

import app.net.address.Address;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.data.misc.certificates.PermissionCertificate;
import handlers.CertificateHandler;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ReducedHashKeyMessage extends BaseMessage implements CertificateHandler {

    private Address address;

    private HashKey hashKey;

    private PartialKey[] reducedHashKeys;

    private boolean flag;

    private UploadPermissionMessage2 certificate;

    /**
     * Fields are stored as given, including null values and the caller's array reference.
     */
    public ReducedHashKeyMessage(Address address, HashKey hashKey, PartialKey[] reducedHashKeys, boolean flag) {
        this.address = address;
        this.hashKey = hashKey;
        this.reducedHashKeys = reducedHashKeys;
        this.flag = flag;
    }

    @Override
    public byte getType() {
        return 36;
    }

    public void setCertificate(PermissionCertificate cert) {
        certificate = new UploadPermissionMessage2(cert);
    }

    @Override
    public PartitioningKey getResult() {
        return new PartitioningKey(hashKey);
    }

    /**
     * The wire order differs from the argument order of the other constructor: the flag comes
     * straight after the address, before the hash key.
     */
    public ReducedHashKeyMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            address = null;
        } else {
            address = Address.readAddress(buffer);
        }
        // The boolean carries no presence byte because it cannot be null.
        flag = BufferCodec.readBoolean(buffer);
        if (buffer.get() == 0) {
            hashKey = null;
        } else {
            hashKey = HashKey.createFromData(buffer);
        }
        if (buffer.get() == 0) {
            reducedHashKeys = null;
        } else {
            // checkedLength runs before allocation, so a count of 1000000 with only 30 bytes left
            // throws BufferUnderflowException instead of allocating the array.
            int length = checkedLength(BufferCodec.readCompactInt(buffer), buffer);
            reducedHashKeys = new PartialKey[length];
            for (int i = 0; i < length; i++) {
                reducedHashKeys[i] = PartialKey.read(buffer);
            }
        }
    }

    /**
     * Negative counts and counts above buffer.remaining() throw; 0 passes and yields an empty
     * array.
     */
    private static int checkedLength(int length, ByteBuffer buffer) {
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (address == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            address.toBytes(buffer);
        }
        BufferCodec.putBoolean(flag, buffer);
        if (hashKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            hashKey.toBytes(buffer);
        }
        if (reducedHashKeys == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(reducedHashKeys.length, buffer);
            for (PartialKey x : reducedHashKeys) {
                x.toBytes(buffer);
            }
        }
    }

    @Override
    public String toString() {
        String s = super.toString();
        s += "\t\taddress1: " + address + "\n";
        s += "\t\tboolean4: " + flag + "\n";
        s += "\t\thashkey2: " + hashKey + "\n";
        if (reducedHashKeys != null) {
            s += "\t\tReducedHashKey[" + reducedHashKeys.length + "]:\n";
            for (PartialKey x : reducedHashKeys) {
                s += "\t\t\tvar2: " + x + "\n";
            }
        }
        return s;
    }
}
