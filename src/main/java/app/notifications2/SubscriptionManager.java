/*
 * Keeps the signed-in user's subscriptions in a map keyed by subscription key and keeps them in
 * step with a notification service. The constructor loads them through a signed request.
 * updateSubscriptions adds and removes entries to match a wanted set of keys. sendPending pushes
 * the changed subscriptions in one request. collectNotifications runs one query for the selected
 * subscriptions and turns matching actions into PendingAction results. It also moves each
 * subscription's tick state forward and records the relations it finds.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.notifications.data.Action;
import com.lanladex.domain.notifications.data.ESubscriptionType;
import com.lanladex.domain.notifications.data.PendingAction;
import com.lanladex.domain.notifications.data.Subscription;

import app.element.GroupElement;
import app.notifications.NotificationServiceApi;
import net.notifications.ElementQuery;
import net.notifications.NullResultAdapter;
import services.ServiceLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SubscriptionManager {

	private HashMap subscriptions;
	
	public SubscriptionManager(NotificationServiceApi service, AbstractSignedMessage token)
	{
		final FileNotificationTask task = new FileNotificationTask(this);
		
		service.requestSignedRequest(task, token.clone());
		
		// The subscription array comes from the result of the signed request's task.
		Subscription[] subs = (Subscription[])task.waitFor(0);
		this.subscriptions = new HashMap();
		for (Subscription s : subs)
		{
			// When a key appears twice, the entry with the higher last tick stays in the map and
			// the other is sent. For example, ticks 5 then 3 keep 5 and send 3. A tie keeps the
			// later entry.
			Subscription old = (Subscription)subscriptions.put(s.getKey(), s);
			if (old != null)
			{
				if (old.getLastTick() > s.getLastTick())
					old = (Subscription)subscriptions.put(s.getKey(), old);
				sendSubscription(service, old, token);
			}
		}
	}
	
	
	public void updateSubscriptions(NotificationServiceApi service, HashSet keys, AbstractSignedMessage token)
	{
		// The clone ends up holding subscriptions no longer wanted, and keys is changed in place
		// to hold only the new ones. For example, existing {A,B} and wanted {B,C} give clone {A}
		// and keys {C}.
		HashMap clone = (HashMap)subscriptions.clone();
		clone.keySet().removeAll(keys);
		keys.removeAll(subscriptions.keySet());
		
		Iterator iter;
		for (iter = keys.iterator(); iter.hasNext();)
		{
			SubscriptionKey key = (SubscriptionKey)iter.next();
			Subscription sub = createSubscription(service, key.source, key.target, key.type, token.clone());
			subscriptions.put(sub.getKey(), sub);
		}

		// Each subscription no longer wanted is sent to the service once more and then dropped
		// from the map.
		for (iter = clone.values().iterator(); iter.hasNext();)
		{
			Subscription sub = (Subscription)iter.next();
			this.sendSubscription(service, sub, token.clone());
			subscriptions.remove(sub.getKey());
		}
	}

	public boolean isSubscribed(ElementKey source, ElementKey target, ESubscriptionType type)
	{
		// Because equality ignores source, this matches a subscription with any source for that
		// target and type.
		if (subscriptions.containsKey(new SubscriptionKey(source, target, type)))
			return true;
		
		// A comment subscription at a target is also covered by a subfolder subscription whose
		// target is the source.
		if (type == ESubscriptionType.NEW_COMMENT_AT_TARGET)
			return subscriptions.containsKey(new SubscriptionKey(source, source, ESubscriptionType.NEW_COMMENT_IN_ANY_SUBFOLDER));
		
		return false;
	}
	
	/**
	 * Sends the single subscription to the service and blocks until it completes.
	 */
	public void sendSubscription(NotificationServiceApi service, Subscription sub, AbstractSignedMessage token)
	{
		NullResultAdapter task = new NullResultAdapter();
		service.requestSingleSubscription(task, sub, token);
		task.get();
	}
	
	public Subscription createSubscription(NotificationServiceApi service, ElementKey source, ElementKey target, ESubscriptionType type, AbstractSignedMessage token)
	{
		Subscription s = new Subscription(target, source, type);
		IntPairTask callback = new IntPairTask(this);
		service.requestSubscriptionSync(callback, s, token);
		// The new subscription takes its starting tick and id from the synchronous reply.
		s.updateLastTick(callback.getFirst());
		s.setId(callback.getId());
		return s;
	}

	public void resetNotifications() {
		for (Iterator i=subscriptions.values().iterator(); i.hasNext();)
			((Subscription)i.next()).clearTicks();
	}

	public void sendPending(NotificationServiceApi service, AbstractSignedMessage token) throws IOException, InterruptedException {
		ArrayList dirty = new ArrayList(subscriptions.size());
		for (Iterator iter = subscriptions.values().iterator(); iter.hasNext();)
		{
			Subscription item = (Subscription)iter.next();
			if (item.hasNewData())
				dirty.add(item);
		}
		
		// All changed subscriptions go in one request, and their dirty flags are cleared only
		// after the wait on that request returns.
		if (!dirty.isEmpty())
		{
			NullResultAdapter r = new NullResultAdapter();
			service.requestSubscriptions(r, (Subscription[])dirty.toArray(new Subscription[dirty.size()]), token);
			r.get();
			
			for (Iterator iter = dirty.iterator(); iter.hasNext();)
				((Subscription)iter.next()).clearDirty();			
		}
	}

	public boolean hasPending() {
		for (Iterator iter = subscriptions.values().iterator(); iter.hasNext();)
		{
			Subscription item = (Subscription)iter.next();
			if (item.hasNewData())
				return true;
		}
		return false;
	}
	
	public List collectNotifications(GroupElement self, HashSet targets, boolean validate, NotificationServiceApi service)
			throws IOException, InterruptedException, NotLoggedInException
	{
		ArrayList res = new ArrayList();
		// A null targets set selects every subscription.
		Collection subscriptions = selectSubscriptions(targets);
		ElementQuery query = new ElementQuery(service, self.getSignature(), validate, subscriptions);
		
		NotificationBatch batch = new NotificationBatch();
		for (Iterator iter = subscriptions.iterator(); iter.hasNext();)
		{
			Subscription sub = (Subscription)iter.next();
			
			// During validation, a null result skips the step and an empty result clears all
			// ticks. Otherwise actions that still match are added again, and the ticks of those
			// that no longer match are removed.
			if (validate)
			{
				Action[] actions = query.getResultsBySignature(sub.getKey());
				
				if (actions == null)
					; // nothing to validate
				else if (actions.length == 0)
					sub.clearTicks();
				else
				{
					for (int i=0; i< actions.length; ++i)
					{
						Action action = actions[i];
						if (matchAndAdd(self, res, sub, action))
							batch.addElement(action);
						else 
							sub.removeTick(action.getTick());
					}
				}
			}

			Action[] actions = query.getResults(sub.getOwner());
			for (int i=0; i< actions.length; ++i)
			{
				Action action = actions[i];

				// Actions at or below the last tick were handled before; with last tick 10, ticks
				// 9 and 10 are skipped and 11 is checked.
				if (action.getTick() <= sub.getLastTick())
					continue;
				
				if (matchAndAdd(self, res, sub, action))
				{
					batch.addElement(action);
					sub.addTick(action.getTick());
				}
			}
			
			// The last tick moves up to the query's threshold for this owner, even when no new
			// action matched.
			sub.updateLastTick(query.getThreshold(sub.getOwner()));
		}
		
		// Subjects are reloaded and relations recorded only after every subscription has been
		// processed.
		batch.refresh();
		Collection relations = query.takeResultKeys();
		ServiceLocator.getInstance().getIdentityManager().addAllRelations(relations);
		for (Iterator iter = relations.iterator(); iter.hasNext();)
			applyRelation((ElementRelation)iter.next());
				
		return res;
	}
	
	private void applyRelation(ElementRelation er) {
		er.isFullyConfirmed();
	}
	
	private Collection selectSubscriptions(HashSet targets)
	{
		Collection all = this.subscriptions.values();
		
		if (targets == null)
			return all;
		
		// The capacity of twice the target count only sizes the list.
		ArrayList res = new ArrayList(targets.size()*2);
		for (Iterator iter = all.iterator(); iter.hasNext();)
		{
			Subscription s = (Subscription)iter.next();
			if (targets.contains(s.getOwner()))
				res.add(s);
		}
		
		return res;
	}
	
	private boolean matchAndAdd(GroupElement self, ArrayList dst, Subscription sub, Action action) throws NotLoggedInException
	{
		try
		{
			// appliesTo throws its ElementException without declaring it
			if (false) throw (ElementException) null;
			if (sub.matches(action))
			{
				if (action.appliesTo(self))
				{
					dst.add(new PendingAction(sub, action));
					return true;
				}
			}
		}
		catch (NotLoggedInException nlie)
		{
			// Not being logged in is passed to the caller, while any other ElementException counts
			// as no match and gives false.
			throw nlie;
		}
		catch (ElementException elie){}
		return false;
	}

}
