/*
 * Carries only an optional start and end signature, each behind a presence byte, and returns
 * PartitioningKey.ZERO from getResult. setListRecord wraps an UploadsMessage in a
 * MachineUploadsRequest held on the instance, which neither toBytes nor toString includes.
 */
package messages5;

import app.protocol.messages3.UploadsMessage;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class SignatureOnlyMessage extends BaseMessage implements handler.ListRecordSetter
{
  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  private MachineUploadsRequest listRecord;

  public byte getType()
  {
    return 54;
  }

  public void setListRecord(UploadsMessage record) {
    this.listRecord = new MachineUploadsRequest(record);
  }

  public PartitioningKey getResult()
  {
    return PartitioningKey.ZERO;
  }

  public SignatureOnlyMessage(ByteBuffer buf)
  {
    super(buf);
    assert (buf != null);

    // Flag 0 leaves the field null, so toBytes writes 0 again and the round trip keeps the same
    // bytes.
    if (buf.get() == 0)
    {
      this.startSignature = null;
    }
    else this.startSignature = AbstractSignedMessage.readMessage(buf);

    // With no payload between them, the end-signature flag byte follows directly after the start
    // signature.
    if (buf.get() == 0)
    {
      this.endSignature = null;
    }
    else this.endSignature = AbstractSignedMessage.readMessage(buf);
  }

  public void toBytes(ByteBuffer buf)
  {
    super.toBytes(buf);
    assert (buf != null);

    if (this.startSignature == null)
    {
      buf.put((byte)0);
    }
    else {
      buf.put((byte)1);
      this.startSignature.toBytes(buf);
    }

    if (this.endSignature == null)
    {
      buf.put((byte)0);
    }
    else {
      buf.put((byte)1);
      this.endSignature.toBytes(buf);
    }
  }

  public String toString()
  {
    String s = super.toString();

    s = s + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";

    s = s + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";

    return s;
  }
}
