/*
 * A non-transactional change that sets flag1 on a file only while the file's current access hash
 * equals the hash given at construction, and aborts silently otherwise. dispatch sends the signed
 * request plus that hash through the ServerCommandApi as a conflict request, routing the reply
 * through ForwardingCallback. onCommit then re-analyses the target when its write scope permits
 * WRITE. The expected hash is the one extra field written by getBodySize and read back by
 * getSizeHint.
 */
package transactions;

import app.cache3.CacheContents;
import app.cache3.CacheEntry;
import app.element.Element;
import app.element.FileElement;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.protocol.SignedMessage;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;

import java.io.IOException;
import java.nio.ByteBuffer;

import meta.element.MetaElement;

import services.ServiceLocator;

import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

public class CommentTransaction extends AbstractTransaction
{
  /**
   * Null after the no-argument constructor until getSizeHint reads it; getBodySize omits the field
   * while it is null.
   */
  private HashKey expectedHash;
  
  public CommentTransaction(KeyKey keyKey, HashKey expectedHash)
  {
    super(keyKey.user, keyKey.elem);
    
    this.expectedHash = expectedHash;
  }
  
  @Override
  public boolean isTransactional()
  {
    return false;
  }

  @Override
  protected void perform(TransactionElements elements) throws ElementNeverExistedException, TransactionSilentAbortException
  {
    // Assumes the first own element is a FileElement; another element type would fail the cast.
    FileElement fileElement = (FileElement)elements.getOwnElements()[0];
    HashKey accessHash = fileElement.getMeta(true).getAccess().getHashKey();
    
    if(accessHash.equals(this.expectedHash))
    {
      fileElement.setFlag1(true);      
    }
    else
    {
      // A mismatch leaves flag1 untouched and ends the transaction through the silent-abort path
      // rather than as an execution error.
      throw new TransactionSilentAbortException();
    }
  }

  @Override
  protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] updatedElements)
  {
    return new EWriteAccessType[] {EWriteAccessType.COMMENT};
  }

  @Override
  public void dispatch(ServerCommandApi api, LinkCallback cb) throws ElementUndecryptableException, NoClearanceAnchorElementException, NullKeyElementException, TransactionExecutionException
  {
    final StoredTransaction dataSet = this.getDataSet();
    MetaElement[] updatedElements = dataSet.getUpdatedElements();
    // Only the first stamp and the first updated element are used, matching the single target of
    // this transaction.
    CacheEntry stamp = dataSet.getStamps()[0];
    
    Element target = (Element)updatedElements[0];

    // verifyAccess yields the signed request; its signature is also passed as a separate argument.
    final SignedMessage request = this.verifyAccess(updatedElements, null);

    api.sendConflictRequest(new ForwardingCallback(this, cb), this.expectedHash, target.getSubscriber(), stamp, request, request.getSignature());

  }
  
  @Override
  public void onCommit(CacheContents trace, IdentityRelationMessage req)
  {
    // Base commit handling runs first; the analysis below never stops the commit, since
    // ElementException and IOException are caught and dropped.
    super.onCommit(trace, req);
    
    try
    {
      // lets the ElementException catch below compile; it is thrown without being declared
      if (false) {
          throw (ElementException) null;
      }
      // lets the IOException catch below compile; it is thrown without being declared
      if (false) {
          throw (IOException) null;
      }
      // lets the InterruptedException catch below compile; it is thrown without being declared
      if (false) {
          throw (InterruptedException) null;
      }
      Element target = (Element)trace.getOwnElements()[0];
      // The file is analyzed again only when the target grants WRITE scope.
      if(target.getWriteAccessScope().can(EWriteAccessType.WRITE))
      {
        ServiceLocator.getMetaService().getTransactionHelper().analyzeByKey(target.getGroupKeyPair());
      }
    }
    catch(ElementException ex)
    {
    }
    catch (InterruptedException e)
    {
      // Restores the interrupt flag that catching InterruptedException cleared, so callers can
      // still see it.
      Thread.currentThread().interrupt();
    }
    catch (IOException e)
    {
    }
  }
  
  @Override
  public short getType()
  {
    return 157;
  }

  /**
   * Constructor used for deserialization.
   */
  public CommentTransaction() {
  }
  
  @Override
  public int getSizeHint(ByteBuffer buffer) {
    int origPosition = super.getSizeHint(buffer);
    // A signed byte count of extra fields, written by getBodySize as (byte)pc.
    byte numExtraFields = buffer.get();
    for (int i = 0 ; i <  numExtraFields ; i++) {
      int ser = BufferCodec.readSerialized(buffer);
      int fid = buffer.getInt();

      int marker = buffer.position();
      switch (fid) {
      // The same field id getBodySize writes; if either side changed it, the hash would go through
      // readUnknownField instead.
      case 697508465: expectedHash = HashKey.createFromData(buffer);
        break;
      default: readUnknownField(buffer, ser, fid, origPosition); break;
      }
      
      // finishField gets the position where the field body began, for known and unknown ids alike.
      finishField(buffer, marker, ser, fid);
    }
  
    return origPosition + 1;
  }
  
  @Override
  public int getBodySize(ByteBuffer buffer) {
    int origPosition = super.getBodySize(buffer);
    int pc = 0;
    // The count slot is reserved first because the number of present fields is known only after
    // the null check; writeFieldCount back-fills it, with pc 1 for a non-null hash and 0
    // otherwise.
    int newpos = reserveFieldCount(buffer);
    if (expectedHash != null) {
      pc++;
      int offset = beginField(buffer, 697508465);
      expectedHash.toBytes(buffer);
      endField(buffer, offset);
    }
    writeFieldCount(buffer, (byte)pc, newpos, origPosition);
    return origPosition + 1;
  }
}
