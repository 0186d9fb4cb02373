/*
 * Attaches a new Comment to an element. perform builds the comment from the stored text, adds its
 * key to the element's children, places it among the transaction elements and notifies targets.
 * When the element can publish, perform also builds a CountedFlagMessage as changeInfo. The
 * KeyCollector registered as a target finder gathers comment authors' keys, which collectTargets
 * adds to the usual targets. dispatch sends a signed stamp update. publishTo posts COMMENT_CHANGED
 * and, after a commit, enlists an ElementRelationTransaction that adds a key to the record map.
 */
package app.transaction4;

import app.cache3.CacheEntry;
import app.element.Element;
import app.element2.Comment;
import app.messages2.BaseMessage;
import app.protocol.SignedMessage;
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
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class SetCommentTransaction
    extends AbstractTransaction {
  @Override
  protected void addTargetFinders(ArrayList targetFinders) {
    super.addTargetFinders(targetFinders);
    targetFinders.add(keyCollector);
  }

  @Override
  protected boolean isTransactional() {
    return false;
  }

  @SuppressWarnings("unchecked")
  private String comment;

  private BaseMessage changeInfo;
  private KeyCollector keyCollector;

  @Override
  protected void perform(TransactionElements transElements) {
    Element element = (Element) transElements.getOwnElements()[0];
    Comment comm = new Comment(element, comment);
    element.addChildKey(comm.getKey());
    transElements.addElement(comm);
    notifyTargets(element, transElements);
    try {
      // lets the ElementException catch below compile; it is thrown without being declared
      if (false) {
          throw (ElementException) null;
      }
      if (element.canPublish(element.isPublic())) {
        createChangeInfo(element, comm);
      }
    }
    catch (ElementException ex) {
      // If the publish check throws an ElementException, changeInfo is built anyway, so a failed
      // check still produces the change message.
      createChangeInfo(element, comm);
    }
  }

  protected Collection collectTargets(MetaElement selected[]) {
    final Collection targets = super.collectTargets(selected);
    // The author keys that keyCollector gathered during resolution are added to the collection
    // returned by the superclass, so comment authors become targets too.
    targets.addAll(keyCollector.getCollectedKeys());
    return targets;
  }

  private void createChangeInfo(Element element, Comment comment) {
    changeInfo = new CountedFlagMessage(element, true);
  }

  @Override
  protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] selected) {
    // Commenting needs only the COMMENT write access type, not full write access.
    return new EWriteAccessType[] {EWriteAccessType.COMMENT};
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
    // The key of the first transaction element goes into the record map only after a commit. A
    // NotLoggedInException skips that step silently.
    if (isCommitted()) {
      try {
        ElementRelationTransaction trans = new ElementRelationTransaction(element.
            getSharing(),
            transElements[0].getKey(), true);
        trans.enlist();
      }
      catch (NotLoggedInException ex) {
      }
    }
  }

  @Override
  public void dispatch(ServerCommandApi api, LinkCallback callback) throws
      ElementUndecryptableException,
      NoClearanceAnchorElementException, NullKeyElementException,
      TransactionExecutionException {
    // Only the first stamp, the first updated element and the first created element are used; the
    // created element is cast to Comment. verifyAccess supplies the signed element whose signature
    // travels with the update.
    StoredTransaction data = getDataSet();
    MetaElement[] affected = data.getUpdatedElements();
    CacheEntry stamp = data.getStamps()[0];
    Element element = (Element) affected[0];
    Comment comment = (Comment) getDataSet()
        .getCreatedElements()[0];
    SignedMessage signedElement = verifyAccess(affected, null);
    api.sendStampUpdate(new ResultCallback(this, callback),
                        element.getSubscriber(), stamp, comment,
                        changeInfo, getNotificationData(), signedElement,
                        signedElement.getSignature());
  }


  public SetCommentTransaction() {
  }

  public short getType() {
    return 103;
  }

  public int getSizeHint(ByteBuffer buffer) {
    int hdr = super.getSizeHint(buffer);
    byte numBlocks = buffer.get();
    for (int i = 0; i < numBlocks; ++i) {
      int w_Length = BufferCodec.readSerialized(buffer);
      int w_Id = buffer.getInt();
      int prevPos = buffer.position();
      switch (w_Id) {
        case 0xCB7E7191:
          elementKey8 = ElementKey.createFromData(buffer);
          break;

          case 0xD9771048:
          keyCollector = (KeyCollector) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
          break;

          case 0xAB535715:
          changeInfo = (BaseMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
          break;

          case 0xA9A5B750:
          // The comment text is stored as UTF-16 and stays null when no such block was written.
          comment = BufferCodec.readUtf16String(buffer);
          break;

      default:
        addBlock(buffer,w_Length,w_Id,hdr);
      } // switch
      readBlock(buffer, prevPos, w_Length, w_Id);
    } // for each block
    return hdr+1;
  }

  private ElementKey elementKey8;

  public int getBodySize(ByteBuffer buffer) {
    int hdr = super.getBodySize(buffer);
    int pos = reserveByte(buffer);
    byte numBlocks = 0;
    // Each non-null field becomes one block. A field left null is not written and stays null after
    // reading.
    if (changeInfo != null) {
      int offset = reserveLengthField(buffer, 0xAB535715);
      changeInfo.toBytes(buffer);
      patchLength(buffer, offset);
      ++numBlocks;
    }
    if (keyCollector != null) {
      int offset = reserveLengthField(buffer, 0xD9771048);
      keyCollector.toBytes(buffer);
      patchLength(buffer, offset);
      ++numBlocks;
    }
    if (comment != null) {
      int offset = reserveLengthField(buffer, 0xA9A5B750);
      BufferCodec.writeUtf16String(comment, buffer);
      patchLength(buffer, offset);
      ++numBlocks;
    }
    if (elementKey8 != null) {
      int offset = reserveLengthField(buffer, 0xCB7E7191);
      elementKey8.toBytes(buffer);
      patchLength(buffer, offset);
      ++numBlocks;
    }
    writeBlocks(buffer, numBlocks, pos, hdr);
    return hdr + 1;
  }


 }
