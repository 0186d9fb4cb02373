/*
 * Sets an element's description. When the element can publish, it also records a FolderDescription
 * as the cache hook message. Only that message is serialized, as one id-tagged block.
 */
package app.transaction4;

import app.element.Element;
import app.messages2.BaseMessage;
import app.transaction3.TransactionElements;
import files.FolderDescription;
import transaction3.AbstractTransaction;

import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class SetDescriptionTransaction
    extends AbstractTransaction {

  private String description;
  private FolderDescription descriptionInfo;

  /**
   * Returns null until perform runs on an element that can publish, or until a description block
   * is read.
   */
  public BaseMessage getCacheHook() {
    return descriptionInfo;
  }

  protected void perform(TransactionElements transElements) {
    Element element = (Element) transElements.getOwnElements()[0];
    element.setDescription(description);
    if (element.canPublish(element.isPublic())) {
      descriptionInfo = new FolderDescription(element, description);
    }
  }
  public SetDescriptionTransaction() {
  }


  public short getType() {
    return 108;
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
        // The object read under this id must be a FolderDescription; any other BaseMessage fails
        // this cast.
        descriptionInfo = (FolderDescription) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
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

    if (descriptionInfo != null) {
      int offset = reserveLengthField(buffer, 0xAB535715);
      descriptionInfo.toBytes(buffer);
      patchLength(buffer, offset);
      ++numBlocks;
    }
    writeBlocks(buffer, numBlocks, pos, hdr);
    return hdr + 1;
  }

}
