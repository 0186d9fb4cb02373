/*
 * Serializes an optional array of Subscription objects between a start and an end
 * AbstractSignedMessage, after the superclass's part and in that order. Each signature sits behind
 * a 0 or 1 presence byte, and the array behind a presence byte, a count and each subscription.
 * onCleared replaces the tracker field with a new FlushMessage, and getPartitioningKey always
 * throws NotPossibleException.
 */
package app.protocol.messages2;

import app.notifications.NotificationsClearedCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Subscription;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SignedSubscriptionMessage extends NotificationMessage implements NotificationsClearedCallback
{
	private Subscription[] subscriptions;
	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	private FlushMessage tracker;

	/**
	 * The subscriptions array is stored by reference and may be null.
	 */
	public SignedSubscriptionMessage(Subscription[] subscriptions, AbstractSignedMessage sig1)
	{
		this.subscriptions = subscriptions;
		// sig1 must not be null, because clone is called on it; start and end then share one
		// cloned object, so toBytes writes the same signature on both sides of the array.
		this.startSignature = sig1.clone();
		this.endSignature = startSignature;
	}

	@Override
	public byte getType()
	{
		return 0xa;
	}

	public void onCleared()
	{
		tracker = new FlushMessage();
	}

	@Override
	public PartitioningKey getPartitioningKey()
	{
		throw new NotPossibleException();
	}

	public SignedSubscriptionMessage(ByteBuffer inputBuffer)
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

		// handling array Subscription

		if (inputBuffer.get() != 0)
		{
			final int size = BufferCodec.readCompactInt(inputBuffer);
			// Caps the count by the bytes left, so a corrupt count such as 800 with 30 bytes
			// remaining throws BufferUnderflowException before allocating.
			if (size < 0 || size > inputBuffer.remaining())
				throw new BufferUnderflowException();
			this.subscriptions = new Subscription[size];

			for (int counter = 0; counter < size; ++counter)
			{
				// Subscriptions are decoded in index order with readSubscription, matching the
				// write loop, and the end signature is read only after the last one.
				this.subscriptions[counter] = Subscription.readSubscription(inputBuffer);
			}
		}
		else
			this.subscriptions = null;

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

		// handling array Subscription

		if (this.subscriptions != null)
		{
			outputBuffer.put((byte)1);
			// An empty array is written as 1 and a count of 0, so decoding keeps it apart from
			// null, which is a lone 0 byte.
			BufferCodec.putVarInt(this.subscriptions.length, outputBuffer);

			for (int i1 = 0; i1 < subscriptions.length; ++i1)
			{
				final Subscription subscription = subscriptions[i1];
				// A null element throws NullPointerException here, after the start signature, flag
				// and count have already been written.
				subscription.toBytes(outputBuffer);
			}
		}
		else
			outputBuffer.put((byte)0);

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

		// handling array Subscription

		if (this.subscriptions != null)
		{
			// A null array prints no lines between the two signature lines, while an empty one
			// prints a header with a count of 0.
			ret += "\t\t" + "Subscription" + "[" + subscriptions.length + "]:\n";

			for (Subscription subscription : subscriptions)
				ret += "\t\t\t" + "var2: " + subscription + "\n";
		}

		// handling AbstractSignedMessage zzzSignatureEndMarker

		ret += "\t\t" + "zzzSignatureEndMarker" + ": " + endSignature + "\n";

		return ret;
	}
}
