/*
 * Decodes one serialized transaction record and keeps the exact bytes it consumed, so toBytes can
 * write them back unchanged. An instance built from a StoredTransaction has no parsed fields and
 * delegates its key and serialization to that transaction. The record is a version byte, then a
 * short type for versions 3 and 4, then the context key. Next come the created elements, each as
 * key, int length and bytes, then the deleted keys. Last are the stamped elements, each preceded
 * by a CacheEntry in version 4 or an ElementStampTupel in older versions.
 */
package app.transaction3;

import app.cache3.CacheEntry;
import app.logging.ErrorReporter;

import com.lanladex.common.data.MiniKeyed;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.nio.ByteBuffer;

public class TransactionData implements MiniKeyed
{
  private StoredTransaction source;
  private ElementKey[] dataKeys;
  private ElementKey[] keys;
  private byte[][] dataBytes;
  private byte[][] stampBytes;
  private CacheEntry[] stamps;
  private ElementStampTupel[] stampTuples;
  private ElementKey key;
  private short type;
  private byte[] rawBytes;
  public TransactionData()
  {
  }
  public TransactionData(StoredTransaction transaction)
  {
    this.source = transaction;
  }
  @Override
  public short getMiniKey()
  {
    return getKey().getMiniKey();
  }
  public ElementKey getKey()
  {
    // key is null only when the instance wraps a StoredTransaction.
    return key == null? source.getKey() : key;
  }
  public ElementKey[] getDataKeys()
  {
    return dataKeys;
  }
  public byte[][] getDataBytes()
  {
    return dataBytes;
  }
  public ElementKey[] getKeys()
  {
    return keys;
  }
  public byte[][] getStampBytes()
  {
    return stampBytes;
  }
  public CacheEntry[] getStamps()
  {
    // Null for records older than version 4 and for wrapped StoredTransactions, whose stamps are
    // never copied here.
    if (stamps == null) 
    {
      TransactionExecutionException exception = new TransactionExecutionException("old version");
      ErrorReporter.reportError(exception);
      throw sneakyThrow(exception);
    }
    return stamps;
  }
  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is erased, so the checked exception leaves getStamps without being declared.
    throw (T) thrown;
  }
  public static TransactionData fromBuffer(ByteBuffer buffer)
  {
    // Remembers the start so the consumed bytes can be copied after parsing. Starting at 10 and
    // ending at 110, rawBytes gets 100 bytes and the buffer ends at 110 again.
    int pos = buffer.position();
    TransactionData data = new TransactionData();
    data.readFrom(buffer);
    int endpos = buffer.position();
    data.rawBytes = new byte[endpos - pos];
    buffer.position(pos);
    buffer.get(data.rawBytes);
    assert buffer.position() == endpos;
    return data;
  }
  private void readFrom(ByteBuffer buffer)
  {
    boolean hasStamps;
    byte vers = buffer.get();
    hasStamps = (vers==4);
    if (hasStamps || vers==3)
      type = buffer.getShort();
    else
      assert(vers==2);
    key = ElementKey.createFromData(buffer);
    int cnt = BufferCodec.readCompactInt(buffer);
    dataKeys = new ElementKey[cnt];
    dataBytes = new byte[cnt][];
    for (int i=0; i < cnt ; i++)
    {
      dataKeys[i] = ElementKey.createFromData(buffer);
      dataBytes[i] = new byte[buffer.getInt()];
      buffer.get(dataBytes[i]);
    }
    keys = new ElementKey[BufferCodec.readCompactInt(buffer)];
    for (int i=0; i < keys.length; i++)
      keys[i]=ElementKey.createFromData(buffer);
    cnt = BufferCodec.readCompactInt(buffer);
    if (hasStamps)
      stamps=new CacheEntry[cnt];
    else
      stampTuples = new ElementStampTupel[cnt];
    stampBytes = new byte[cnt][];
    for (int i=0; i < cnt; i++)
    {
      if (hasStamps)
        stamps[i] = CacheEntry.fromBuffer(buffer);
      else
        stampTuples[i]=ElementStampTupel.createFromData(buffer);
      int tsize= buffer.getInt();
      stampBytes[i] = new byte[tsize];
      buffer.get(stampBytes[i]);
    }
  }
  public void toBytes(ByteBuffer buffer)
  {
    // A null rawBytes marks an instance built from a StoredTransaction.
    if (rawBytes == null)
      source.toBytes(buffer);
    else
      buffer.put(rawBytes);

  }
}
