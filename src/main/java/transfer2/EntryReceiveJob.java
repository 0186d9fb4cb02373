/*
 * Receives an entry and writes it to a FragmentWriter while it is verified. getWindow prepares a
 * partial put. Each drained window is hashed and then written at a running offset. checkIntegrity
 * either removes the entry on a hash mismatch or finishes the partial put once the written length
 * equals the entry size. Database-closed errors are ignored throughout, and the other database
 * errors become ApplicationRuntimeException.
 */
package transfer2;

import app.fragments.FragmentWriter;
import app.net.address.Address;
import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.IntegrityCheckFailedException;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.data.dht.InvalidDataException;
import com.lanladex.data.misc.certificates.PermissionCertificate;

import java.nio.ByteBuffer;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.InvalidDataDatabaseException;
import solrira.exception.PartialPutException;
import solrira.exception.SerializationDatabaseException;

public class EntryReceiveJob extends AbstractReceiver{
    private Address destination;
    private FragmentWriter store;
    private int offset = 0;

    public EntryReceiveJob(ContentKey key, Address peer, Address destination, FragmentWriter writer) {
        super(key, peer);
        this.destination = destination;
        this.store = writer;
    }

    @Override
    public int getWindow(int blocks) {
        int ret = super.getWindow(blocks);
        try {
            store.preparePartialPut(key, blocks);
        } catch (DatabaseClosedDatabaseException ignored) {
        } catch (SerializationDatabaseException e) {
            throw new ApplicationRuntimeException(e);
        } catch (BasicFileOperationDatabaseException e) {
            throw new ApplicationRuntimeException(e);
        }
        return ret;
    }

    @Override
    protected void updateDigest(ByteBuffer[] buffer) {
        try {
            super.updateDigest(buffer);
            // partialPut returns how many bytes it wrote, which moves the offset for the next
            // window; hashing first still leaves the buffers unread, because the digest reads
            // slices.
            offset += store.partialPut(key, offset, buffer );
        } catch (SerializationDatabaseException e) {
            throw new ApplicationRuntimeException(e);
        } catch (DatabaseClosedDatabaseException ignored) {
        } catch (BasicFileOperationDatabaseException e) {
            throw new ApplicationRuntimeException(e);
        } catch (InvalidDataDatabaseException e) {
            throw new ApplicationRuntimeException(e);
        } catch (PartialPutException e) {
            throw new ApplicationRuntimeException(e);
        }

    }

    @Override
    public void checkIntegrity() throws IntegrityCheckFailedException {
        try {
            try {
                super.checkIntegrity();
            } catch (IntegrityCheckFailedException e) {
                // A mismatched entry is removed from the store before the failure propagates.
                store.remove(key);
                throw e;
            }
            // If fewer bytes were written than the entry holds, the partial put is left
            // unfinished; this happens, for example, when a write was skipped because the database
            // was closed.
            if(offset == getEntrySize()){
                store.finishPartialPut(key);
            }
        } catch (BasicFileOperationDatabaseException e) {
            throw new ApplicationRuntimeException(e);
        } catch (SerializationDatabaseException e) {
            throw new ApplicationRuntimeException(e);
        } catch (DatabaseClosedDatabaseException ignored) {
        } catch (PartialPutException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    @Override
    protected void storeCertificate(PermissionCertificate c, Address peer, ContentKey key) throws InvalidDataException {
        // Delegates the check against the peer, the key and the destination to the certificate,
        // and passes on anything it throws.
        c.verifyReceiver(peer, key, destination);
    }

    public void finish(){
    }
}
