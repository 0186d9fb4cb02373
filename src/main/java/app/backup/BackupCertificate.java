package app.backup;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
 * Ties a backup folder to the machine that backs it up: the machine's id and the folder's key
 * material, as stored in the folder element.
 */
public class BackupCertificate {

	private final int machineId;

	private final byte[] keyMaterial;

	public BackupCertificate(int machineId, byte[] keyMaterial) {
		this.machineId = machineId;
		this.keyMaterial = keyMaterial == null ? new byte[0] : keyMaterial.clone();
	}

	public int getMachineId() {
		return machineId;
	}

	public byte[] getKeyMaterial() {
		return keyMaterial.clone();
	}

	public static BackupCertificate fromBuffer(ByteBuffer buffer) {
		int machineId = buffer.getInt();
		byte[] material = new byte[BufferCodec.readCompactInt(buffer)];
		buffer.get(material);
		return new BackupCertificate(machineId, material);
	}

	public void toBytes(ByteBuffer buffer) {
		buffer.putInt(machineId);
		BufferCodec.putVarInt(keyMaterial.length, buffer);
		buffer.put(keyMaterial);
	}
}
