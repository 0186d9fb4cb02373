package edits;

import transactions.DeprecatedTransaction;

/**
 * A stored transaction of type 104 that nothing creates any more: it is still read back from a
 * saved queue (fields kept as they were read), and executing it fails like DeprecatedTransaction.
 */
public class ProtectedFileTransaction extends DeprecatedTransaction
{
	@Override
	public short getType()
	{
		return 104;
	}
}
