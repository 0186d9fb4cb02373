/*
 * Replaces a user element's whole access list with the keys parsed from keyList. The list is
 * cleared first. Each token, split on ';' and space, is then parsed by ElementKey.createFromString
 * and added. keyList is not serialized; the buffer methods pass unknown blocks to addBlock and
 * write a zero block count.
 */
package app.transaction4;

import app.element.UserElement;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.StringTokenizer;

public class SetKeyListTransaction
    extends AbstractTransaction {
  private String keyList;
  @Override
  protected void perform(TransactionElements transElements) {
    final UserElement element = (UserElement) transElements.getOwnElements()[0];
    element.getAccessList().removeAll();
    // Adjacent delimiters yield no empty tokens, so "a;;b" and "a; b" both give two keys. An empty
    // or delimiter-only string leaves the list empty after removeAll.
    final StringTokenizer st = new StringTokenizer(keyList, "; ");
    while (st.hasMoreElements()) {
      String token = st.nextToken();
      ElementKey key = ElementKey.createFromString(token);
      element.getAccessList().addKey(key);
    }
  }

  public SetKeyListTransaction() {
  }

  /**
   * keyList holds the element keys as strings, separated by ';' or spaces.
   */
  public SetKeyListTransaction(MetaElement user, String keyList) {
    super(user);
    this.keyList = keyList;
  }

  public short getType() {
    return 222;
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
        addBlock(buffer,w_Length,w_Id,hdr);
      } // switch
      readBlock(buffer,prevPos,w_Length,w_Id);
    } // for each block
    return hdr+1;
  }

  public int getBodySize(ByteBuffer buffer) {
    int hdr = super.getBodySize(buffer);
    int pos = reserveByte(buffer);
    byte numBlocks = 0;
    writeBlocks(buffer, numBlocks, pos, hdr);
    return hdr + 1;
  }
}
