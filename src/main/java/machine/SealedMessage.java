package machine;

import cipher.SymmetricKey;

import java.nio.ByteBuffer;

public class SealedMessage {

    private MachineInfo info;
    private SymmetricKey cipher;

    private byte[] payload;

    public SealedMessage(byte[] payload) {
        this.payload = payload;
    }

    /**
     * A message to send: toBytes seals the info with the cipher.
     */
    public SealedMessage(MachineInfo info, SymmetricKey cipher) {
        this.info = info;
        this.cipher = cipher;
    }

    public MachineInfo getInfo() {
        return info;
    }

    /**
     * Writes the encrypted info, not the payload. The plain info must fit in 256 bytes.
     */
    public void toBytes(ByteBuffer buffer) {
        ByteBuffer rawData = ByteBuffer.allocate(256);
        info.toBytes(rawData);
        // The whole 256-byte block, zero-filled after the info, is encrypted, so the raw cipher
        // gets whole blocks and fromBuffer reads back exactly what is written.
        rawData.clear();
        byte[] encryptedInfo = cipher.encryptRaw(rawData).array();
        buffer.put(encryptedInfo);
    }

    public MachineInfo decrypt(SymmetricKey decryptionKey) {
        ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);

        // The MachineInfo constructor verifies the decrypted data against the server key.
        final ByteBuffer decryptedBuffer = decryptionKey.decryptRaw(payloadBuffer);
        return MachineInfo.fromBuffer(decryptedBuffer);
    }

    public static SealedMessage fromBuffer(ByteBuffer buffer) {
        // Always consumes exactly 256 bytes. It throws BufferUnderflowException if fewer remain.
        byte[] messageData = new byte[256];
        buffer.get(messageData);

        return new SealedMessage(messageData);
    }

    @Override
    public String toString() {
        return String.valueOf(info);
    }

}
