/*
 * Carries a single boolean under type code 59, and dispatch hands it to a FlagHandler's setFlag.
 */
package messages5;

import handlers.FlagHandler;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class FlagMessage extends ProtocolMessage {
	public FlagMessage(boolean flag) {
		this.flag = flag;
	}

	private boolean flag;

	@Override
	public void dispatch(Object target) {
		((FlagHandler) target).setFlag(this.flag);
	}

	@Override
	public byte getType() {
		return  59;
	}

	public FlagMessage(ByteBuffer b) {
		super(b);
		assert b != null;
		// The flag is read right after super(b) has consumed the base fields, which is the same
		// place toBytes writes it.
		this.flag = BufferCodec.readBoolean(b);
	}

	@Override
	public void toBytes(ByteBuffer b) {
		super.toBytes(b);
		assert b != null;
		BufferCodec.putBoolean(this.flag, b);
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = String.valueOf(s) + "\t\tboolean0: " + this.flag + "\n";
		return s;
	}
}
