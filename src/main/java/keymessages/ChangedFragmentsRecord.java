/*
 * Carries two optional fragment indexes, optional machine info and an optional key-index report.
 * Each is encoded as a presence byte followed by its own encoding, in one fixed order that the
 * ByteBuffer constructor and toBytes both follow. As a TransferListener it stores the latest
 * reported transfer as a ChangedFragmentsMessage, which is neither encoded nor decoded. No
 * partitioning key can be obtained from it.
 */
package keymessages;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import app.fragments.FragmentIndex;
import app.quota.TransferListener;
import machine.MachineInfo;
import messages2.KeyIndexMessage;

import java.nio.ByteBuffer;

public class ChangedFragmentsRecord extends BaseMessage implements TransferListener
{

    @Override
    public byte getType()
    {
        // Fixed type code 0, distinct from the codes returned by the sibling message classes (2,
        // 5, 6, 8, 9, 11, 13).
        return (byte)0;
    }
    
    @Override
    public void notifyTransfer(FragmentIndex oldInfo, FragmentIndex newInfo, long bytesTransfered,ElementKey [] keys)
    {
        // Each call replaces the previous value, so only the most recent transfer is held.
        fragmentChange = new ChangedFragmentsMessage(oldInfo, newInfo, bytesTransfered,keys);
    }

    @Override
    public PartitioningKey getPartitioningKey()
    {
        // Always throws, so callers must never ask this message for a partitioning key.
        throw new NotPossibleException();
    }

    public ChangedFragmentsRecord(ByteBuffer bytebuffer)
    {
        // The base part is read first, so this class's fields start where it ends; toBytes writes
        // the base part first to keep the two in step.
        super(bytebuffer);
        assert (bytebuffer != null);
        // Presence byte: zero means the field is absent and left null, and any other value means
        // its encoding follows; toBytes writes 1 for present.
        if(bytebuffer.get() == 0)
            changedFragmentList = null;
        else
            changedFragmentList = FragmentIndex.read(bytebuffer);
        
        if(bytebuffer.get() == 0)
            changedFragmentList2 = null;
        else
            changedFragmentList2 = FragmentIndex.read(bytebuffer);
        
        if(bytebuffer.get() == 0)
            machineCertificate = null;
        else
            machineCertificate = MachineInfo.fromBuffer(bytebuffer);
        // The report is read through the shared serialization manager and cast, so a different
        // object type at this position fails with ClassCastException.
        if(bytebuffer.get() == 0)
            storageReport = null;
        else
            storageReport = (KeyIndexMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(bytebuffer);
    }

    @Override
    public void toBytes(ByteBuffer bytebuffer)
    {
        super.toBytes(bytebuffer);
        assert (bytebuffer != null);
        // Example: both indexes null, machine info and report present gives bytes 0, 0, 1, the
        // machine info encoding, 1, the report encoding.
        if(changedFragmentList == null)
            bytebuffer.put((byte)0);
        else
        {
            bytebuffer.put((byte)1);
            changedFragmentList.toBytes(bytebuffer);
        }
        
        if(changedFragmentList2 == null)
            bytebuffer.put((byte)0);
        else
        {
            bytebuffer.put((byte)1);
            changedFragmentList2.toBytes(bytebuffer);
        }
        
        if(machineCertificate == null)
            bytebuffer.put((byte)0);
        else
        {
            bytebuffer.put((byte)1);
            machineCertificate.toBytes(bytebuffer);
        }
        if(storageReport == null)
            bytebuffer.put((byte)0);
        else
        {
            bytebuffer.put((byte)1);
            storageReport.toBytes(bytebuffer);
        }
    }

    @Override
    public String toString()
    {
        String s = super.toString();
        // Null fields print as the text null, because StringBuilder.append renders a null object
        // that way.
        s = (new StringBuilder(String.valueOf(s))).append("\t\tchangedfragmentlist3: ").append(changedFragmentList).append("\n").toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\tchangedfragmentlist4: ").append(changedFragmentList2).append("\n").toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\tmachinecertificate1: ").append(machineCertificate).append("\n").toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\tstoragereport2: ").append(storageReport).append("\n").toString();
        return s;
    }
    
    private MachineInfo machineCertificate;
    private KeyIndexMessage storageReport;
    private FragmentIndex changedFragmentList;
    private FragmentIndex changedFragmentList2;
    /**
     * Set only by notifyTransfer; toBytes, the ByteBuffer constructor and toString all leave it
     * out.
     */
    private ChangedFragmentsMessage fragmentChange;
    
}
