package com.lanladex.common.data;

/**
 * Implemented by keys whose minikey is used to store them into
 * partitioned tables
 *
 */
public interface MiniKeyed {

    /**
     * Short value that PartitioningKey(MiniKeyed) uses as its partition key.
     */
    public short getMiniKey();
}
