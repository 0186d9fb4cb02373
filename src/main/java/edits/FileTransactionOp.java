package edits;

import transactions.DeprecatedTransaction;

/**
 * A stored transaction of type 161 that nothing creates any more: it is still read back from a
 * saved queue (fields kept as they were read), and executing it fails like DeprecatedTransaction.
 */
public class FileTransactionOp extends DeprecatedTransaction
{
	@Override
	public short getType()
	{
		return 161;
	}
}
