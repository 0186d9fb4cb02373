/*
 * Holds a payment's order, payer, invoice, description, note and shipping details and moves them
 * to and from a ByteBuffer as a counted list of blocks, each tagged with a fixed integer id.
 * getBodySize writes the superclass's part first, then a count byte and one block per set field.
 * getSizeHint reads that layout back in the same order and assigns fields by id in whatever order
 * the blocks arrive. Both methods call the superclass before touching their own count, so the two
 * must stay in step along the class chain. The nested transaction id and element key are encoded
 * inside their blocks by their own writers.
 */
package paypal;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class PaypalPayment extends SerialObject {
	private String orderId;
	private String payerEmail;
	private String payerFirstName;
	private String payerLastName;
	private String description;
	private String name;
	private String note;
	private String invoiceNumber;
	private ElementKey key;
	private String shippingAddress;
	/**
	 * A primitive has no unset state, so getBodySize writes it on every call; a read only changes
	 * it when its block is present and otherwise leaves the current value.
	 */
	private boolean finalPayment;
	private PaypalTransactionId transactionId;

	@Override
	public short getType() {
		return (short)315;
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int bodyEnd = super.getSizeHint(buffer);
		// Read only after super.getSizeHint returns, matching getBodySize, which reserves this
		// byte only after super.getBodySize has written.
		byte numFields = buffer.get();
		for(int i=0; i<numFields; i++) {
			int blockLength = BufferCodec.readSerialized(buffer);
			int fieldId = buffer.getInt();
			int blockStart = buffer.position();
			switch (fieldId) {
			case -1926036653: {
				finalPayment = BufferCodec.readBoolean(buffer);
				break;
			}
			case 1385331534: {
				// Written by transactionId.toBytes but read back through the shared serialization
				// manager and then cast, so both sides must agree on that format; if readFrom
				// returns another type, the cast throws ClassCastException.
				transactionId = (PaypalTransactionId) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
				break;
			}
			case 109757585:
				shippingAddress = BufferCodec.readUtf16String(buffer);
				break;
			case 957831062:
				invoiceNumber = BufferCodec.readUtf16String(buffer);
				break;
			case -1581184615:
				orderId = BufferCodec.readUtf16String(buffer);
				break;
			case 3373707:
				name = BufferCodec.readUtf16String(buffer);
				break;
			case -1218714947:
				payerEmail = BufferCodec.readUtf16String(buffer);
				break;
			case -1218714946:
				payerFirstName = BufferCodec.readUtf16String(buffer);
				break;
			case 3053931:
				payerLastName = BufferCodec.readUtf16String(buffer);
				break;
			case 2012106040:
				description = BufferCodec.readUtf16String(buffer);
				break;
			case -4398157:
				note = BufferCodec.readUtf16String(buffer);
				break;
			case -147152236:
				key = ElementKey.createFromData(buffer);
				break;
			// Any id not matched above goes to addBlock together with its block length, its id and
			// the superclass's end position.
			default: {
				addBlock(buffer, blockLength, fieldId, bodyEnd);
			}
			}
			// Runs for every block, known or not, with the start position captured before the
			// value was parsed.
			readBlock(buffer, blockStart, blockLength, fieldId);
		}
		return bodyEnd + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int bodyEnd = super.getBodySize(buffer);
		byte numFields = 0;
		// The count is not known until every optional field has been checked, so a byte is
		// reserved now and its offset is passed to writeBlocks with the final count.
		int numFieldsOffset = reserveByte(buffer);
		if(payerEmail != null) {
			numFields++;
			// cpt is taken before the value is written and passed to patchLength after it; every
			// block below repeats this bracket.
			int cpt = reserveLengthField(buffer, -1218714947);
			BufferCodec.writeUtf16String(payerEmail, buffer);
			patchLength(buffer, cpt);
		}
		if(payerFirstName != null) {
			numFields++;
			int cpt = reserveLengthField(buffer, -1218714946);
			BufferCodec.writeUtf16String(payerFirstName, buffer);
			patchLength(buffer, cpt);
		}
		if(payerLastName != null) {
			numFields++;
			int cpt = reserveLengthField(buffer, 3053931);
			BufferCodec.writeUtf16String(payerLastName, buffer);
			patchLength(buffer, cpt);
		}
		if(invoiceNumber != null) {
			numFields++;
			int cpt = reserveLengthField(buffer, 957831062);
			BufferCodec.writeUtf16String(invoiceNumber, buffer);
			patchLength(buffer, cpt);
		}
		if(orderId != null) {
			numFields++;
			int cpt = reserveLengthField(buffer, -1581184615);
			BufferCodec.writeUtf16String(orderId, buffer);
			patchLength(buffer, cpt);
		}
		// This block is unconditional, so the count is at least 1, and it reaches 12 when every
		// nullable field is set.
		numFields++;
		int cpt = reserveLengthField(buffer, -1926036653);
		BufferCodec.putBoolean(finalPayment, buffer);
		patchLength(buffer, cpt);
		if(name != null) {
			numFields++;
			cpt = reserveLengthField(buffer, 3373707);
			BufferCodec.writeUtf16String(name, buffer);
			patchLength(buffer, cpt);
		}
		if(note != null) {
			numFields++;
			cpt = reserveLengthField(buffer, -4398157);
			BufferCodec.writeUtf16String(note, buffer);
			patchLength(buffer, cpt);
		}
		if(transactionId != null) {
			numFields++;
			cpt = reserveLengthField(buffer, 1385331534);
			transactionId.toBytes(buffer);
			patchLength(buffer, cpt);
		}
		if(description != null) {
			numFields++;
			cpt = reserveLengthField(buffer, 2012106040);
			BufferCodec.writeUtf16String(description, buffer);
			patchLength(buffer, cpt);
		}
		if(shippingAddress != null) {
			numFields++;
			cpt = reserveLengthField(buffer, 109757585);
			BufferCodec.writeUtf16String(shippingAddress, buffer);
			patchLength(buffer, cpt);
		}
		if(key != null) {
			numFields++;
			cpt = reserveLengthField(buffer, -147152236);
			key.toBytes(buffer);
			patchLength(buffer, cpt);
		}
		writeBlocks(buffer, numFields, numFieldsOffset, bodyEnd);
		return bodyEnd + 1;
	}
}
