/*
 * Transaction that records a file path for a machine element. The constructor checks that a given
 * path exists and keeps its absolute form. perform passes that path, together with the current
 * machine from Settings, to the Machine's updateLocation. The buffer methods frame the body with
 * the block helpers of AbstractTransaction.
 */
package app.transaction4;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import preferences.Settings;
import app.element.Machine;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileTransaction extends AbstractTransaction{

  /**
   * Absolute path, or null when the constructor got no File; a null value is passed on to
   * updateLocation as is.
   */
  private String filePath;

  /**
   * Throws FeedbackException only for a non-null path that does not exist; the element-type assert
   * runs only with assertions enabled.
   */
  public FileTransaction(KeyKey keyKey, File path) throws FeedbackException {
    super(keyKey.user, keyKey.elem);
    assert(keyKey.elem.getElementType() == 26);
    if(path != null){
      if(!path.exists()) throw new FeedbackException(path.getAbsolutePath()+" not found");
    }
    this.filePath = path == null ? null : path.getAbsolutePath();
  }
  
  @Override
  protected void perform(TransactionElements elements) throws TransactionExecutionException {
    // Only the first own element is used, and it must be a Machine or the cast throws.
    Machine pathNode = (Machine)elements.getOwnElements()[0];
    try {
      // lets the IOException catch below compile; it is thrown without being declared
      if (false) {
          throw (IOException) null;
      }
      pathNode.updateLocation(Settings.getInstance().getMachine(), filePath);
    } catch (IOException e) {
      throw new TransactionExecutionException(e);
    }
  }

  public short getType() {  return 221;  }

  /**
   * Leaves filePath null.
   */
  public FileTransaction() { }

  /**
   * Reads the count byte that getBodySize reserves, then for each entry a serialized tag and an
   * int length, handing every block to addBlock and readBlock. Returns the superclass size plus
   * one for the count byte.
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
    // Reserves the count byte and hands its position to writeBlocks along with a count of zero,
    // since this class writes no entries of its own.
    int posFilled = reserveByte(bb);

    writeBlocks(bb, entryCnt, posFilled, bodySize);


    return bodySize + 1/*entryCnt*/;
  }
}
