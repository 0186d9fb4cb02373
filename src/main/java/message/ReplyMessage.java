package message;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;
import java.nio.ByteBuffer;

import protocol.codec.Message;

/**
 * Base class for replies that carry a sequence number. Its error callbacks throw: onIOException
 * throws a new ApplicationRuntimeException, and onRemoteException rethrows the same error, which
 * must be unchecked because it is not declared. The partitioning key comes from getResult, which
 * throws unless a subclass overrides it.
 */
public abstract class ReplyMessage extends Message {
    public short sequenceNumber;

    public ReplyMessage() {
    }

    public ReplyMessage(ByteBuffer buffer) {
        super(buffer);
    }

    public short getSequenceNum() {
        return sequenceNumber;
    }

    public void onIOException(IOException error) {
        throw new ApplicationRuntimeException();

    }

    public void onRemoteException(RemoteException error) {
        throw error;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
    }

    public PartitioningKey getResult() {
        // Subclasses that override neither this nor getPartitioningKey get NotPossibleException
        // from both.
        throw new NotPossibleException();
    };

    /**
     * The partitioning key of this request. Requests override either this or getResult; callers ask
     * here and so see both.
     */
    public PartitioningKey getPartitioningKey() {
        return getResult();
    }

    @Override
    public String toString() {
        // Only the class name is printed, not the sequence number.
        return getClass().getName();
    };

}
