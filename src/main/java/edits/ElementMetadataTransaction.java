package edits;

import transactions.DeprecatedTransaction;

/**
 * A stored transaction of type 1301 that nothing creates any more: it is still read back from a
 * saved queue (fields kept as they were read), and executing it fails like DeprecatedTransaction.
 */
public class ElementMetadataTransaction extends DeprecatedTransaction
{
	@Override
	public short getType()
	{
		return 1301;
	}
}
