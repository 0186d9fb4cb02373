package transaction3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;
import com.lanladex.domain.notifications.data.BatchAction;
import app.message2.StampsMessage;

/**
 * Splits collected stamps and notifications into messages. Notifications always travel in the last
 * message.
 */
public class StampBatchIterator {
	/**
	 * The user we are submitting to.
	 */
	private ElementKey user;

	/**
	 * The element that received the stamps.
	 */
	private ElementKey elementKey;

	/**
	 * The set of tuples that were collected.
	 */
	private ElementStampTupel[] pendingTuples;

	/**
	 * Notifications sent out with this batch.
	 */
	private BatchAction notifications;

	/**
	 * Initializes the Stamp iterator.
	 * 
	 * @param user
	 *            The user we submit to.
	 * @param key
	 *            The element that was stamped.
	 * @param tupels
	 *            The collected stamps.
	 * @param batch
	 *            The batch actions associated with this batch.
	 */
	public StampBatchIterator(ElementKey user, ElementKey key,
			ElementStampTupel[] tupels, BatchAction batch) {
		this.user = user;
		this.elementKey = key;
		this.pendingTuples = tupels;
		this.notifications = batch;
	}

	/**
	 * Returns true until all stamps and notifications have been sent out.
	 * 
	 * @return true as long as there are stamps or notifications to be sent.
	 */
	public boolean hasNext() {
		// A message carrying notifications ends the iteration, because nextBatch clears both
		// fields together in that case.
		return pendingTuples.length > 0 || notifications != null;
	}

	/**
	 * We try to create the next batch. The batches generally should be as large
	 * as possible, up to 20 stamps.
	 * 
	 * @param targetUser
	 *            The key the message is addressed to.
	 * @return The next message batch to be sent out.
	 */
	public StampsMessage nextBatch(ElementKey targetUser) {
		// Each notification target counts as half a stamp, so 10 targets weigh 5.
		int count = pendingTuples.length
				+ (notifications == null ? 0
						: (notifications.getTargets().length / 2));

		// Notifications are held back while they would push the batch past 20. Once no stamps
		// remain, they go out whole, however large.
		if (count > 20 && pendingTuples.length > 0) {
			// we cut off the pending notifications and send them in the next
			// batch.
			if (pendingTuples.length > 20) {
				// Example: 45 pending stamps go out as 20, then 20, then 5. The last 5 join the
				// notifications only if the total then fits.
				ElementStampTupel[] actualTuples = new ElementStampTupel[20];
				System.arraycopy(pendingTuples, 0, actualTuples, 0,
						actualTuples.length);
				ElementStampTupel[] remainingTuples = new ElementStampTupel[pendingTuples.length
						- actualTuples.length];
				System.arraycopy(pendingTuples, actualTuples.length,
						remainingTuples, 0, remainingTuples.length);
				pendingTuples = remainingTuples;
				return new StampsMessage(targetUser, user, elementKey,
						actualTuples, null);
			} else {
				try {
					return new StampsMessage(targetUser, user, elementKey,
							pendingTuples, null);
				} finally {
					// The message already holds the old array. The field just points to a fresh
					// empty one.
					pendingTuples = new ElementStampTupel[0];
				}
			}
		} else {
			try {
				return new StampsMessage(targetUser, user, elementKey,
						pendingTuples, notifications);
			} finally {
				pendingTuples = new ElementStampTupel[0];
				notifications = null;
			}
		}
	}
}
