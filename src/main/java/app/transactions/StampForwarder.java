/*
 * Turns a stamp-array callback into a ResponseFuture: each received ElementStampTupel array is
 * passed to setResult, and the owning transaction is kept in a field.
 */
package app.transactions;

import app.rpc.command.StampArrayCallback;
import client.ResponseFuture;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;

class StampForwarder extends ResponseFuture implements StampArrayCallback
{
	final MultiTargetTransaction owner;

	StampForwarder(MultiTargetTransaction owner)
	{
		this.owner = owner;
	}

	public void onStampArray(ElementStampTupel[] stamps)
	{
		super.setResult(stamps);
	}
}
