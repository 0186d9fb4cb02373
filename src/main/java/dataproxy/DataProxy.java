package dataproxy;

import com.lanladex.common.data.SimpleAddress;

/**
 * Sends data to a peer through the data proxy.
 */
public interface DataProxy
{
	void sendData(DataReceiver dataReceiver, SimpleAddress targetAddress, byte data[]);
}
