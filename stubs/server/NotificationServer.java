package server;

import app.protocol.messages2.ActionListRequestB;
import app.protocol.messages2.ActionListRequestC;
import app.protocol.messages2.ActionListRequestD;
import app.protocol.messages2.FlushMessage;
import app.protocol.messages2.IntPairMessage;
import app.protocol.messages2.ResetMessage;
import app.protocol.messages2.SubscriptionListMessage;
import app.transaction3.TransactionData;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;
import com.lanladex.domain.notifications.data.Subscription;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import protocol.codec.ByteWritable;
import protocol.codec.Message;

/**
 * Stand-in (not the service's code) for the NOTIFICATION server (app.protocol.messages2, sent by
 * app.notifications.NotificationService). It keeps each subscriber's subscriptions, the subscriber
 * being the key that signs the request (its end marker): the list (SignedRequestMessage,
 * 4 -> SubscriptionListMessage, 5), a new one (SignedSubscriptionMessage2, 0 -> IntPairMessage, 1:
 * META's stamp as the last tick seen, a new id), one dropped (SignedSingleSubscriptionMessage,
 * 8 -> ResetMessage, 9) and changed ones (SignedSubscriptionMessage, 10 -> FlushMessage, 11).
 * The actions it answers are what the META stand-in has committed: the commit that raised META's
 * stamp to n is the action of tick n, owned by the commit's key (its account), of the commit's
 * transaction type, over the elements it wrote (a BatchAction, which the client expands to one
 * action per element). Asked for the actions of an owner from a tick on (SignedNumberMessage,
 * 22 -> ActionListRequestC, 23, the signer's own; DualElementKeyMessage, 28 -> ActionListRequestB,
 * 29, another key's) or with given ticks (ElementKeyIntArrayMessage, 18 -> ActionListRequestD, 19),
 * it answers them oldest first; the client decides which of them concern it. Fields are read in
 * the order the messages' toBytes writes them.
 */
public class NotificationServer implements ServerHandler
{
	private final Map<ElementKey, List<Subscription>> subscriptions = new HashMap<ElementKey, List<Subscription>>();
	private final StandInServer server;
	private int ids;

	public NotificationServer(StandInServer server)
	{
		this.server = server;
	}

	public synchronized ByteWritable handle(ByteBuffer request)
	{
		byte type = Message.peekType(request);
		request.get();
		switch (type) {
		case 4:
			IdentityServer.readSignature(request);
			return new SubscriptionListMessage(subscriptions(signer(request, null)).toArray(new Subscription[0]));
		case 0: {
			Subscription sub = subscription(request);
			List<Subscription> list = subscriptions(signer(request, sub));
			sub.setId(++ids);
			list.add(sub);
			System.out.println("NOTIFICATION subscribed " + sub.getOwner() + " to " + sub.getTarget() + ", " + sub.getType() + ", id " + ids);
			return new IntPairMessage(meta().commitsAfter(0).size(), ids);
		}
		case 8: {
			Subscription sub = subscription(request);
			List<Subscription> list = subscriptions(signer(request, sub));
			remove(list, idOf(sub));
			System.out.println("NOTIFICATION dropped id " + idOf(sub));
			return new ResetMessage();
		}
		case 10: {
			List<Subscription> changed = new ArrayList<Subscription>();
			IdentityServer.readSignature(request);
			if (request.get() != 0) {
				for (int n = BufferCodec.readCompactInt(request); n > 0; n--) {
					changed.add(Subscription.readSubscription(request));
				}
			}
			List<Subscription> list = subscriptions(signer(request, null));
			for (Subscription sub : changed) {
				if (remove(list, idOf(sub))) {
					list.add(sub);
				}
			}
			return new FlushMessage();
		}
		case 22: {
			IdentityServer.readSignature(request);
			int from = BufferCodec.readIntValue(request);
			return new ActionListRequestC(actions(signer(request, null), from, null));
		}
		case 28: {
			request.get();
			if (request.get() != 0) {
				ElementKey.createFromData(request);
			}
			ElementKey owner = request.get() == 0 ? null : ElementKey.createFromData(request);
			return new ActionListRequestB(actions(owner, BufferCodec.readIntValue(request), null));
		}
		case 18: {
			ElementKey owner = request.get() == 0 ? null : ElementKey.createFromData(request);
			int[] ticks = new int[request.get() == 0 ? 0 : BufferCodec.readCompactInt(request)];
			for (int i = 0; i < ticks.length; i++) {
				ticks[i] = BufferCodec.readIntValue(request);
			}
			return new ActionListRequestD(actions(owner, 1, ticks));
		}
		default:
			throw new RemoteException("NOTIFICATION stand-in does not answer type " + type);
		}
	}

