/*
 * Renames an element within its parent. The target finders add a missing-element finder for the
 * renamed key, plus a RenameSharedFinder when getKey2 is a user type and the element is a folder.
 * perform rejects a name that a sibling already holds, records the new name in the owner's second
 * access list for folders with password keys, and then sets the name. When the element can
 * publish, perform builds a NamedKeyPath as changeInfo, which getCacheHook returns and which is
 * the only field serialized.
 */
package app.transaction4;

import app.element.Element;
import com.lanladex.common.domain.KeyedRef;
import app.element.FolderElement2;
import app.element.UserElement;
import app.messages2.BaseMessage;
import app.transaction3.TransactionElements;
import files.NamedKeyPath;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class RenameTransaction2 extends AbstractTransaction {

  private FileName newName;
  private BaseMessage changeInfo;

  protected void addTargetFinders(ArrayList targetFinders) {
    super.addTargetFinders(targetFinders);
    targetFinders.add(new MissingElementTargetFinder(elementKey9, false,
        ElementTypeGroups.targetTypes));
    if (getKey2().isUserType() && elementKey9.isOfTypes(ElementTypeGroups.folderTypes)) {
      targetFinders.add(new RenameSharedFinder(this));
    }
  }

  /**
   * elementKey9 is set only here and is not written to the buffer.
   */
  public RenameTransaction2(ElementKey ownerKey, ElementKey elementKey,
                            FileName newName) {
    super(ownerKey, elementKey);
    this.newName = newName;
    elementKey9 = elementKey;
  }

  protected BaseMessage getCacheHook() {
    return changeInfo;
  }

  protected void perform(TransactionElements transElements) throws
      TransactionExecutionException{
    Element element = (Element) transElements.getOwnElements()[0];
    // The element's own entry is removed before the check, so keeping the current name is not
    // reported as a clash. Both steps rely on equals, and contains calls newName.equals on each
    // remaining entry.
    ArrayList siblings = element.getParent().listChildInfo();
    siblings.remove(new KeyedRef(element.getName(), element.getKey()));
    if (siblings.contains(newName)) {
      // A clash throws before anything is changed, so the element keeps its old name.
      throw new TransactionExecutionException(
          "Renaming failed: there is already a file named '" + newName + "'.");
    }
    if (element instanceof FolderElement2) {
      FolderElement2 folder = (FolderElement2) element;
      if (folder.getContentInfo().hasPasswordKeys()) {
        // The owner is looked up among the transaction elements by the element's subscriber key,
        // and the cast requires it to be a UserElement.
        UserElement owner = (UserElement) transElements.findElement(new KeyKey(
            element.getSubscriber()));
        owner.getAccessList2().add(element.getKey(), newName);
      }
    }
    element.setName(newName);
    // Without publish rights, changeInfo stays null and no change block is written.
    if (element.canPublish(element.isPublic())) {
      changeInfo = NamedKeyPath.create(newName, element);
    }
  }

  public short getType() {
    return 107;
  }

  /**
   * Waits until the submitted rename is applied; a failed rename throws its failure.
   */
  public void execute() throws TransactionExecutionException, InterruptedException {
    awaitCompletion();
  }

  public RenameTransaction2() {
  }

  public int getSizeHint(ByteBuffer buffer) {
    int hdr = super.getSizeHint(buffer);
    byte numBlocks = buffer.get();
    for (int i = 0; i < numBlocks; ++i) {
      int w_Length = BufferCodec.readSerialized(buffer);
      int w_Id = buffer.getInt();
      int prevPos = buffer.position();
      switch (w_Id) {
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

      writeBlocks(buffer, numBlocks, pos, hdr);
      return hdr + 1;
    }

    private ElementKey elementKey9;
}
