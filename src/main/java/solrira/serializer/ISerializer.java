package solrira.serializer;

import solrira.exception.SerializationDatabaseException;

/**
 * A serializer is used to serialize keys and values
 */
public interface ISerializer<K> {
    /**
     * Returns the serialized byte representation of the submitted Object
     *
     * @param value the value to serialize
     * @return the serialized byte representation of value
     * @throws SerializationDatabaseException
     *          if the value cannot be serialized
     */
    byte[] toBytes(K value) throws SerializationDatabaseException;

    /**
     * Returns the Object represented by the byte array data from the starting offset
     *
     * @param serializedData the serialized data that should be deserialized
     * @param offset         the offset in the serializedData array where to start deserialization
     * @return the deserialized value
     * @throws SerializationDatabaseException
     *          if the value cannot be deserialized
     */
    K fromBytes(byte[] serializedData, int offset) throws SerializationDatabaseException;
}
