/*
 * Adds one short partition key per address to a ServerInfo and routes a fragment key to an address
 * by binary search over those keys. The keys are appended after the base encoding without a count,
 * and reading derives their count from the address count.
 */
package com.lanladex.common.addresses;

import com.lanladex.common.exception.NotConnectedToNetworkException;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class PartitionedServerInfo extends ServerInfo {
    private short[] partitionKeys;

    public PartitionedServerInfo(EServerType serverType, boolean external, String[] addresses, short[] keys) {
        // Layout byte 2 or 4 marks the partitioned format that ServerInfo.fromBytes sends to this
        // class.
        super(serverType, (external) ? (byte) 4 : (byte) 2, addresses);
        this.partitionKeys = keys;
        assert addresses.length == keys.length;
    }

    /**
     * No key count is stored; reading takes one short per address already read, so the keys must
     * follow the addresses directly.
     */
    public PartitionedServerInfo(ByteBuffer b) {
        super(b);
        partitionKeys = new short[getAddresses().length];
        for (int i = 0; i < partitionKeys.length; i++) {
            partitionKeys[i] = b.getShort();
        }
    }

    public boolean hasAddresses(){
        return getAddressCount() > 0;
    }

    /**
     * Keys must be sorted ascending for Arrays.binarySearch. A missing key gives its insertion
     * point, the index of the first larger key: with keys {100, 200}, 150 yields -2 and then 1,
     * and 250 yields 2.
     */
    public int findPartitionIndex(short fragKey) throws NotConnectedToNetworkException{
        if (partitionKeys.length == 0){
            throw new NotConnectedToNetworkException();
        }
        int i = Arrays.binarySearch(partitionKeys, fragKey);
        if (i < 0) {
            i = -(i + 1);
        }
        return i;
    }
    
    public IpAddress getAddressFor(short fragKey) throws NotConnectedToNetworkException{
        // The modulo sends keys above the last partition key back to the first address; with two
        // keys, index 2 becomes 0.
        return getAddresses()[findPartitionIndex(fragKey) % partitionKeys.length];
    }

    @Override
    public String toString() {
        String s = super.toString() + "\n";
        for (int i = 0; i < partitionKeys.length; i++) {
            s += getAddresses()[i] + ": " + partitionKeys[i] + ", ";
        }
        return s;
    }

    @Override
    public void toBytes(ByteBuffer b) {
        super.toBytes(b);
        //no size as the shorts are appended
        for (short partitionKey : partitionKeys) {
            b.putShort(partitionKey);
        }
    }
}