	private MetaServer meta()
	{
		return (MetaServer) server.getHandler(EServerType.META);
	}

	/**
	 * The actions of the commits of an owner from a tick on (or, given ticks, of those ticks):
	 * each a BatchAction (version 3: tick, action type, flags, keys, owner, targets) whose one key
	 * and owner is the owner and whose targets are the elements the commit wrote and changed.
	 */
	private Action[] actions(ElementKey owner, int from, int[] ticks)
	{
		List<Action> actions = new ArrayList<Action>();
		int tick = Math.max(0, from - 1);
		for (TransactionData commit : meta().commitsAfter(tick)) {
			tick++;
			if (!commit.getKey().equals(owner) || (ticks != null && !contains(ticks, tick))) {
				continue;
			}
			List<ElementKey> targets = new ArrayList<ElementKey>();
			for (ElementKey key : commit.getDataKeys()) {
				targets.add(key);
			}
			for (int i = 0; i < commit.getStamps().length; i++) {
				targets.add(commit.getStamps()[i].key);
			}
			ByteBuffer b = ByteBuffer.allocate(1 << 16);
			commit.toBytes(b);
			short actionType = b.get(0) >= 3 ? b.getShort(1) : 0;
			b.clear();
			b.put((byte) 3).putInt(tick).putShort(actionType).putShort((short) 0);
			b.putInt(1);
			owner.toBytes(b);
			owner.toBytes(b);
			b.putInt(targets.size());
			for (ElementKey target : targets) {
				target.toBytes(b);
			}
			b.flip();
			actions.add(Action.fromBytes(b));
		}
		return actions.toArray(new Action[actions.size()]);
	}

	private static boolean contains(int[] ticks, int tick)
	{
		for (int t : ticks) {
			if (t == tick) {
				return true;
			}
		}
		return false;
	}

	/** Reads the start marker and the subscription after it (behind a presence byte). */
	private static Subscription subscription(ByteBuffer request)
	{
		IdentityServer.readSignature(request);
		if (request.get() == 0) {
			throw new RemoteException("no subscription");
		}
		return Subscription.readSubscription(request);
	}

	/**
	 * The subscriber: the key of the end marker (the signed one) at the buffer's position, else the
	 * owner of the subscription sent.
	 */
	private static ElementKey signer(ByteBuffer request, Subscription sub)
	{
		AbstractSignedMessage end = IdentityServer.readSignature(request);
		ElementKey key = end != null && end.getPrimaryKey() != null ? end.getPrimaryKey() : sub == null ? null : sub.getOwner();
		if (key == null) {
			throw new RemoteException("unsigned notification request");
		}
		return key;
	}

	private List<Subscription> subscriptions(ElementKey subscriber)
	{
		List<Subscription> list = subscriptions.get(subscriber);
		if (list == null) {
			list = new ArrayList<Subscription>();
			subscriptions.put(subscriber, list);
		}
		return list;
	}

	private static boolean remove(List<Subscription> list, int id)
	{
		for (Iterator<Subscription> it = list.iterator(); it.hasNext();) {
			if (idOf(it.next()) == id) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	/** The id, as Subscription.toBytes writes it after the keys, the type and the last tick. */
	private static int idOf(Subscription sub)
	{
		ByteBuffer b = ByteBuffer.allocate(1 << 16);
		sub.toBytes(b);
		b.flip();
		b.get();
		ElementKey.createFromData(b);
		ElementKey.createFromData(b);
		b.getInt();
		b.getInt();
		return b.getInt();
	}
}
