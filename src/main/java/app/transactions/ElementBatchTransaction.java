/*
 * Deletes or restores a batch of elements inside one parent container and keeps a trash identity
 * in step. The key list passed to the superclass puts the parent first, so own element 0 is the
 * container. A shared store, a KeyCollector when deleting or an ElementIndex when restoring, backs
 * one SharingChangeFinder per target. That store is also the cache hook and the only field this
 * class serializes. perform first changes each target whose deleted state differs from the request
 * and then applies the sharing finders.
 */
package app.transactions;

import app.element.ContainerElement;
import app.element.Element;
import app.element.Trash;
import app.messages2.BaseMessage;
import app.messages2.NotificationHandler;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.targetfinder.IdentityTargetFinder;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;
import com.lanladex.domain.meta.transactions.targetfinder.SharingChangeFinder;
import files.ElementIndex;
import files.KeyCollector;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Marks several elements as deleted or restores deleted ones, depending on the overwrite flag.
 * Aborts silently when no element changes.
 */
public class ElementBatchTransaction extends AbstractTransaction
{
	private NotificationHandler store;
	private ElementKey[] targetKeys;
	private ElementKey parentKey;
	private boolean overwrite;
	private long timestamp;
	protected IdentityTargetFinder finder;
	protected ArrayList subFinders;

	public ElementBatchTransaction(ElementKey uniqueKey, ElementKey ownKey, boolean overwrite, long timestamp, ElementKey... targetKeys)
	{
		// ownKey is inserted at index 0 of a copy one slot longer than targetKeys. For targets {A,
		// B} and parent P, the superclass receives {P, A, B}.
		super(uniqueKey, ArrayUtil.insertAt(targetKeys, ownKey, 0, new ElementKey[targetKeys.length + 1]));
		assert(targetKeys.length > 0);

		this.timestamp = timestamp;
		this.targetKeys = targetKeys;
		this.parentKey = ownKey;
		this.overwrite = overwrite;

		this.finder = new IdentityTargetFinder();
		// Every SharingChangeFinder built below refers to this same store instance.
		this.store = overwrite ? new KeyCollector(true) : new ElementIndex(true);
		this.subFinders = new ArrayList();
		for(ElementKey key : targetKeys)
		{
			this.subFinders.add(new SharingChangeFinder(this.store, key, true));
		}
	}

	@Override
	protected void addTargetFinders(ArrayList finders)
	{
		super.addTargetFinders(finders);
		finders.add(this.finder);
		finders.addAll(this.subFinders);

		// Only a restore adds a MissingElementTargetFinder for the parent.
		if(!this.overwrite)
		{
			finders.add(new MissingElementTargetFinder(this.parentKey, true, ElementTypeGroups.containerTypes));
		}
	}

	@Override
	protected BaseMessage getCacheHook()
	{
		return this.store;
	}

	@Override
	protected void perform(TransactionElements context) throws TransactionSilentAbortException
	{
		ElementKey uniqueKey = this.getKey2();

		ContainerElement parent = (ContainerElement)context.getOwnElements()[0];

		Trash trash = this.finder.getOrCreateIdentity(uniqueKey, context);
		// When restoring, the child list is taken from the parent of the first target only and
		// reused for every move. When deleting it stays null.
		ArrayList moveList = this.overwrite ? null : this.getChildList((Element)context.findElement(new KeyKey(this.getKey2(), this.targetKeys[0])));
		boolean isModified = false;

		for(ElementKey targetKey : this.targetKeys)
		{
			Element target = (Element)context.findElement(new KeyKey(this.getKey2(), targetKey));

			// A target already in the requested state is skipped. For example, with overwrite
			// true, a deleted target A is left alone while a live target B is scheduled for
			// deletion and tracked in the trash.
			if(this.overwrite == target.isDeleted())
			{
				continue;
			}

			isModified = true;

			if(this.overwrite)
			{
				target.scheduleDelete(parent, this.timestamp);
				trash.trackAdded(target, parent);
			}
			else
			{
				target.moveTo(parent, moveList);
				trash.trackRemoved(target);
			}
		}

		// If every target was already in the requested state, the transaction aborts silently. No
		// sharing changes are applied in that case.
		if(!isModified)
		{
			throw new TransactionSilentAbortException();
		}

		// Sharing changes are applied only after all targets have changed, in the order the keys
		// were given.
		for(Iterator it = this.subFinders.iterator(); it.hasNext();)
		{
			SharingChangeFinder ti = (SharingChangeFinder)it.next();

			ti.applyChanges(uniqueKey, context, true);
		}
	}

	private ArrayList getChildList(Element element)
	{
		// Lists the children of the element's parent, not of the element itself.
		return element.getParent().listChildInfo();
	}

	@Override
	public short getType()
	{
		return 217;
	}

	public ElementBatchTransaction()
	{
	}

	@Override
	public int getSizeHint(ByteBuffer buf)
	{
		int off = super.getSizeHint(buf);
		byte fieldCount = buf.get();

		for(int i = 0; i < fieldCount; i++)
		{
			int fieldType = BufferCodec.readSize(buf);
			int fieldId = buf.getInt();
			int start = buf.position();
			switch(fieldId)
			{
				default:
					readUnknownField(buf, fieldType, fieldId, off); break;
				case -408302883:
					// The store is rebuilt by the shared serialization manager, which replaces the
					// one the constructor chose.
					this.store = (NotificationHandler)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf); break;
			}
			skipToFieldEnd(buf, start, fieldType, fieldId);
		}

		return off + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buf)
	{
		int off = super.getBodySize(buf);
		byte fieldCount = 0;
		int countPos = reserveFieldCount(buf);

		// Among this class's own fields, only the store is written. The targets, parent key, flag
		// and timestamp are not part of this body.
		if(this.store != null)
		{
			fieldCount++;
			int pos = beginField(buf, -408302883);
			this.store.toBytes(buf); endField(buf, pos);
		}

		writeFieldCount(buf, fieldCount, countPos, off);
		return off + 1;
	}
}
