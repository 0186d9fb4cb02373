/*
 * Identifies a subscription by target and type, with source carried along as extra data.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.notifications.data.ESubscriptionType;

public class SubscriptionKey {

	public ElementKey source;
	public ElementKey target;
	public ESubscriptionType type;
	
	public SubscriptionKey(ElementKey source, ElementKey target, ESubscriptionType type)
	{
		assert target != null;
		assert type != null;
		this.target = target;
		this.source = source;
		this.type = type;
	}
	
	@Override
	public int hashCode()
	{
		// Source is left out of both the hash and equality, so keys that differ only in source are
		// equal.
		return target.hashCode() ^ type.hashCode();
	}
	
	@Override
	public boolean equals(Object comp)
	{
		SubscriptionKey s = (SubscriptionKey)comp;
		if (s.target.equals(this.target) && s.type == this.type)
		{
			return true;
		}
		else
			return false;
	}
}
