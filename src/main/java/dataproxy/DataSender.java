/*
 * Error listener that is handed data bytes and their destination address.
 */
package dataproxy;

import client.ErrorListener;

import com.lanladex.common.data.SimpleAddress;

public interface DataSender extends ErrorListener{
	
	
	public void receiveData(SimpleAddress destinationAddress, byte data[]);	
}
