package com.lanladex.service.model.item.util;

public enum EDeleteType {
	NONE, DIRECT, MOVE_TO_BIN, REMOVE_FROM_BIN;
	
	/**
	 * <pre>
	 *	none+none= none
	 *  none+remove= none
	 *  none+move to bin= none
	 *  none+direct delete= none
	 * 
	 *  remove+remove= remove
	 *  remove+move to bin= none
	 *  remove+direct delete= none
	 * </pre>
	 */
	public EDeleteType merge(EDeleteType second){
		// A null or equal second keeps this type. Any other pairing collapses to NONE.
		if ((second==null)||(second==this)){
			return this;
		} else {
			return EDeleteType.NONE;
		}
	}
}
