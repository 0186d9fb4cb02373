/*
 * Declares read access to a cache's element sets (shared, added, own) and to the keys marked
 * deleted.
 */
package app.cache3;

import com.lanladex.common.domain.ElementKey;

import meta.element.MetaElement;

public interface CacheContents {
	public MetaElement[] getSharedElements(); 
	public MetaElement[] getAddedElements();
	public MetaElement[] getOwnElements(); 
	public ElementKey[] getDeletedKeys();
}
