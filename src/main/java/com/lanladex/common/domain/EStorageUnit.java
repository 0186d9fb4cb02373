/*
 * Maps byte-size units to their byte multipliers and resolves a unit from its name, ignoring case,
 * or from its exact multiplier.
 */
package com.lanladex.common.domain;

public enum EStorageUnit {
	B(1),
	KB(1024),
	MB(1024 * 1024),
	GB(1024 * 1024 * 1024),
	/**
	 * The long literal keeps TB and PB from overflowing int; GB, 1073741824, still fits.
	 */
	TB(1024l * 1024 * 1024 * 1024),
	PB(1024l * 1024 * 1024 * 1024 * 1024);
	
	private long toBytesMultiplier;
	
	EStorageUnit(long toBytesMultiplier) {
		this.toBytesMultiplier = toBytesMultiplier;
	}
	
	public long getToBytesMultiplier() {
		return toBytesMultiplier;
	}
	
	public static EStorageUnit parse(String string) {
		for (EStorageUnit unit : EStorageUnit.values()) {
			if (unit.name().equalsIgnoreCase(string)) {
				return unit;
			}
		}
		throw new NumberFormatException();
	}
	
	public static EStorageUnit parse(long size) {
		for (EStorageUnit unit : EStorageUnit.values()) {
			if (unit.getToBytesMultiplier() == size) {
				return unit;
			}
		}
		throw new NumberFormatException();
	}
}
