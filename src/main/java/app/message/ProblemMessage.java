/*
 * Reply message with type byte 4 that carries one nullable LogEntry. It is built either from a
 * LogEntry for sending or from a buffer on receipt. As a Resettable, it is the kind of handler
 * that RegisterMessage.dispatch calls reset on.
 */
package app.message;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import logging.LogEntry;
import logging.Resettable;

import java.nio.ByteBuffer;

public class ProblemMessage extends BaseMessage implements Resettable {

	private LogEntry problem;
	private RegisterMessage layer1;

	public ProblemMessage(LogEntry problem) {
		this.problem = problem;
	}

	@Override
	public byte getType() {
		return 4;
	}

	@Override
	public void reset() {
		this.layer1 = new RegisterMessage();
	}

	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public ProblemMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// A zero presence byte leaves problem null. Otherwise the entry is read back through the
		// shared ObjectSerializer, while toBytes writes it with the entry's own toBytes, so those
		// two encodings must stay compatible.
		if (buffer.get() == 0)
			this.problem = null;
		else
			this.problem = ((LogEntry) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer));
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (this.problem == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.problem.toBytes(buffer);
		}
	}

	public String toString() {
		String str = super.toString();
		str = str + "\t\tproblem1: " + this.problem + "\n";
		return str;
	}
}
