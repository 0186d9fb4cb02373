/*
 * Tracks activity scores for one element in two lazily created SignedScore objects: one that
 * drainScore hands off and clears, and one that is only ever added to. Each stamp, change or
 * creation updates both the same way, then posts a STATS_UPDATE event keyed by the element's key
 * pair. All access runs under the object's lock, so recording and draining do not interleave.
 */
package stats;

import app.element.Element;

import app.element.FolderElement2;

import app.element2.ElementChange;

import services.ServiceLocator;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.identity.services.score.ElementScore;
import com.lanladex.domain.identity.services.score.SignedScore;
import com.lanladex.domain.meta.event.EEventType;

public class ElementStats {
	private ElementLink subject;
	private SignedScore ownStats, otherStats;
	private byte type;

	public ElementStats(ElementLink subject, byte type) {
		this.subject = subject;
		this.type = type;
	}

	/**
	 * Uses the element's sharing link as subject and its type2 value as type.
	 */
	public ElementStats(Element subject) {
		this(subject.getSharing(), subject.getType2());
	}

	private synchronized SignedScore getOwnStats() {
		// Recreated on first use after a drain, so recording never needs a null check.
		if (ownStats == null)
			ownStats = new SignedScore();
		return ownStats;
	}

	private synchronized SignedScore getOtherStats() {
		if (otherStats == null)
			otherStats = new SignedScore();
		return otherStats;
	}

	public synchronized void stampAdded(){		
		SignedScore otherStats = getOtherStats();
		SignedScore ownStats = getOwnStats();
		otherStats.getSignature().countStampAdded();
		ownStats.getSignature().countStampAdded();
		notifyUpdate(subject.getKeyPair(), ownStats);
	}
	
	public synchronized void stampRemoved(){		
		SignedScore otherStats = getOtherStats();
		SignedScore ownStats = getOwnStats();
		otherStats.getSignature().countStampRemoved();
		ownStats.getSignature().countStampRemoved();
		notifyUpdate(subject.getKeyPair(), ownStats);
	}
	

	public synchronized void recordChange(FolderElement2 before, FolderElement2 after) {
		SignedScore otherStats = getOtherStats();
		SignedScore ownStats = getOwnStats();
		// For elements of type 13 the change itself is kept as an ElementChange; other types only
		// bump the change counter. before must not be null here.
		if (before.getElementType() == 13) {
			ElementChange elementChange = new ElementChange(before, after);
			otherStats.appendSignature(elementChange);
			ownStats.addSignature(elementChange);
		} else {
			otherStats.getSignature().countChange();
			ownStats.getSignature().countChange();
		}
		notifyUpdate(subject.getKeyPair(), ownStats);
	}
	
	public synchronized void recordNew(FolderElement2 after) {
		SignedScore otherStats = getOtherStats();
		SignedScore ownStats = getOwnStats();
		// A null after is accepted and simply counted as new.
		if ((after!=null)&&(after.getElementType() == 13)) {
			ElementChange elementChange = new ElementChange(null, after);
			otherStats.appendSignature(elementChange);
			ownStats.addSignature(elementChange);
		}  else {
			otherStats.getSignature().countNew();
			ownStats.getSignature().countNew();
		}

		notifyUpdate(subject.getKeyPair(), ownStats);
	}

	private void notifyUpdate(KeyKey keyPair, SignedScore ownStats) {		
		ServiceLocator.getEventManager().postEventByKey(keyPair, this, EEventType.STATS_UPDATE);		
	}

	/**
	 * Returns this ElementStats' own score and clears it.
	 * @return ElementScore, or null if there is none
	 */
	public synchronized ElementScore drainScore() {
		if (ownStats == null) {
			return null;
		}
		
		// Nulling the field means the next recorded event starts a fresh score.
		SignedScore drained = ownStats;
		ownStats = null;
		return new ElementScore(subject, type, drained);
	}

}
