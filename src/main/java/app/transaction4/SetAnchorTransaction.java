/*
 * Removes parentKey from an element's child keys and, when the element can publish, records a
 * CountedFlagMessage as changeInfo. It is non-transactional and lists parentKey as an extra key.
 * dispatch sends through the superclass when the user has WRITE access; otherwise it sends a share
 * request addressed with anchorKey. publishTo posts COMMENT_CHANGED. After a commit, it also
 * enlists an ElementRelationTransaction that removes parentKey from the root group's record map
 * and releases the sharing link. parentKey, anchorKey and changeInfo are each serialized as a
 * tagged block when non-null.
 */
package app.transaction4;

import app.cache3.CacheEntry;
import app.element.Element;
import app.messages2.BaseMessage;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;
import files.CountedFlagMessage;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.nio.ByteBuffer;

public class SetAnchorTransaction
    extends AbstractTransaction {

  @Override
  protected boolean isTransactional() {
    return false;
  }

  private ElementKey parentKey;

  @Override
  public ElementKey[] getExtraKeys() {
    // Always returns a one-slot array, holding null if no parentKey block was read.
    return new ElementKey[] {parentKey};
  }

  private BaseMessage changeInfo;

  protected BaseMessage getCacheHook() {
    return changeInfo;
  }
  @Override
  protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] selected) {
    // An empty array means no write access type is demanded here; dispatch chooses the sending
    // path by the element's WRITE scope instead.
    return new EWriteAccessType[]{};
  }

  protected void perform(TransactionElements transElements) {
    Element element = (Element) transElements.getOwnElements()[0];
    element.removeChildKey(parentKey);
    if (element.canPublish(element.isPublic())) {
      changeInfo = new CountedFlagMessage(element, false);
    }
  }

  public void dispatch(ServerCommandApi api, LinkCallback callback) throws
      ElementUndecryptableException, NoClearanceAnchorElementException,
      NullKeyElementException, TransactionExecutionException {
    final StoredTransaction data = getDataSet();
    final Element element = (Element) data.getUpdatedElements()[0];
    // With WRITE access, the normal dispatch runs and the method returns. Otherwise a share
    // request carries the first stamp, parentKey, changeInfo and the current user's signature, and
    // the result reaches callback through a ForwardingListener.
    if (element.getWriteAccessScope().can(EWriteAccessType.WRITE)) {
      super.dispatch(api, callback);
      return;
    }
    // On the share path, the current user's subscriber must equal anchorKey; this is checked only
    // when assertions are enabled.
    assert(element.getCurrentUser().getSubscriber().equals(anchorKey));
    final CacheEntry stamp = data.getStamps()[0];
    api.sendShareRequest(new ForwardingListener(this, callback),
                         element.getSubscriber(), anchorKey,
                         stamp, parentKey, changeInfo,
                         element.getCurrentUser().getSignature());
  }


  /**
   * Publish event
   *
   * @param selected MetaElement[]
   * @param transElements MetaElement[]
   * @param eventManager EventManager
   */
  protected void publishTo(MetaElement selected[], MetaElement transElements[],
                           EventManager eventManager) {
    Element element = (Element) selected[0];
    eventManager.postEvent(element, null, EEventType.COMMENT_CHANGED);
    // The relation change is enlisted only after a commit. If no user is logged in, the
    // NotLoggedInException is swallowed and the record map keeps its entry.
    if (isCommitted()) {
      try {
        ElementRelationTransaction trans = new ElementRelationTransaction(element.
            getSharing(),
            parentKey, false);
        trans.enlist();
      }
      catch (NotLoggedInException ex) {
      }
    }
  }

  public short getType() {
    return 124;
  }

  private ElementKey anchorKey;

  public int getSizeHint(ByteBuffer buffer) {
    int hdr = super.getSizeHint(buffer);
    byte numBlocks = buffer.get();
    for (int i = 0; i < numBlocks; ++i) {
      int w_Length = BufferCodec.readSerialized(buffer);
      int w_Id = buffer.getInt();
      int prevPos = buffer.position();
      switch (w_Id) {
        // Blocks are matched by id, so the order in which getBodySize writes them does not have to
        // follow this switch.
        case 0x3597A780:
          parentKey = ElementKey.createFromData(buffer);
          break;

      case 0x57F394D4:
        anchorKey = ElementKey.createFromData(buffer);
        break;
      case 0xAB535715:
        changeInfo = (BaseMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        break;
      default:
        addBlock(buffer, w_Length, w_Id, hdr);
      } // switch
      readBlock(buffer, prevPos, w_Length, w_Id);
    } // for each block
    return hdr + 1;
  }

  public int getBodySize(ByteBuffer buffer) {
    int hdr = super.getBodySize(buffer);
    int pos = reserveByte(buffer);
    byte numBlocks = 0;

    if (changeInfo != null) {
      int offset = reserveLengthField(buffer, 0xAB535715);
      changeInfo.toBytes(buffer);
      patchLength(buffer, offset);
      ++numBlocks;
    }

    if (anchorKey != null) {
      int offset = reserveLengthField(buffer, 0x57F394D4);
      anchorKey.toBytes(buffer);
      patchLength(buffer, offset);
      ++numBlocks;
    }

    if (parentKey != null) {
      int offset = reserveLengthField(buffer, 0x3597A780);
      parentKey.toBytes(buffer);
      patchLength(buffer, offset);
      ++numBlocks;
    }

    writeBlocks(buffer, numBlocks, pos, hdr);
    return hdr + 1;
  }

}
