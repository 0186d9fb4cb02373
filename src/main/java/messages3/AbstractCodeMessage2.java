/*
 * Carries one optional AccountMessage and hands it to a ChangeListener when dispatched. On the
 * wire the value follows the base header as a presence byte and then, when set, the object's own
 * bytes. The ByteBuffer constructor reads the same layout back through the shared serialization
 * manager, so writing and reading must keep the same order.
 */
package messages3;

import message.ProtocolMessage;
import protocol.messages.AccountMessage;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import app.identity.rpc.ChangeListener;

import java.nio.ByteBuffer;

public class AbstractCodeMessage2 extends ProtocolMessage {

	// fields
	private AccountMessage abstractCode;

	public AbstractCodeMessage2(AccountMessage abstractCode) {
		super();
		this.abstractCode = abstractCode;
	}

	@Override
	public byte getType() {
		return (byte) 117;
	}

	/**
	 * Casts the target to ChangeListener, so any other object fails with ClassCastException; a
	 * null field is passed on as null.
	 */
	@Override
	public void dispatch(Object o) {
	    ((ChangeListener) o).onChange(this.abstractCode);
	}

	public AbstractCodeMessage2(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// read the object
		if (buffer.get() == ((byte) 0)) {

			abstractCode = null;

		} else {

			abstractCode = (AccountMessage) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer);

		}

	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// add the object
		if (abstractCode == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			abstractCode.toBytes(buffer);

		}

	}

	@Override
	public String toString() {
		String returnString = super.toString();
		returnString += "\t\tabstractcode0: " + abstractCode + "\n";
		return returnString;
	}
}
