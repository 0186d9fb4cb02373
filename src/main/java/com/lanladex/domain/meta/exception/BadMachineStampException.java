/*
 * Commit failure holding a machine id and a stamp; getHint returns that stamp unchanged.
 */
package com.lanladex.domain.meta.exception;

public class BadMachineStampException extends ServerCommitException {

	private static final long serialVersionUID = 1L;
	private int machine;
	private int stamp;
	
	public BadMachineStampException(int machineId, int stamp) {
		// The message carries both numbers, e.g. (3, 7) gives "Mach: 3, stamp: 7".
		super("Mach: " + machineId + ", stamp: " + stamp);
		this.machine = machineId;
		this.stamp = stamp;
	}
	
	/** 
	 * @return Machine id
	 */
	public int getMachineId(){
		return this.machine;
	}

	/** Hint on correct stamp */
	public int getHint(){
		return this.stamp;
	}
}
