package machine;

import cipher.SymmetricKey;

import client.ResponseFuture;

import crypto2.PrivateKey;
import crypto2.PublicKey;

import messages2.MachineKeyListener;

import com.lanladex.common.data.MachineId;

import java.nio.ByteBuffer;

/**
 * A future completed by onMachineKeyData, with the machine id as its result.
 */
class MachineSession extends ResponseFuture implements MachineKeyListener {

    private PublicKey sessionKey;
    private byte[] seed;
    final LocalMachine owner;

    MachineSession(LocalMachine owner) {
        this.owner = owner;
    }

    /**
     * @param seed
     *            encrypted private key data
     * @param sessionKey
     *            session key
     * @param machineId
     *            machine Id, set as the result
     */
    public void onMachineKeyData(byte[] seed, PublicKey sessionKey, MachineId machineId) {
        // Seed and key are stored before the result is set, so anyone who reads them after the
        // result is available sees both.
        this.seed = seed;
        this.sessionKey = sessionKey;
        super.setResult(machineId);
    }

    public PublicKey getSessionKey() {
        return sessionKey;
    }

    /**
     * decrypts the seed into the private key
     * 
     * @param cipher
     *            cipher to decrypt the seed with
     * @return private key
     */
    public PrivateKey decodeState(SymmetricKey cipher) {
        // Only valid after onMachineKeyData. Before that, seed is null.
        ByteBuffer buffer = cipher.decrypt(ByteBuffer.wrap(seed));
        return PrivateKey.fromBuffer(buffer);
    }

}
