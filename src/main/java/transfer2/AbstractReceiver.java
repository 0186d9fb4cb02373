/*
 * Receives one entry as numbered blocks from a peer and verifies it. getWindow must run first,
 * because it creates the ChunkBuffers that onMessage fills. Block 0 carries a certificate that is
 * checked, and the data blocks are stored one slot lower. Each window that becomes ready is
 * drained into a keyed digest. checkIntegrity drains what is left, compares the digest's five-byte
 * key with the content key's partial key, and disposes the digest whether or not they match.
 */
package transfer2;

import app.logging.ErrorReporter;
import app.net.address.Address;
import app.transfer2.ChunkBuffers;
import crypto.CryptoSettings;
import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.IntegrityCheckFailedException;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.security.KeyedDigest;
import com.lanladex.common.security.exception.InvalidCertificateException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.data.dht.DhtListener;
import com.lanladex.data.dht.InvalidDataException;
import com.lanladex.data.misc.certificates.PermissionCertificate;

import java.nio.ByteBuffer;

public abstract class AbstractReceiver implements DhtListener{
    protected final ContentKey key;
    private ChunkBuffers buffer;
    private final Address peer;
    private KeyedDigest digest;
    /**
     * Taken at construction, so the time logged by checkIntegrity includes any wait before the
     * first block arrives.
     */
    private long startTime = MonotonicClock.elapsedMillis();

    protected AbstractReceiver(ContentKey key, Address peer) {
        this.key = key;
        this.peer = peer;
        this.digest = new KeyedDigest(CryptoSettings.DIGEST_TYPE);
    }

    /**
     * Valid only after getWindow, which creates the buffer.
     */
    protected int getEntrySize(){
        return buffer.getTotalLength();
    }

    @Override
    public final void onMessage(Address address, int index, ByteBuffer buffer)
            throws InvalidDataException {
        processBuffer(address, index, buffer);
        // The buffer is checked after every block, so the digest takes data one window at a time,
        // in the order the buffer drains it.
        if (this.buffer.isWindowReady()) {
            updateDigest(this.buffer.drainWindow());
        }
    }

    protected void updateDigest(ByteBuffer[] buffer) {
        for (ByteBuffer b : buffer) {
            if (b != null) {
                // slice gives a view with its own position, so reading it into the digest leaves
                // the original buffer's position untouched and a subclass can still read the same
                // bytes.
                digest.update(b.slice());
            }
        }
    }

    // Block 0 carries a certificate, the following blocks carry the data.
    protected void processBuffer(Address address, int index, ByteBuffer buffer) throws InvalidDataException{
        if (index == 0) {
            // An absolute get peeks at the version byte without moving the position, since both
            // record constructors read that byte themselves.
            byte ver = buffer.get(buffer.position());
            if (ver == CertificateRecord.VERSION) {
                try {
                    // Built only for the checks its constructor runs, and a failed check becomes
                    // an InvalidDataException.
                    new CertificateRecord(buffer, peer);
                } catch (InvalidCertificateException e) {
                    throw new InvalidDataException(e);
                }
            } else {
                CertificateMessage msg = new CertificateMessage(buffer);
                PermissionCertificate cert = msg.getCertificate();
                storeCertificate(cert, peer, key);
            }
        } else {
            // Data block 1 goes to slot 0, and so on, because block 0 is the certificate.
            this.buffer.putBlock(index - 1, buffer);
        }
    }

    protected abstract void storeCertificate(PermissionCertificate c, Address peer, ContentKey key) throws InvalidDataException;

    public int getWindow(int blocks) {
        buffer = new ChunkBuffers(blocks);
        // One more than the buffer's block count, which makes room for the certificate block.
        return buffer.getBlockCount() + 1;
    }

    public void reset() {
        // After this the digest is null.
        digest.dispose();
        digest = null;
    }

    public void accept(Object flag) {
    }

    public void checkIntegrity() throws IntegrityCheckFailedException{
        try{
            while (buffer.isWindowReady()) {
                updateDigest(buffer.drainWindow());
            }
            PartialKey hash = digest.getFiveByteKey();
            if (!hash.equals(this.key.getPartialKey())) {
                throw new IntegrityCheckFailedException(hash, this.key.getPartialKey());
            }
            ErrorReporter.getLogger().info("Received an entry of size " + buffer.getTotalLength() + " in " + (MonotonicClock.elapsedMillis() - startTime) + "ms");
        } finally{
            digest.dispose();
            digest = null;
        }
    }
}
