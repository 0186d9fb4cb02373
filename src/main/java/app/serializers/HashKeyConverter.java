/*
 * Converts HashKey values to and from byte arrays for ISerializer, building keys from an array
 * offset.
 */
package app.serializers;

import com.lanladex.common.data.HashKey;

import solrira.serializer.ISerializer;

public class HashKeyConverter implements ISerializer
{
    public HashKey fromBytes(byte[] b, int ofs)
    {
        return new HashKey(b, ofs);
    }

    public byte[] keyBytes(HashKey k)
    {
        return k.getKey();
    }

    public byte[] toBytes(Object obj)
    {
        return keyBytes((HashKey) obj);
    }
}
