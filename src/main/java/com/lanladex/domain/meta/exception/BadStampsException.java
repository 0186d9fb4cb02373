package com.lanladex.domain.meta.exception;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;

public class BadStampsException extends ServerCommitException {

	private static final long serialVersionUID = 1L;
	private ElementStampTupel[] badElements;
	
	/**
	 * Set only by the three-argument constructor; null otherwise, and absorb never merges it.
	 */
	private int[] randIds;
	
	public BadStampsException(ElementStampTupel[] badElems) {
		this.badElements = badElems;
	}
	
	/***
	 * @param badKeyKey 
	 * @param stamp of expected value
	 */
	public BadStampsException(ElementKey badKeyKey, int stamp) {
		// Single entry holding the expected stamp for that key.
		this.badElements = new ElementStampTupel[]{new ElementStampTupel(badKeyKey, stamp)};;
	}
	
	/**
	 * @param badKeyKey
	 * @param stamp
	 * @param randId
	 */
	public BadStampsException(ElementKey badKeyKey, int stamp, int randId) {
		this(badKeyKey, stamp);
		this.randIds = new int[]{randId};
	}
	
	/** @return Elements whose stamp is incorrect at the moment */
	public ElementStampTupel[] getBadElements(){
		return this.badElements;
	}

	/** Appends bad elements from one element to another */
	public void absorb(BadStampsException e2) {
		// Example: 2 own bad elements plus 3 absorbed give 5, own first; neither array may be
		// null.
		ElementStampTupel[] merged = new ElementStampTupel[this.badElements.length + e2.badElements.length];
		System.arraycopy(this.badElements, 0, merged, 0, this.badElements.length);
		System.arraycopy(e2.badElements, 0, merged, this.badElements.length, e2.badElements.length);
		this.badElements = merged;
	}
	
	/**
	 * Returns a short description of this exception attributes
	 */
	@Override
	public String getMessage(){
		return ArrayUtil.toString(this.badElements);
	}
	
}
