/*
 * Callback that receives a machine identifier.
 */
package messages2;

import client.ErrorListener;
import com.lanladex.common.data.MachineId;

public interface MachineIdListener extends ErrorListener {
	void onMachineId(MachineId id);
}
