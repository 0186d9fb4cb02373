package app.transaction3;

import app.cache3.CacheEntry;
import services.ServiceLocator;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.database.approved.ElementCache;
import com.lanladex.domain.meta.storage.database.stamp.StampStore;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import element.cache.TransactionalElementCache;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import gnu.trove.THashSet;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Either read from a buffer, with source set and the other fields filled only by execute, or built
 * in memory from finished elements.
 */
public class StoredTransaction
{
	private short type;
	private ElementKey key;
	private MetaElement[] createdElements;
	private MetaElement[] updatedElements;
	private CacheEntry[] stamps;
	private ElementKey[] deletedKeys;
	private TransactionData source;
	// Number of leading updated elements that are the transaction's own; the rest are shared.
	private int ownCount = -1;
	public StoredTransaction(ByteBuffer buffer)
	{
		this.source = TransactionData.fromBuffer(buffer);
	}
	/**
	 * create an in memory snapshot of the state of the the transaction
	 * @param type transaction type
	 * @param key transaction context key
	 * @param createdElements elements added in this transaction
	 * @param updatedElements elements changed in this transaction
	 * @param stamps stamps of all target elements touched by this transaction
	 * @param deletedKeys elements that were deleted in this transaction
	 */
	public StoredTransaction(short type, ElementKey key, ArrayList createdElements, MetaElement[] updatedElements, CacheEntry[] stamps, ElementKey[] deletedKeys)
	{
		this.type = type;
		this.key = key;
		// Created elements are ordered so that an element whose link key is another created
		// element comes after that element.
		this.createdElements = orderByDependency(createdElements);
		this.updatedElements = updatedElements;
		this.stamps = stamps;
		this.deletedKeys = deletedKeys;
	}
	
	public CacheEntry[] loadStamps()
	{
		return source.getStamps();
	}
	
	/**
	 * update transaction from its serialized form using a specific transaction store.
	 * @param owner transaction the elements belong to
	 * @param elementStore store the elements are resolved from
	 * @param splitIdx number of own elements among the stamped ones, 0 for all of them
	 * @return the executed element transaction
	 * @throws TransactionExecutionException if the transaction could not be applied
	 */
	public ElementTransaction execute(AbstractTransaction owner, TransactionalElementCache elementStore, int splitIdx) throws TransactionExecutionException
	{
		ElementTransaction transaction = new ElementTransaction(owner, source, elementStore,splitIdx); 
		// The key is taken from the serialized data and has to equal the owner's context key.
		this.key = source.getKey();
		
		assert this.key.equals(owner.getKey2()):this.key+", "+owner.getTargetKey()+", "+owner.getKey2();
		try
		{
			this.stamps = source.getStamps();
			transaction.verifyStamps(source.getStamps());
			transaction.prepare();
			this.createdElements = transaction.getAddedElements();
			// After execution updatedElements holds own and shared elements in stamp order, so
			// toBytes can pair stamps[j] with updatedElements[j].
			this.updatedElements = transaction.getAllElements();
			this.deletedKeys = transaction.getDeletedKeys();
			setOwnCount(splitIdx);
			// From here on only the fields describe the transaction.
			this.source = null;
		}
		catch (TransactionExecutionException e)
		{
			// Staged entries are rolled back before the failure is passed on.
			transaction.undo();
			throw e;
		}
		return transaction;
	}
	/**
	 * has a stamp for this elementKey
	 * @param key element key to look for
	 * @return true if the transaction read the specified key
	 */
	public boolean hasStampFor(ElementKey key)
	{
		for (CacheEntry entry:stamps)
			if (entry.key.equals(key)) return true;
		return false;
	}
	/**
	 * sort out elements so elements that are not depending on groups that come later in the set 
	 * @param elements transaction elements to order
	 * @return sorted array of elements
	 */
	private MetaElement[] orderByDependency(ArrayList elements)
	{
		HashSet keys = new HashSet();
		for (Object o: elements)
		{
			MetaElement element = (MetaElement) o;
			keys.add(element.getKey());
		}
		MetaElement[] result = new MetaElement[elements.size()];
		int count=0;
		while (!keys.isEmpty())
		{
			for (Object o: elements)
			{
				MetaElement element = (MetaElement) o;
				if (keys.contains(element.getKey()))
					if (!keys.contains(element.getLinkKey()))
					{
						result[count++] =element;
						keys.remove(element.getKey());
					}
			}
		}
		return result;
	}
	
