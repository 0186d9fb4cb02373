/*
 * Transaction that sets labels on an element and, when the element may publish, builds a
 * NodeListMessage that getCacheHook exposes. The payload travels in the serialized body as a
 * tagged block, so an instance decoded from a buffer returns it as well.
 */
package app.transaction4;

import app.messages2.BaseMessage;
import com.lanladex.common.domain.LabelValue;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import files.NodeListMessage;
import app.element.Element;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class ObjectTransaction extends AbstractTransaction{
  
  /**
   * Labels applied by perform; only the two-argument constructor sets them.
   */
  private LabelValue[] keys;
  /**
   * Null until perform runs on a publishable element or getSizeHint reads the payload block.
   */
  private BaseMessage payload;

  public ObjectTransaction(){
  }

  public ObjectTransaction(Element element, LabelValue[] keys){
    super(element);
    this.keys = keys;
  }

  @Override
  public BaseMessage getCacheHook(){
    return payload;
  }

  @Override
  protected void perform(TransactionElements elements) {
    Element own = (Element)elements.getOwnElements()[0];

    own.setLabels(keys);

    // canPublish receives the element's own public flag. If it refuses, payload keeps its previous
    // value, which is null for a new instance.
    if(own.canPublish(own.isPublic())){
      payload = new NodeListMessage(own, keys);
    }
  }
  
  public short getType(){
    return 109;
  }

  /**
   * For each entry, reads a serialized value and an int tag. The tag that getBodySize writes for
   * the payload is decoded through the serialization manager, and any other tag goes to addBlock.
   * readBlock runs for every entry.
   */
  public int getSizeHint(ByteBuffer bb) {
    int bodySize = super.getSizeHint(bb);
    byte entryCnt = bb.get();
    for(int i=0; i < entryCnt; i++){
      int bodyLen = BufferCodec.readSerialized(bb);
      int tag = bb.getInt();
      int startPos = bb.position();
      switch(tag){
        case -1420601579:
          payload = (BaseMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(bb);
          break;

        default:
          addBlock(bb, bodyLen, tag, bodySize);
      }
      readBlock(bb, startPos, bodyLen, tag);
    }

    return bodySize+1;
  }

  @Override
    public int getBodySize(ByteBuffer bb) {
    int bodySize = super.getBodySize(bb);

    byte entryCnt = 0;
    int posFilled = reserveByte(bb);

    // Only a non-null payload becomes an entry. The count rises to 1, a length field is reserved
    // under the payload tag, the payload writes itself, and patchLength fills the length in
    // afterward.
    if(payload != null){
      entryCnt++;
      int posLen = reserveLengthField(bb, -1420601579);
      payload.toBytes(bb);
      patchLength(bb, posLen);
    }
    writeBlocks(bb, entryCnt, posFilled, bodySize);

    return bodySize + 1/*entryCnt*/;
  }

}
