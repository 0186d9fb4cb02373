/*
 * Creates a folder element as a child of a folder and links it into the parent. It can be built
 * with a UserElement owner, using a fixed name and no parent key, or with a FolderElement owner
 * plus a name and parent key. perform gives the name a unique form among the parent's children,
 * builds the new FolderElement through the constructor that fits the parent's kind, and adds it to
 * the context. It then records its key and inserts a sorted reference into the parent. The
 * serialized body holds no fields of its own, so groupName, groupKey, parentKey and groupFinder
 * are not carried through it.
 */
package app.transactions;

import app.element.FolderElement;
import app.element.FolderElement2;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CreateGroupTransaction extends AbstractTransaction
{
	private MissingElementTargetFinder groupFinder;
	private NodeName groupName;
	private ElementKey groupKey;
	private ElementKey parentKey;

	public CreateGroupTransaction(UserElement owner)
	{
		super(owner);
		// Both fields are assigned inside the try. If NodeName rejects the name, neither groupName
		// nor groupFinder is set.
		try
		{
			this.groupName = new NodeName("Group Postings");
			this.groupFinder = new MissingElementTargetFinder(owner.getKey(), false, ElementTypeGroups.containerTypes);
		}
		catch(InvalidFileNameException invalidFileNameException)
		{
		}
	}

	public CreateGroupTransaction(FolderElement owner, NodeName groupName, ElementKey parentKey)
	{
		super(owner);
		// This check runs only when assertions are enabled.
		assert(owner.getKey().getElementType() == 25);

		this.groupName = groupName;
		this.parentKey = parentKey;
		this.groupFinder = new MissingElementTargetFinder(owner.getKey(), false, ElementTypeGroups.containerTypes);
	}

	public ElementKey getGroupKey()
	{
		// Null until perform has run.
		return this.groupKey;
	}

	@Override
	protected void addTargetFinders(ArrayList finders)
	{
		super.addTargetFinders(finders);
		finders.add(this.groupFinder);
	}

	@Override
	protected void perform(TransactionElements context)
	{
		FolderElement2 parent = (FolderElement2)context.getOwnElements()[0];
		// Missing elements are reported from the parent's access list before the child is created.
		this.groupFinder.reportMissing(parent.getAccessList());

		// This single snapshot is used both to make the name unique and, later, as the sort
		// context for insertSorted.
		ArrayList children = parent.listChildInfo();
		this.groupName = this.groupName.makeUnique(children);

		FolderElement element;
		if(parent instanceof UserElement)
		{
			element = new FolderElement((UserElement)parent, this.groupName, context);
			element.updateParentRef(this.getOwner2(), this.getTargetKey(), element.getCreatedTime());
		}
		else
		{
			element = new FolderElement((FolderElement)parent, context, this.groupName, this.parentKey);
			element.updateParentRef(this.getOwner2(), this.getTargetKey(), element.getCreatedTime());
		}
		context.addElement(element);

		// groupKey is taken from the element after it has been added to the context.
		this.groupKey = element.getKey();
		parent.insertSorted(new KeyedRef(this.groupName, this.groupKey), children);
	}

	@Override
	public short getType()
	{
		return 165;
	}

	public CreateGroupTransaction()
	{
	}

	@Override
	public int getSizeHint(ByteBuffer buf)
	{
		int off = super.getSizeHint(buf);
		byte fieldCount = buf.get();

		// There are no known ids, so every field is handed to readUnknownField and then skipped to
		// its end.
		for(int i = 0; i < fieldCount; i++)
		{
			int fieldType = BufferCodec.readSize(buf);
			int fieldId = buf.getInt();
			int start = buf.position();
			switch(fieldId)
			{
				default:
					readUnknownField(buf, fieldType, fieldId, off); break;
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

		// Always writes a field count of zero.
		writeFieldCount(buf, fieldCount, countPos, off);
		return off + 1;
	}
}
