/*
 * Array of LinkEntry objects kept in payload-name order by inserting at the binary-search
 * position. Entries read from bytes stay encrypted until relink resolves them with a key, and the
 * lookups call getElement, so they expect resolved entries. Writers are synchronized and replace
 * the array, while readers iterate whichever array they see.
 */
package app.element3;

import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import app.logging.ErrorReporter;
import cipher.SymmetricKey;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

public class LinkList {

	private static final Comparator linkComparator = new LinkComparator();

	
	//linked metadata, sorted by name
	private LinkEntry [] links;

	/**
	 * Constructor for initialization with empty link list
	 */
	public LinkList() {
		this.links = new LinkEntry[0];
	}
	
	/**
	 * Constructor for initialization from raw data
	 * @param data transport buffer
	 */
	public LinkList(ByteBuffer data) {
		int linkCount = BufferCodec.readCompactInt(data);
		LinkEntry [] tmpLinks = new LinkEntry[linkCount];
		for(int i=0; i< linkCount; i++){
			tmpLinks[i] = LinkEntry.read(data);
		}
		this.links = tmpLinks;
	}
	
	private LinkList(LinkEntry [] links) {
		this.links = links;
	}

	public synchronized void relink(SymmetricKey key){
		for (int i=0; i< this.links.length; i++){
			try {
				this.links[i].resolve(key);
				// getElement asserts that the record exists, so with assertions on, an unresolved
				// entry fails here and is also dropped.
				this.links[i].getElement();
			} catch (Throwable e){
				ErrorReporter.reportErrorWithComment("Lost link", e);
				this.links = ArrayUtil.removeAt(this.links, i, new LinkEntry[this.links.length-1]);
				// The next entry has moved into slot i, so i is stepped back to avoid skipping it.
				i--;
			}
		}
		this.checkLinks();
	}

	public void checkLinks(){
		for (LinkEntry entry : this.links)
			assert entry.getElement() != null;
	}

	public synchronized int insertLink(LinkEntry link) {
		int pos = Arrays.binarySearch(links, link, linkComparator);
		if (pos < 0){
			// Example: binarySearch returning -3 means no equal name was found and the insertion
			// point is 2.
			int newPos = -pos-1;
			this.links = ArrayUtil.insertAt(links, link, newPos, new LinkEntry [this.links.length +1]);
			return newPos;
		}
		// An entry whose payload name equals an existing one is rejected.
		throw new ApplicationRuntimeException();
	}

	public synchronized void removeLink(LinkEntry link) {
		// The guard avoids allocating a negative-length array on an empty list.
		if (this.links.length > 0)
			this.links = ArrayUtil.removeElement(this.links, link, new LinkEntry [this.links.length -1]);
	}

	public int size() {
		return this.links.length;
	}

	public OwnedPayloadRecord findByResource(FileName o) {
		for (LinkEntry linkEntry : this.links){
			if (linkEntry.getElement().getPayload().equals(o))
				return linkEntry.getElement();
		}
		return null;
	}

	public OwnedPayloadRecord findByKey(ElementKey key) {
		// we expect to find only one for the key
		for (LinkEntry linkEntry : this.links){
			if (linkEntry.getElement().getOwner().equals(key))
				return linkEntry.getElement();
		}
		return null;
	}

	public LinkEntry findLink(ElementKey key, FileName resource) {
		for (LinkEntry e : this.links){
			if (e.getElement().getTargetKey().equals(key) && (resource == null || resource.equals(e.getElement().getPayload())))
				return e;
		}
		return null;
	}

	public synchronized boolean removeByKey(ElementKey key, FileName resource) {
		for (LinkEntry e : this.links){
			// A null resource matches any payload; only the first match is removed.
			if (e.getElement().getTargetKey().equals(key) && (resource == null || resource.equals(e.getElement().getPayload()))){
				this.links = ArrayUtil.removeElement(this.links, e, new LinkEntry [this.links.length-1]);
				return true;
			}
		}
		return false;
	}

	public void toBytes(ByteBuffer data) {
		// The local copy keeps the count and the written entries from one array, even if a writer
		// swaps the array meanwhile.
		LinkEntry [] links = this.links;
		BufferCodec.putVarInt(links.length, data);
		for(LinkEntry link : links){
			link.toBytes(data);
		}
	}
	
	@Override
	public LinkList clone() {
		// Each entry is cloned into a new array, so inserts and removals on the copy leave this
		// list unchanged.
		LinkEntry [] links = new LinkEntry[this.links.length];
		for (int i=0; i<this.links.length; i++){
			links[i] = this.links[i].clone();
		}
		return new LinkList(links);
	}

	public LinkEntry [] getLinks() {
		return this.links;
	}

	
}