	public Set getAllKeys()
	{
		Set targets = new THashSet();
		for (CacheEntry entry : stamps)
			targets.add(entry.key);
		for (MetaElement element : createdElements)
			targets.add(element.getKey());				
		return targets;
	}
	
	public ElementKey getKey()
	{
		return key;
	}
	
	public MetaElement[] getCreatedElements()
	{
		return createdElements;
	}
	
	public CacheEntry[] getStamps()
	{
		return stamps;
	}
	
	public MetaElement[] getUpdatedElements()
	{
		return updatedElements;
	}

	/**
	 * 0 (or a count beyond the updated elements) makes all of them own.
	 */
	public void setOwnCount(int ownCount)
	{
		this.ownCount = ownCount;
	}

	/**
	 * The own elements among the updated ones: the first ownCount of them, or all while the count
	 * is not set.
	 */
	public MetaElement[] getOwnElements()
	{
		if (ownCount <= 0 || ownCount >= updatedElements.length)
			return updatedElements;
		MetaElement[] own = new MetaElement[ownCount];
		System.arraycopy(updatedElements, 0, own, 0, ownCount);
		return own;
	}

	/**
	 * The stamps of the elements read; before a stored transaction is replayed they come from its
	 * serialized form.
	 */
	public CacheEntry[] getEntries()
	{
		return stamps != null ? stamps : loadStamps();
	}

	/**
	 * True if the transaction read or created the element.
	 */
	public boolean containsElement(ElementKey key)
	{
		for (CacheEntry entry : getEntries())
			if (entry.key.equals(key)) return true;
		if (createdElements != null)
			for (MetaElement element : createdElements)
				if (element.getKey().equals(key)) return true;
		return false;
	}
	public void commit()
	{
		ElementCache cache= ServiceLocator.getInstance().getElementServer();
		StampStore stampStore = ServiceLocator.getInstance().getStampStore();
		
		// Created elements are expected to be taken over by the cache as the same instance.
		// Updated ones only need a matching random stamp and version.
		// The committed versions are the server's now, so their stamps are recorded as well.
		for (MetaElement element: createdElements)
		{
			MetaElement copy = cache.mergeElement(element);
			assert element == copy;
			stampStore.updateStamp(element.getGroupKeyPair(), element.getVersion2());
		}
		for (MetaElement element: updatedElements)
		{
			MetaElement copy = cache.mergeElement(element);
			assert (copy.getRandomStamp() == element.getRandomStamp()) && (copy.getVersion2()==element.getVersion2()):"lr: "+copy.getRandomStamp()+" / er: "+element.getRandomStamp()+" / lv: "+copy.getVersion2()+ " / ev: "+element.getVersion2(); 
			stampStore.updateStamp(element.getGroupKeyPair(), element.getVersion2());
		}
		// Deletions are recorded in the stamp store under this transaction's key.
		for (ElementKey element:deletedKeys)
			stampStore.markDeleted(new KeyKey(getKey(), element));
	}
	public void toBytes(ByteBuffer buffer)
	{
	  // Writes the version 4 layout read by TransactionData.readFrom: created elements, then
	  // deleted keys, then stamp and element pairs.
	  buffer.put((byte)4);
	  buffer.putShort(type);
	  key.toBytes(buffer);
	  BufferCodec.putVarInt(createdElements.length,buffer);
	  for (int j=0; j < createdElements.length; j++)
	  {
	    createdElements[j].getKey().toBytes(buffer);
	    int blockpos = buffer.position();
	    buffer.putInt(0); // length placeholder, filled in after the element is written
	    createdElements[j].toBytes(buffer);
	    // The length excludes its own 4 bytes. With blockpos 100 and an element ending at 140, the
	    // stored length is 36.
	    buffer.putInt(blockpos, buffer.position()-blockpos-4);
	  }
	  BufferCodec.putVarInt((short)deletedKeys.length, buffer);
	  for (int j=0; j < deletedKeys.length; j++)
	    deletedKeys[j].toBytes(buffer);

	  BufferCodec.putVarInt((short)updatedElements.length, buffer);
	  for (int j=0; j < updatedElements.length; j++)
	  {
	    // Needs at least as many stamps as updated elements, paired by index.
	    stamps[j].toBytes(buffer);
	    int spos = buffer.position();
	    buffer.putInt(0);
	    int bpos = buffer.position();
	    updatedElements[j].toBytes(buffer);
	    buffer.putInt(spos,buffer.position()-bpos);
	  }
	  
	}
	public static StoredTransaction fromBuffer(ByteBuffer buffer)
	{
		return new StoredTransaction(buffer);
	}
}
