/*
 * Serializes one optional Subscription framed by a start and an end AbstractSignedMessage, after
 * the superclass's part and in the order start, subscription, end, each behind a 0 or 1 presence
 * byte. onHeartbeat replaces the tracker field with a new ResetMessage, and getPartitioningKey
 * always throws NotPossibleException.
 */
package app.protocol.messages2;

import app.notifications.HeartbeatCallback;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Subscription;

import java.nio.ByteBuffer;

public class SignedSingleSubscriptionMessage extends NotificationMessage implements HeartbeatCallback
{
	private Subscription subscription1;
	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	private ResetMessage tracker;

	public SignedSingleSubscriptionMessage(Subscription subscription1, AbstractSignedMessage sig1)
	{
		this.subscription1 = subscription1;
		// sig1 must not be null, because clone is called on it; the end slot holds the same cloned
		// object as the start, so toBytes writes that one signature twice.
		this.startSignature = sig1.clone();
		this.endSignature = startSignature;
	}

	@Override
	public byte getType()
	{
		return 0x8;
	}

	public void onHeartbeat()
	{
		tracker = new ResetMessage();
	}

	@Override
	public PartitioningKey getPartitioningKey()
	{
		throw new NotPossibleException();
	}

	/**
	 * Reads start, subscription and end in exactly the order toBytes writes them; changing the
	 * order on one side alone breaks round trips.
	 */
	public SignedSingleSubscriptionMessage(ByteBuffer inputBuffer)
	{
		super(inputBuffer);
		assert(inputBuffer != null);
		// handling AbstractSignedMessage aaaSignatureStartMarker

		if (inputBuffer.get() == 0)
			this.startSignature = null;
		else
		{
			this.startSignature = AbstractSignedMessage.readMessage(inputBuffer);
		}

		// handling Subscription subscription1

		if (inputBuffer.get() == 0)
			this.subscription1 = null;
		else
		{
			this.subscription1 = Subscription.readSubscription(inputBuffer);
		}

		// handling AbstractSignedMessage zzzSignatureEndMarker

		if (inputBuffer.get() == 0)
			this.endSignature = null;
		else
		{
			this.endSignature = AbstractSignedMessage.readMessage(inputBuffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer outputBuffer)
	{
		super.toBytes(outputBuffer);
		assert(outputBuffer != null);

		// handling AbstractSignedMessage aaaSignatureStartMarker

		if (this.startSignature == null)
			outputBuffer.put((byte)0);
		else
		{
			outputBuffer.put((byte)1);
			this.startSignature.toBytes(outputBuffer);
		}

		// handling Subscription subscription1

		if (this.subscription1 == null)
			outputBuffer.put((byte)0);
		else
		{
			outputBuffer.put((byte)1);
			subscription1.toBytes(outputBuffer);
		}

		// handling AbstractSignedMessage zzzSignatureEndMarker

		if (this.endSignature == null)
			outputBuffer.put((byte)0);
		else
		{
			outputBuffer.put((byte)1);
			this.endSignature.toBytes(outputBuffer);
		}
	}

	public String toString()
	{
		String ret = super.toString();

		// handling AbstractSignedMessage aaaSignatureStartMarker

		ret += "\t\t" + "aaaSignatureStartMarker" + ": " + startSignature + "\n";

		// handling Subscription subscription1

		ret += "\t\t" + "subscription1" + ": " + subscription1 + "\n";

		// handling AbstractSignedMessage zzzSignatureEndMarker

		ret += "\t\t" + "zzzSignatureEndMarker" + ": " + endSignature + "\n";

		return ret;
	}
}
