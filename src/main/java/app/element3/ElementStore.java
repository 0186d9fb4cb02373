/*
 * Holds OwnedPayloadRecord entries plus a LinkList, stored encrypted under a SymmetricKey. When
 * read from bytes, the records stay as ciphertext in rawData and elements stays null until load
 * decrypts them and resolves the links, so lookups that touch elements expect load to have run
 * first. Mutations keep elements sorted by ElementComparator. toBytes re-encrypts the current
 * records, or writes rawData back unchanged if the store was never loaded, and then appends the
 * links.
 */
package app.element3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import cipher.BlockBoundary;
import cipher.SymmetricKey;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ElementStore implements Cloneable {

	private static final Comparator comparator = new ElementComparator();

	private ByteBuffer rawData;
	/**
	 * Null while rawData holds undecrypted content; otherwise holds the decrypted records in
	 * comparator order.
	 */
	private OwnedPayloadRecord [] elements; 
	private LinkList links;
	private SymmetricKey cipher;


	public ElementStore(final SymmetricKey cipher) {
		this.elements = new OwnedPayloadRecord [0];
		this.links = new LinkList();
		this.cipher = cipher;
	}

	public ElementStore(ByteBuffer data) {
		byte version = data.get();
		assert version == 2;
		int remaining = BufferCodec.readCompactInt(data);
		this.rawData = ByteBuffer.allocate(remaining); 
		int oldLimit = data.limit();
		// Narrowing the limit makes put copy exactly the stated number of bytes; restoring it
		// leaves data positioned at the link list that follows.
		data.limit(data.position() + remaining);
		rawData.put(data);
		data.limit(oldLimit);
		this.links = new LinkList(data);
	}

	public synchronized void load(SymmetricKey cipher) {
		if (rawData != null){
			this.cipher = cipher;
			// put left rawData's position at its end; clear rewinds it so decrypt sees the whole
			// ciphertext.
			rawData.clear();
			ByteBuffer data = cipher.decrypt(rawData, null);
			List list = new ArrayList();
			while (data.hasRemaining()) {
				list.add(OwnedPayloadRecord.fromBytes(data));
			}
			this.elements = (OwnedPayloadRecord [])list.toArray(new OwnedPayloadRecord [list.size()]);
			this.links.relink(cipher);
			// Dropping rawData switches the store to its decrypted state, so a second load skips
			// decryption and only checks the links.
			rawData = null;
		}
		this.links.checkLinks();
	}

	private void initLink(final LinkEntry link) {
		// Without a key the link stays encrypted; a later load resolves every link through relink.
		if (cipher != null)
			link.resolve(cipher);
	}

	public int insertLink(final LinkEntry link) {
		this.initLink(link);
		return this.links.insertLink(link);
	}

	public synchronized void removeLink(final LinkEntry link) {
		this.links.removeLink(link);
	}

	/**
	 * 
	 * @return the number of all ACEs
	 */
	public int getSize() {
		return elements.length + links.size();
	}

	public boolean isEmpty() {
		// rawData is set only before loading, while elements is still null, so emptiness is judged
		// from the ciphertext capacity, which is zero when the stored length was zero.
		if (rawData == null) {
			return getSize() == 0;
		} else {
			return  (links.size() == 0) && //
			(rawData.capacity() == 0);
		}
	}

	public boolean setRights(OwnedPayloadRecord e, FileName rights) {
		OwnedPayloadRecord found = this.findElement(e.getTargetKey(), e.getPayload());
		if (found == null)
			return false;
		found.setPayload(rights);
		// Re-sorts because the changed payload may move the record under ElementComparator.
		this.sort();
		return true;

	}

	private OwnedPayloadRecord findElement(ElementKey childKey, FileName resource) {
		// we expect to find only one for the key
		for (OwnedPayloadRecord element : this.elements){
			// A null resource matches any payload, which is how removeByKey finds the first record
			// for a key.
			if (element.getTargetKey().equals(childKey) && (resource == null || resource.equals(element.getPayload())))
				return element;
		}
		LinkEntry linkEntry = this.findLinkByKey(childKey,  resource);
		return linkEntry == null ? null : linkEntry.getElement();
	}

	public LinkEntry findLink(OwnedPayloadRecord element){
		return findLinkByKey(element.getTargetKey(),  element.getPayload());
	}

	public OwnedPayloadRecord findByKey(ElementKey key) {
		assert rawData == null;
		// we expect to find only one for the key
		for (OwnedPayloadRecord element : this.elements){
			// Unlike findElement, this matches the owner rather than the target key.
			if (element.getOwner().equals(key))
				return element;
		}
		return links.findByKey(key);
	}

	private LinkEntry findLinkByKey(ElementKey key, FileName resource) {
		return links.findLink(key, resource);
	}


	public void addElement(final OwnedPayloadRecord e) {
		assert this.cipher != null;
		this.elements = ArrayUtil.append(this.elements, e, new OwnedPayloadRecord [this.elements.length+1]);
		sort();
	}

	private void sort() {
		Arrays.sort(this.elements, comparator);
	}


	public synchronized boolean removeByKey(ElementKey key) {
		OwnedPayloadRecord found = this.findElement(key, null);
		if (found == null)
			return false;
		return removeElement(found);
	}

	public synchronized boolean removeElement(OwnedPayloadRecord e) {
		ElementKey key = e.getTargetKey();
		FileName resource = e.getPayload();
		for (OwnedPayloadRecord e2 : this.elements){
			if (e2.getTargetKey().equals(key) && (resource == null || resource.equals(e2.getPayload()))){
				// Only the first matching record is removed, and links are searched only when no
				// record matched.
				this.elements = ArrayUtil.removeElement(this.elements, e2, new OwnedPayloadRecord [this.elements.length-1]);
				return true;
			}
		}
		return links.removeByKey(key, resource);
	}

	public static ElementStore fromBytes(ByteBuffer data){
		return new ElementStore(data);
	}

	public synchronized void toBytes(ByteBuffer data){
		data.put((byte) 2);
		if (this.rawData == null){
			int length = 0;
			for (OwnedPayloadRecord element : elements)
				length += element.getLength();
			// The header is the plaintext length rounded by BlockBoundary.nextBlockBoundary, which
			// the reading constructor uses as the number of ciphertext bytes to copy; a length of
			// zero writes no body.
			BufferCodec.putVarInt(length == 0 ? 0 : (int) BlockBoundary.nextBlockBoundary(length), data);
			if (length > 0){
				ByteBuffer tmpData = ByteBuffer.allocate(length);
				for (OwnedPayloadRecord element : elements)
					element.toBytes(tmpData);
				tmpData.flip();
				cipher.encryptInPlace(tmpData, data, null);
			}
		} else {
			// clear makes remaining equal the capacity, so the original ciphertext length is
			// written back unchanged.
			rawData.clear();
			BufferCodec.putVarInt(rawData.remaining(), data);
			data.put(rawData);
		}
		this.links.toBytes(data);
	}


	@Override
	public synchronized ElementStore clone() {
		try {
			ElementStore clone = (ElementStore) super.clone();

			if (this.elements != null){
				clone.elements = new OwnedPayloadRecord [this.elements.length];
				for (int i = 0; i < this.elements.length; i++)
					clone.elements[i] = this.elements[i].clone(); 
			}

			if (this.rawData != null) {
				// Rewinds the source so the whole ciphertext is copied; the clone's rawData ends
				// up at its end like a freshly read one, and load clears it before use.
				this.rawData.clear();
				assert this.rawData.remaining() == this.rawData.limit();
				clone.rawData = ByteBuffer.allocate(this.rawData.remaining());
				clone.rawData.put(this.rawData);
			}

			clone.links = this.links.clone();

			return clone;
		} catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
	}


	// getters and setters
	public OwnedPayloadRecord [] getElements() {
		return this.elements;
	}

	public LinkEntry [] getLinks(){
		return this.links.getLinks();
	}
	
	/**
	 * With no links this returns the internal elements array itself; otherwise a new array holds
	 * the records followed by each link's record.
	 */
	public OwnedPayloadRecord [] getAllElements() {
		LinkEntry [] entries = this.getLinks();
		if (entries.length == 0) 
			return this.elements;
		
		assert this.rawData == null;
		OwnedPayloadRecord [] allElements = new OwnedPayloadRecord [this.elements.length+entries.length];
		System.arraycopy(this.elements, 0, allElements, 0, this.elements.length);
		for (int i=0; i<entries.length; i++){
			allElements[i+this.elements.length] = entries[i].getElement(); 
		}
		return allElements;
	}

	public OwnedPayloadRecord findByResource(FileName o) {
		for (OwnedPayloadRecord element : this.elements){
			if (element.getPayload().equals(o))
				return element;
		}
		return links.findByResource(o);
	}

	public void rekey(SymmetricKey oldKey,SymmetricKey newKey) {
		// Decrypts any raw content with the old key first, so the next toBytes encrypts the
		// records under newKey.
		this.load(oldKey);
		this.cipher = newKey;
		
	}




}
