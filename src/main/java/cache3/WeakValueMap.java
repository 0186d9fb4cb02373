/*
 * Map whose values are held through weak references. Each put also writes the value into a fixed
 * ring of strong references, so the latest values, up to the capacity, cannot be collected.
 * Whenever the ring wraps, entries whose referent is gone are pruned through retainEntries, with
 * this object serving as the procedure.
 */
package cache3;

import gnu.trove.THashMap;
import gnu.trove.TObjectObjectProcedure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WeakValueMap implements TObjectObjectProcedure
{
	private THashMap entries;
   private int nextSlot;
   private Object[] strongRefs;

	public WeakValueMap( int capacity )
	{
		strongRefs = new Object[capacity];
		entries = new THashMap( capacity );
	}

	public boolean contains( Object key )
	{
		// True even for a key whose value has already been collected, in which case get returns
		// null.
		return entries.contains( key );
	}

	public Object get( Object key )
	{

		WeakReference r = (WeakReference) entries.get( key );
		Object result = (r == null ) ? null : r.get();
		if ( result != null )
			return result;
		else
			return null;

	}

	public void put( Object key, Object value )
	{
		entries.put( key, new WeakReference( value ) );

		// keep the latest values strongly reachable; a full round triggers a cleanup
		strongRefs[nextSlot++] = value;
		// With capacity 4, the fourth put resets the slot to 0 and prunes. A capacity of 0 makes
		// the very first put fail on the empty array.
		if ( nextSlot == strongRefs.length )
		{
			nextSlot = 0;
			cleanup();
		}
	}

	public void remove( Object key )
	{
		entries.remove( key );
	}

	private void cleanup()
	{
		entries.retainEntries( this );
	}

	public boolean isReferenced( Object key, WeakReference value )
	{
		if ( value.get() == null )
			return false;
		else
			return true;
	}

	public ArrayList getLiveValues()
	{
		ArrayList result = new ArrayList( entries.size() );
		Iterator i = entries.values().iterator();
		while ( i.hasNext() )
		{
			WeakReference r = (WeakReference) i.next();
			Object o = r.get();
			if ( o != null )
				result.add( o );
		}
		return result;
	}

	public boolean execute( Object key, Object value )
	{
		return isReferenced( key, (WeakReference) value );
	}
}
