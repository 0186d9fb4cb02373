package com.lanladex.common.facade;

/**
 * Enumeration for all sorting options of a collection of files.
 */
public enum ESort {
	NAME, DEFAULT, INSERTION_DATE, MODIFICATION_DATE, VIEW, TYPE, SIZE, REVERSE_NAME, REVERSE_INSERTION_DATE, REVERSE_MODIFICATION_DATE, REVERSE_VIEW, REVERSE_TYPE, REVERSE_SIZE;

	/**
	 * Toggle sorting, will not do anything in case of {@link ESort#DEFAULT}
	 * 
	 * @return the toggled value
	 */
	public ESort toggle() {
		// Relies on each REVERSE_X constant having a plain X counterpart; DEFAULT has none, so
		// toggling it returns DEFAULT unchanged.
		if (this.name().startsWith("REVERSE")) {
			return ESort.valueOf(this.name().substring("REVERSE_".length()));
		} else {
			try {
				return ESort.valueOf("REVERSE_" + this.name());
			} catch (IllegalArgumentException e) {
				// there is no REVERSE for this ESort so don't toggle
				return this;
			}
		}
	}

	public boolean isReverse() {
		return name().startsWith("REVERSE");
	}
}
