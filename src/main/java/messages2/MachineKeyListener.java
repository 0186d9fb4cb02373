package messages2;

import client.ErrorListener;
import com.lanladex.common.data.MachineId;
import crypto2.PublicKey;

/**
 * Receives the public key and machine id for the given uuid.
 */
public interface MachineKeyListener extends ErrorListener {
	void onMachineKeyData(byte[] uuid, PublicKey key, MachineId id);
}
