/*
 * Caches one ElementStats per element key for a user, creating entries on first request from the
 * element cache. snapshot drains every entry's pending score into a UserScores for that user,
 * while the entries stay cached.
 */
package stats;

import app.element.Element;

import services.ServiceLocator;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.identity.services.score.UserScores;

import gnu.trove.TLongObjectHashMap;

public class StatsCache {

	private ElementKey user;
	private TLongObjectHashMap entries;

	public StatsCache(ElementKey user) {
		this.user = user;
		this.entries = new TLongObjectHashMap();
	}

	public synchronized ElementStats getStats(KeyKey user) {
		// Keys are KeyKey.toLong() values, so keys with equal long forms share one entry.
		ElementStats elementStats = (ElementStats) this.entries.get(user.toLong());
		if (elementStats == null) {
			//move this out of synchronized!
			Element element = (Element) ServiceLocator.getElementCache().findElement(user);
			elementStats = new ElementStats(element);
			this.entries.put(user.toLong(), elementStats);
		}

		return elementStats;
	}

	public synchronized UserScores snapshot() {
		UserScores userScores = new UserScores(this.user);
		this.entries.forEachValue(new StatsFlushProcedure(this, userScores));
		return userScores;
	}
	
	public boolean isInitialized(){
		// entries is set in the constructor, so this returns true.
		if (this.entries!=null){
			return true;
		}
		return false;
	}
}
