/*
 * Loads and stores serialized objects under string keys, with a dried-out flag on store.
 */
package cache3;

import com.lanladex.common.compiler.serialization.SerialObject;

public interface CacheStore
{

	public SerialObject load( String key );

	public void store( String key, SerialObject object, boolean driedOut );

}
