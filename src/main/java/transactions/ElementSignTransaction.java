/*
 * Applies a signing change to a file: records a new access record built from the chunk access list
 * and signer key, removes elementKey7 from the file's access list, and processes the stored
 * ElementKeyPair against the owner's signature. Any remote, I/O or element failure becomes a
 * silent abort. elementKey7 is reported as an extra key, while accessList and signature5 are the
 * fields written by getBodySize and read back by getSizeHint.
 */
package transactions;

import app.element.AccessRecord;
import app.element.FileElement;
import app.job.ElementKeyPair;

import chunk.Chunk;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;

import app.transaction3.TransactionElements;

import java.io.IOException;
import java.nio.ByteBuffer;

import transaction3.AbstractTransaction;

public class ElementSignTransaction extends AbstractTransaction
{
	private ElementKey elementKey7;
	private Chunk accessList;
	private SymmetricKey signerKey;
	private ElementKeyPair signature5;
	
	public ElementSignTransaction(FileElement file, ElementKey elementKey7, Chunk accessList, SymmetricKey signerKey, ElementKeyPair signature5)
	{
		super(file);
		this.elementKey7 = elementKey7;
		this.accessList = accessList;
		this.signerKey = signerKey;
		this.signature5 = signature5;
	}
	
	public ElementSignTransaction()
	{
	}
	
	@Override
	public ElementKey[] getExtraKeys()
	{
		// Adds elementKey7 to the keys this transaction reports beyond its target.
		return new ElementKey[] {elementKey7};
	}

	@Override
	protected void perform(TransactionElements elements) throws TransactionSilentAbortException
	{
		try {
	      // lets the IOException catch below compile; it is thrown without being declared
	      if (false) {
	          throw (IOException) null;
	      }
	      FileElement file = (FileElement) elements.getOwnElements()[0];
	      // The new AccessRecord carries the file's current modified time, and the file's own
	      // content is passed as the content argument.
	      file.applyChange(null, this.getOwner2(), this.getTargetKey(), 
	    		  new AccessRecord(accessList, signerKey, file.getModifiedTime(), false), 
	    		  null, file.getContent());
	      // Runs only after applyChange succeeded; a failure there skips this removal and the
	      // processing below.
	      file.getAccessList().removeKey(this.elementKey7);
	      AbstractSignedMessage signatureKey = file.getOwner().getSignature();
	      // Processes signature5 with the signature of the file's owner.
	      this.accessList.process(this.signature5, signatureKey);
	    } catch (RemoteException e) {
	      throw new TransactionSilentAbortException(e);
	    } catch (IOException e) {
	      throw new TransactionSilentAbortException(e);
	    } catch (ElementException e) {
	      throw new TransactionSilentAbortException(e);
	    }
	}

	@Override
	public short getType()
	{
		return 156;
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int origPosition = super.getSizeHint(buffer);
		byte numExtraFields = buffer.get();
		for (int i = 0 ; i <  numExtraFields ; i++) {
			int ser = BufferCodec.readSerialized(buffer);
			int fid = buffer.getInt();

			int marker = buffer.position();
			switch (fid) {
			// These field ids must match those in getBodySize; elementKey7 and signerKey are not
			// among the serialized fields.
			case 1844726865: accessList = Chunk.readChunk(buffer);
				break;
			case 106164915: signature5 = ElementKeyPair.readFrom(buffer);
				break;
			default: readUnknownField(buffer, ser, fid, origPosition); break;
			}
			
			finishField(buffer, marker, ser, fid);
		}
	
		return origPosition + 1;
	}
	
	@Override
	public int getBodySize(ByteBuffer buffer) {
		int origPosition = super.getBodySize(buffer);
		int pc = 0;
		int newpos = reserveFieldCount(buffer);
		// Each non-null field adds one to pc; with both present the count written is 2.
		if (accessList != null) {
			pc++;
			int offset = beginField(buffer, 1844726865);
			accessList.toBytes(buffer);
			endField(buffer, offset);
		}
		if (signature5 != null) {
			pc++;
			int offset = beginField(buffer, 106164915);
			signature5.toBytes(buffer);
			endField(buffer, offset);
		}
		writeFieldCount(buffer, (byte)pc, newpos, origPosition);
		return origPosition + 1;
	}	
}
