/*
 * Packages the pending parts of an AbstractTransaction into one SerialObject: the signed root,
 * notification batch, notification keys, share request and cached message. The transaction
 * constructor copies those parts, runs the share request's quota check and drops a signed root
 * that has no relations. The no-argument constructor leaves every field null for getSizeHint to
 * fill. getBodySize writes each non-null field as a tagged, length-patched block behind a reserved
 * count byte, and getSizeHint reads blocks back by tag, so write order and read order need not
 * match.
 */
package transaction3;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.transactions.targetfinder.TargetReference;
import app.messages2.BaseMessage;
import app.messages2.KeyRelationsMessage;
import app.messages2.NotificationBatchMessage;
import services.ServiceLocator;
import files.ShareRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collects the signed root, the notifications, the notification keys, the
 * share request and the cached message of a transaction.
 */
public class PendingChangesMessage extends SerialObject {
	/**
	 * The signed root node of the identity graph.
	 */
	private KeyRelationsMessage signedRoot;

	/**
	 * The notification batch.
	 */
	private NotificationBatchMessage notifications;

	/**
	 * Message taken from the cache hook of the transaction.
	 */
	private BaseMessage submittedCache;

	/**
	 * Share request whose quota is checked on creation.
	 */
	private ShareRequest shareRequest;

	/**
	 * The keys that we need to notify about.
	 */
	private ArrayList notificationKey;

	public PendingChangesMessage(AbstractTransaction transaction)
			throws QuotaExceededException {
		signedRoot = transaction.getCommitHook();
		notifications = transaction.getNotifications();
		submittedCache = transaction.getCacheHook();
		notificationKey = transaction.getPending();
		shareRequest = transaction.getEventHook();
		if (shareRequest != null) {
			// A failed quota check throws QuotaExceededException out of the constructor before
			// clearInvalidRoot runs, so no message is built.
			shareRequest.checkQuota(ServiceLocator.getInstance().getQuotaSource());
		}
		clearInvalidRoot();
	}

	/**
	 * A root whose hasRelations is false is set to null, so getBodySize writes no block for it.
	 */
	private void clearInvalidRoot() {
		// drop the signed root if it does not hold any relations
		if (signedRoot != null)
			if (!signedRoot.hasRelations())
				signedRoot = null;
	}

	@Override
	public short getType() {
		return 1399;
	}

	public PendingChangesMessage() {
		// for deserialization only
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int identifiedMessage = super.getSizeHint(buffer);
		for (byte count = buffer.get(); count > 0; count--) {
			// block format is len, type, block-content
			int len = BufferCodec.readSerialized(buffer);
			int type = buffer.getInt();
			int oldPos = buffer.position();
			switch (type) {
			case -1161803523:
				notifications = (NotificationBatchMessage) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
				break;
			case 3079624:
				int keyCount = BufferCodec.readCompactInt(buffer);
				// The list is replaced rather than appended to. The count comes from
				// readCompactInt, and each entry is read with TargetReference.readFrom.
				notificationKey = new ArrayList();
				for (int i = 0; i < keyCount; i++) {
					TargetReference key = TargetReference.readFrom(buffer);
					notificationKey.add(key);
				}
				break;
			case -408302883:
				submittedCache = (BaseMessage) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
				break;
			case -785948845:
				signedRoot = (KeyRelationsMessage) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
				break;
			case 3496543:
				shareRequest = (ShareRequest) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
				break;
			default:
				// unknown blocks are retained
				addBlock(buffer, len, type, identifiedMessage);
			}
			readBlock(buffer, oldPos, len, type);
		}
		return identifiedMessage + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int size = super.getBodySize(buffer);
		byte identifiedElements = 0;
		// The count byte is reserved first and filled by writeBlocks once identifiedElements holds
		// the number of blocks actually written, from zero to five.
		int pos = reserveByte(buffer);
		if (notifications != null) {
			identifiedElements++;
			int lenPos = reserveLengthField(buffer,
					-1161803523);
			notifications.toBytes(buffer);
			patchLength(buffer, lenPos);
		}
		if (notificationKey != null) {
			identifiedElements++;
			int lenPos = reserveLengthField(buffer,
					3079624);
			int length = notificationKey.size();
			BufferCodec.putVarInt(length, buffer);
			// length counts down once per element so that the assert can check that the iterator
			// yielded exactly the count written as the prefix. With two keys it goes 2, 1, 0. The
			// check runs only when assertions are enabled.
			for (Iterator it = notificationKey.iterator(); it.hasNext(); length--) {
				// The raw list must hold only TargetReference objects, or this cast throws
				// ClassCastException.
				TargetReference ele = (TargetReference) it.next();
				ele.toBytes(buffer);
			}
			assert length == 0;
			patchLength(buffer, lenPos);
		}
		if (signedRoot != null) {
			identifiedElements++;
			int lenPos = reserveLengthField(buffer,
					-785948845);
			signedRoot.toBytes(buffer);
			patchLength(buffer, lenPos);
		}
		if (shareRequest != null) {
			identifiedElements++;
			int lenPos = reserveLengthField(buffer, 3496543);
			shareRequest.toBytes(buffer);
			patchLength(buffer, lenPos);
		}

		if (submittedCache != null) {
			identifiedElements++;
			int lenPos = reserveLengthField(buffer, -408302883);
			submittedCache.toBytes(buffer);
			patchLength(buffer, lenPos);
		}
		writeBlocks(buffer, identifiedElements, pos,size);
		// Adds one to the superclass size, in the same way getSizeHint returns identifiedMessage +
		// 1.
		return size + 1;
	}
}
