/*
 * A transaction type still readable and writable under type code 125, but whose perform always
 * fails with a TransactionExecutionException. It writes no extra fields and hands any it reads to
 * readUnknownField.
 */
package transactions;

import app.transaction3.TransactionElements;

import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.nio.ByteBuffer;

import transaction3.AbstractTransaction;

public class DeprecatedTransaction extends AbstractTransaction
{
	@Override
	protected void perform(TransactionElements elements) throws TransactionExecutionException
	{
		// Fails every execution, so a deserialized instance never applies changes.
		throw new TransactionExecutionException("Deprecated");
	}

	@Override
	public short getType()
	{
		return 125;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer)
	{
		int origPosition = super.getSizeHint(buffer);
		byte numExtraFields = buffer.get();
		for (int i = 0 ; i <  numExtraFields ; i++)
		{
			int ser = BufferCodec.readSerialized(buffer);
			int fid = buffer.getInt();

			int marker = buffer.position();
			// Extra fields in the input are still consumed so the buffer position ends past them.
			readUnknownField(buffer, ser, fid, origPosition);
			
			finishField(buffer, marker, ser, fid);
		}
	
		return origPosition + 1;
	}
	
	@Override
	public int getBodySize(ByteBuffer buffer)
	{
		int origPosition = super.getBodySize(buffer);
		int newpos = reserveFieldCount(buffer);
		writeFieldCount(buffer, (byte)0, newpos, origPosition);
		return origPosition + 1;
	}	
}
