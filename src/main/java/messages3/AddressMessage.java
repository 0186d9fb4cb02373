/*
 * Holds an Address framed by a start and an end signature. The three values are serialized in that
 * order, start signature, address, end signature, and each sits behind a presence byte. The
 * Address-taking constructor clones the given signature once and stores that single copy in both
 * signature fields. A cancel callback fills details with a new RunMessage, which is neither
 * written nor read.
 */
package messages3;

import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.data.PartitioningKey;
import app.net.address.Address;
import app.identity.rpc.CancelListener;

import java.nio.ByteBuffer;

public class AddressMessage extends AbstractMessage implements CancelListener {

	// fields
	private Address address;

	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	private RunMessage details;

	public AddressMessage(Address address, AbstractSignedMessage startSignature) {
		super();
		this.address = address;
		// A null startSignature throws NullPointerException here. endSignature then points at the
		// same clone, so the written message carries the same signature bytes twice.
		this.startSignature = startSignature.clone();
		this.endSignature = this.startSignature;
	}

	@Override
	public byte getType() {
		return (byte) 98;
	}

	@Override
	public void onCancel() {
		details = new RunMessage();
	}
	
	/**
	 * getPartitioningKey() always throws NotPossibleException.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	/**
	 * Reads the fields in the same order toBytes writes them, and any nonzero presence byte counts
	 * as present. A stream with byte 0 for the address yields a null address, and decoding then
	 * goes straight on to the end signature's flag.
	 */
	public AddressMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// read the signature
		if (buffer.get() == ((byte) 0)) {

			startSignature = null;

		} else {

			startSignature = AbstractSignedMessage.readMessage(buffer);

		}

		// read the address
		if (buffer.get() == ((byte) 0)) {

			address = null;

		} else {

			address = Address.readAddress(buffer);

		}

		// read the signature
		if (buffer.get() == ((byte) 0)) {

			endSignature = null;

		} else {

			endSignature = AbstractSignedMessage.readMessage(buffer);

		}

	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// add the signature
		if (startSignature == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			startSignature.toBytes(buffer);

		}

		// add the address
		if (address == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			address.toBytes(buffer);

		}

		// add the signature
		if (endSignature == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			endSignature.toBytes(buffer);

		}

	}

	@Override
	public String toString() {
		String returnString = super.toString();
		returnString += "\t\taaaSignatureStartMarker: " + startSignature + "\n";
		returnString += "\t\taddress1: " + address + "\n";
		returnString += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
		return returnString;
	}
}
