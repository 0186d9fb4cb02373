/*
 * Removes links from a folder element and sends the removed entries to a server. perform looks up
 * each ElementLink in inputs among the folder's links, removes each match, and keeps the matches
 * in resolvedLinks. dispatch then sends resolvedLinks with the folder's subscriber and first
 * stamp. After a commit, publishTo reports the inputs to the link tracker. getSizeHint and
 * getBodySize read and write both arrays as id-tagged fields, so a decoded instance carries
 * whichever arrays were set when it was encoded.
 */
package app.transactions;

import app.element.FolderElement2;
import app.element3.LinkEntry;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import services.ServiceLocator;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EventManager;
import lombok.SneakyThrows;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AddLinksTransaction extends AbstractTransaction
{
	private ElementLink[] inputs;
	private LinkEntry[] resolvedLinks;

	@Override
	protected boolean isTransactional()
	{
		return false;
	}

	@Override
	protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] localElements)
	{
		return new EWriteAccessType[] { EWriteAccessType.ADD_LINKS };
	}

	@Override
	protected void perform(TransactionElements context)
	{
		FolderElement2 folder = (FolderElement2)context.getOwnElements()[0];

		// With no inputs, resolvedLinks is expected to be populated already, for example by
		// getSizeHint. Each stored entry is then removed directly, with no lookup.
		if(this.inputs == null)
		{
			for(LinkEntry e : this.resolvedLinks)
			{
				folder.removeLink(e);
			}
			return;
		}

		// An input with no matching link in the folder is dropped silently. resolvedLinks can
		// therefore be shorter than inputs, or even empty.
		ArrayList list = new ArrayList();
		for(ElementLink input : this.inputs)
		{
			LinkEntry findLink = folder.getLinks().findLink((OwnedPayloadRecord)input);
			if(findLink != null)
			{
				folder.removeLink(findLink);
				list.add(findLink);
			}
		}

		// resolvedLinks is replaced on every run with exactly the links removed in this run.
		this.resolvedLinks = (LinkEntry[])list.toArray(new LinkEntry[list.size()]);
	}

	@Override
	@SneakyThrows
	public void dispatch(ServerCommandApi commandAPI, LinkCallback callback)
	{
		// Index 0 of both the updated elements and the stamps is assumed to be the folder that
		// perform changed. The session signature is attached to the request. @SneakyThrows
		// rethrows checked exceptions without declaring them.
		StoredTransaction dataSet = this.getDataSet();
		FolderElement2 folder = (FolderElement2)dataSet.getUpdatedElements()[0];
		commandAPI.sendArrayRequest(new TaskCallback(this, callback), folder.getSubscriber(), dataSet.getStamps()[0], this.resolvedLinks, ServiceLocator.getSessionContext().getSignature());
	}

	@Override
	protected void publishTo(MetaElement[] localElements, MetaElement[] newElements, EventManager eventMgr)
	{
		super.publishTo(localElements, newElements, eventMgr);
		// The tracker is told about the requested inputs, not the resolved entries, and only after
		// super.publishTo has run.
		if(this.isCommitted())
		{
			ServiceLocator.getServices().getLinkTracker().linksRemoved((FolderElement2)localElements[0], this.inputs);
		}
	}

	@Override
	public short getType()
	{
		return 128;
	}

	public AddLinksTransaction()
	{
	}

	@Override
	public int getSizeHint(ByteBuffer buf)
	{
		int off = super.getSizeHint(buf);
		// getSizeHint decodes rather than just measures. It reads a one-byte field count and then,
		// for each field, its size, its int id and its payload.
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
				case -1102665831:
					int inputCount = BufferCodec.readCount(buf);
					this.inputs = new ElementLink[inputCount];
					for(int ix = 0; ix < inputCount; ix++)
					{
						ElementLink input = ElementLink.fromBytes(buf);
						this.inputs[ix] = input;
					}
					break;
				case 102977465:
					int linkCount = BufferCodec.readCount(buf);
					this.resolvedLinks = new LinkEntry[linkCount];
					for(int ix = 0; ix < linkCount; ix++)
					{
						LinkEntry entry = LinkEntry.read(buf);
						this.resolvedLinks[ix] = entry;
					}
					break;
			}
			// Every field ends with a jump to its recorded end, so unknown ids and partly read
			// payloads leave the buffer aligned for the next field.
			skipToFieldEnd(buf, start, fieldType, fieldId);
		}

		// The + 1 accounts for the field-count byte.
		return off + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buf)
	{
		int off = super.getBodySize(buf);
		byte fieldCount = 0;
		// A slot is reserved for the count, and writeFieldCount patches it once the number of
		// fields written is known. Null arrays are left out entirely.
		int countPos = reserveFieldCount(buf);

		if(this.resolvedLinks != null)
		{
			fieldCount++;
			int pos = beginField(buf, 102977465);
			BufferCodec.writeCount(this.resolvedLinks.length, buf);
			for(LinkEntry e : this.resolvedLinks)
			{
				e.toBytes(buf);
			}
			endField(buf, pos);
		}
		if(this.inputs != null)
		{
			fieldCount++;
			int pos = beginField(buf, -1102665831);
			BufferCodec.writeCount(this.inputs.length, buf);
			for(ElementLink e : this.inputs)
			{
				e.toBytes(buf);
			}
			endField(buf, pos);
		}

		writeFieldCount(buf, fieldCount, countPos, off);
		return off + 1;
	}
}
