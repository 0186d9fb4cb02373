/*
 * Type 0 message carrying an optional address, a flag, an optional hash key and an optional array
 * of partial keys. Each optional field is written as a presence byte, 0 for null, or 1 followed by
 * the value. The buffer constructor reads the fields in the order toBytes writes them. As a
 * certificate listener, it wraps a received upload permission in an UploadPermissionMessage, kept
 * in a field that neither the encoding nor toString includes.
 */
package messages;

import client.uploadauthority.CertificateListener;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.data.misc.certificates.PermissionCertificate;

import app.net.address.Address;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ReducedHashKeyMessage extends BaseMessage implements
		CertificateListener {

	private Address address;
	private HashKey hashKey;
	private PartialKey[] reducedHashKeys;
	private boolean flag;
	private UploadPermissionMessage permissionMessage;

	public ReducedHashKeyMessage(final Address address, final HashKey hashKey,
			final PartialKey[] reducedHashKeys, final boolean flag) {
		this.address = address;
		this.hashKey = hashKey;
		this.reducedHashKeys = reducedHashKeys;
		this.flag = flag;
	}

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public void receiveCertificates(PermissionCertificate uploadPermission) {

		this.permissionMessage = new UploadPermissionMessage(uploadPermission);

	}

	@Override
	public PartitioningKey getResult() {
		// A null hash key is passed on to the PartitioningKey constructor as null.
		return new PartitioningKey(hashKey);
	}

	public ReducedHashKeyMessage(final ByteBuffer buf) {
		super(buf);

		assert (buf != null);

		byte nullcheck = buf.get();
		if (nullcheck == 0)
			this.address = null;
		else
			this.address = Address.readAddress(buf);

		{
			this.flag = BufferCodec.readBoolean(buf);
		}

		nullcheck = buf.get();
		if (nullcheck == 0)
			this.hashKey = null;
		else
			this.hashKey = HashKey.createFromData(buf);

		nullcheck = buf.get();
		if (nullcheck == 0)
			this.reducedHashKeys = null;
		else {
			int size = BufferCodec.readCompactInt(buf);
			// Bounds the count by the bytes left before allocating. For example, a count of 50
			// with 20 bytes remaining throws instead of reserving the array.
			if (size < 0 || size > buf.remaining())
				throw new BufferUnderflowException();
			this.reducedHashKeys = new PartialKey[size];
			for (int i = 0; i < size; i++) {
				this.reducedHashKeys[i] = PartialKey.read(buf);
			}
		}
	}

	@Override
	public void toBytes(final ByteBuffer buf) {
		super.toBytes(buf);

		assert (buf != null);

		if (this.address == null)
			buf.put((byte) 0);
		else {
			buf.put((byte) 1);
			this.address.toBytes(buf);
		}

		BufferCodec.putBoolean(this.flag, buf);

		if (this.hashKey == null)
			buf.put((byte) 0);
		else {
			buf.put((byte) 1);
			this.hashKey.toBytes(buf);
		}

		if (this.reducedHashKeys == null)
			buf.put((byte) 0);
		else {
			buf.put((byte) 1);
			BufferCodec.putVarInt(this.reducedHashKeys.length, buf);
			for (PartialKey partialKey : reducedHashKeys) {
				partialKey.toBytes(buf);
			}
		}
	}

	@Override
	public String toString() {
		// Appends one tab-indented line per field; the partial key section is left out when the
		// array is null.
		String sv = super.toString();
		sv += "\t\taddress1: " + this.address + "\n";

		sv += "\t\tboolean4: " + this.flag + "\n";
		sv += "\t\thashkey2: " + this.hashKey + "\n";
		if (this.reducedHashKeys != null) {
			sv += "\t\tReducedHashKey[" + this.reducedHashKeys.length + "]:"
					+ "\n";

			for (PartialKey partialKey : this.reducedHashKeys)
				sv += "\t\t\tvar2: " + partialKey + "\n";
		}
		return sv;
	}

}
