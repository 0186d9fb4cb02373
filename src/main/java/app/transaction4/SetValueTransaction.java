/*
 * Updates an element's parent reference with a stored long value, passing getOwner2() and
 * getTargetKey() from the superclass along with it. value is not serialized: both buffer methods
 * pass unknown blocks to addBlock and write a zero block count.
 */
package app.transaction4;

import app.element.Element;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class SetValueTransaction
    extends AbstractTransaction {

    private long value;
    /**
     * value1 is the element the transaction acts on, and value2 is the number later passed to
     * updateParentRef.
     */
    public SetValueTransaction(Element value1, long value2) {
      super(value1);
      value = value2;
    }
  protected void perform(TransactionElements transElements) {
    Element element = (Element) transElements.getOwnElements()[0];
    element.updateParentRef(getOwner2(), getTargetKey(), value);
  }

    public short getType() {
      return 111;
    }

    public SetValueTransaction() {
    }

    public int getSizeHint(ByteBuffer buffer) {
      int hdr = super.getSizeHint(buffer);
      byte numBlocks = buffer.get();
      for (int i = 0; i < numBlocks; ++i) {
        int w_Length = BufferCodec.readSerialized(buffer);
        int w_Id = buffer.getInt();
        int prevPos = buffer.position();
        switch (w_Id) {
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
      writeBlocks(buffer, numBlocks, pos, hdr);
      return hdr + 1;
    }

}
