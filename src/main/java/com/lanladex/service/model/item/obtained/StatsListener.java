/*
 * Timer callback that passes each tick's timestamp to the cache listener as a STATS_UPDATE event.
 */
package com.lanladex.service.model.item.obtained;

import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.service.model.cache.CacheEventListener;
import listener.TimeListener;

class StatsListener implements TimeListener
{	

	final FavoritesItem item;
	private final CacheEventListener cache;
	
	StatsListener(FavoritesItem item, CacheEventListener cache)
	{
		this.item = item;
		this.cache = cache;
	}
	
	public void onTime(long timeStamp)
	{
		cache.onItemEvent(timeStamp, EEventType.STATS_UPDATE);
	}

}
