/*
 * Transaction that copies a record id, a status byte and a country code onto a UserElement. After
 * commit, it samples a SessionMessage built from those values and the transaction key. Its
 * serialized body adds only an entry count to the superclass part.
 */
package app.transaction4;

import app.cache3.CacheContents;
import app.messages.SessionMessage;
import bus.Sampler;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CountryCode;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;

public class StatusUpdateTransaction extends AbstractTransaction{
  private CountryCode countryCode;
  private byte status;
  private long recordId;

  @Override
  protected void perform(TransactionElements elements) {
    // The first own element must be a UserElement or the cast throws. recordId becomes its
    // timestamp, status its flags, and countryCode its storage reference.
    UserElement own = (UserElement)elements.getOwnElements()[0];
    own.setTimestamp(recordId);
    own.setFlags(status);
    own.setStorageRef(countryCode);
  }

  /**
   * Runs the superclass commit before sampling. A null country code is sent as an empty string,
   * and the status byte is sent as decimal text, so 3 becomes "3".
   */
  @Override
  protected synchronized void onCommit(CacheContents contents, IdentityRelationMessage msg){
    super.onCommit(contents, msg);
    Sampler.sample(new SessionMessage(recordId, Byte.toString(status),
        countryCode == null ? "" : countryCode.getCountryCode(), getKey2().toLong()));
  }

  public short getType(){
    return 147;
  }

  /**
   * One count byte, then for each entry a serialized tag, an int length and a block passed to
   * addBlock and readBlock. Returns the superclass size plus one.
   */
  public int getSizeHint(ByteBuffer bb) {
    int bodySize = super.getSizeHint(bb);
    byte entryCnt = bb.get();
    for(int i=0; i < entryCnt; i++){
      int tag = BufferCodec.readSerialized(bb);
      int bodyLen = bb.getInt();
      int startPos = bb.position();
        addBlock(bb, tag, bodyLen, bodySize);
      readBlock(bb, startPos, tag, bodyLen);
    }

    return bodySize+1;
  }

  @Override
    public int getBodySize(ByteBuffer bb) {
    int bodySize = super.getBodySize(bb);

    byte entryCnt = 0;
    // Reserves the count byte and passes a count of zero to writeBlocks, since no entries of its
    // own are written.
    int posFilled = reserveByte(bb);

    writeBlocks(bb, entryCnt, posFilled, bodySize);


    return bodySize + 1/*entryCnt*/;
  }
}
