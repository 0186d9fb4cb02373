/*
 * Holds this client's machine identity (machine id, session key, the private key held in
 * publicKeys, and a symmetric cipher) and stores it as a serial object. getOrCreate looks first in
 * the given FileCache under slot 7, then in the "MachineSecrets" database property. Only when both
 * are empty does it run the private constructor, which does a key exchange with the server, caches
 * the result and samples a ClientInfoMessage. getBodySize writes each non-null field as a named,
 * length-prefixed block, and getSizeHint reads those blocks back into the fields by name.
 */
package machine;

import app.messages.ClientInfoMessage;
import app.settings2.Settings;

import bus.Sampler;

import cipher.SymmetricKey;

import messages2.ServerCallbacks;

import crypto2.PrivateKey;
import crypto2.PublicKey;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.trivial.FileCache;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.common.rmi.signature.KeyAccessor;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;

import java.nio.ByteBuffer;

public class LocalMachine extends SerialObject implements KeyAccessor {

    /**
     * Passed as the wait limit to onMachineKey; being public, static and non-final, any change
     * applies to every later construction.
     */
    public static double timeout = 0.1;

    private PrivateKey publicKeys;
    private PublicKey sessionKey;
    private SymmetricKey cipher;
    private MachineId machineId;

    private LocalMachine(ServerCallbacks serverCall) {
        // A fresh cipher is serialized and encrypted with the server's public key; that encrypted
        // form is what onMachineKey sends.
        this.cipher = SymmetricKey.newDefaultKey();
        ByteBuffer keys = cipher.toBuffer();
        byte[] machineData = PublicKey.getServerKey().encrypt(keys).array();

        // Checked only with assertions enabled; on failure the message carries the length and hex
        // of the encrypted data.
        assert machineData.length <= 256 : machineData.length + ", " + FormatUtils.bytesToHex(machineData);

        try {
            // The session must exist before the call so the server callback can deliver into it.
            // waitFor(0) blocks until onMachineKeyData sets the id, which it does after storing
            // the seed and session key. decodeState then needs this same cipher to decrypt the
            // seed.
            MachineSession session = new MachineSession(this);
            serverCall.onMachineKey(session, machineData, timeout);
            this.machineId = (MachineId) session.waitFor(0);
            this.sessionKey = session.getSessionKey();
            this.publicKeys = session.decodeState(cipher);
        } catch (RemoteException e) {
            // The partly built object is never returned, so getOrCreate neither caches nor samples
            // anything on failure.
            throw new ApplicationRuntimeException(e);
        }
    }

    public MachineId getMachineId() {
        return machineId;
    }

    public PublicKey getSessionKey() {
        return sessionKey;
    }

    public PrivateKey getPublicKeys() {
        return publicKeys;
    }

    public SymmetricKey getCipher() {
        return cipher;
    }

    public ElementKey getKey() {
        return machineId.getMachineElementKey();
    }

    /**
     * Returns NONE for every key.
     */
    public EWriteAccessScope writeAccessScope(ElementKey key) {
        return EWriteAccessScope.NONE;
    }

    public AbstractSignedMessage createSession() {
        return new DeferredSignedMessage(this, publicKeys);
    }

    /**
     * A hit from the database property is put into the cache, so later calls skip the database;
     * null from both sources leaves the cache untouched.
     */
    private static LocalMachine getCached(FileCache cache) {
        LocalMachine lm = (LocalMachine) cache.get(7);
        if (lm == null) {
            lm = loadProperty();
            if (lm != null)
                cache.put(7, lm);
        }
        return lm;
    }

    private static LocalMachine loadProperty() {
        return ((LocalMachine) ((Settings.getDatabase().getProperty("MachineSecrets"))));
    }

    /**
     * Synchronized on the class, so concurrent callers of this method do not both run the key
     * exchange.
     */
    public static synchronized LocalMachine getOrCreate(FileCache cache, ServerCallbacks serverCall) {
        LocalMachine lm = getCached(cache);
        if (lm == null) {
            lm = new LocalMachine(serverCall);
            cache.put(7, lm);
            // Runs only when a new identity was just created, not when one was loaded.
            Sampler.sample(new ClientInfoMessage(lm.getMachineId().getId()));
        }
        return lm;
    }

    @Override
    public short getType() {
        return 4110;
    }

    /**
     * Leaves every field null until getSizeHint fills them.
     */
    public LocalMachine() {
        // Serialization constructor;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int blocks = super.getSizeHint(buffer);
        // Block layout per entry: serialized type, int name, then the body. Known names set a
        // field; unknown ones go to addBlock. readBlock always runs with the body's start offset.
        byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            int blockType = BufferCodec.readSerialized(buffer);
            int blockName = buffer.getInt();
            int offset = buffer.position();
            switch (blockName) {
            case 3355: // machine id
                this.machineId = MachineId.createFromData(buffer);
                break;
            case -1876070948: // public keys
                this.publicKeys = PrivateKey.fromBuffer(buffer);
                break;
            case 1446899510: // session key
                this.sessionKey = PublicKey.fromBuffer(buffer);
                break;
            case -739567217: // cipher
                this.cipher = SymmetricKey.readKey(buffer);
                break;
            default:
                addBlock(buffer, blockType, blockName, blocks);
            }
            readBlock(buffer, offset, blockType, blockName);
        }
        // The count returned is the superclass count plus one for this class's level.
        blocks++;
        return blocks;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int blocks = super.getBodySize(buffer);

        byte blockCount = 0;
        // The count byte is reserved first and filled by writeBlocks once the number of blocks is
        // known. For example, with only machineId and cipher set, the count is 2 and two blocks
        // follow.
        int blockPosition = reserveByte(buffer);
        int startIdx;
        if (machineId != null) {
            blockCount++;
            // The length field is reserved before the body and patched after it, so the body size
            // needs no prior computation.
            startIdx = reserveLengthField(buffer, 3355);
            machineId.toBytes(buffer);
            patchLength(buffer, startIdx);
        }
        if (publicKeys != null) {
            blockCount++;
            startIdx = reserveLengthField(buffer, -1876070948);
            publicKeys.toBytes(buffer);
            patchLength(buffer, startIdx);
        }
        if (sessionKey != null) {
            blockCount++;
            startIdx = reserveLengthField(buffer, 1446899510);
            sessionKey.toBytes(buffer);
            patchLength(buffer, startIdx);
        }
        if (cipher != null) {
            blockCount++;
            startIdx = reserveLengthField(buffer, -739567217);
            cipher.toBytes(buffer);
            patchLength(buffer, startIdx);
        }
        writeBlocks(buffer, blockCount, blockPosition, blocks);
        blocks++;
        return blocks;
    }

}
