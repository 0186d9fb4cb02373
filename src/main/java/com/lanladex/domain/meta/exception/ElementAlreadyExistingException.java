package com.lanladex.domain.meta.exception;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;

/**
 * Thrown when an element should be created but an element 
 * with the same key does already exist.
 */
public class ElementAlreadyExistingException extends ElementException {
	private static final long serialVersionUID = 1L;

	/** Latest created element hint (optional) */
	private ElementKey latestCreatedHint;
	
	/** 
 	* Instantiates a new exception for an element already existing 
 	* @param key identifying the element
 	*/
	public ElementAlreadyExistingException(KeyKey key){
		super(key);
		// The hint defaults to the clashing key's element until setHint replaces it.
		this.latestCreatedHint = key.elem;
	}

	/**
	 * @param latestCreatedHint
	 */
	public void setHint(ElementKey latestCreatedHint){
		// Null is accepted, after which getHint returns null.
		this.latestCreatedHint = latestCreatedHint;
	}
	
	/** @return Latest created element if present */
	public ElementKey getHint(){
		return this.latestCreatedHint;
	}
}
