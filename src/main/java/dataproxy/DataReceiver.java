/*
 * Error listener that also receives data bytes with their destination address.
 */
package dataproxy;

import client.ErrorListener;

import com.lanladex.common.data.SimpleAddress;

public interface DataReceiver extends ErrorListener{
		
	public void receiveData2(SimpleAddress destinationAddress, byte data[]);
}
