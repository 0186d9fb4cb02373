/*
 * Wraps an int machine id with value equality, ordering, 4-byte serialization and an ElementKey
 * view; some negative constants serve as sentinel ids.
 */
package com.lanladex.common.data;

import com.lanladex.common.domain.ElementKey;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class MachineId implements Serializable, Comparable {

	private static final long serialVersionUID = 1L;

	
	public static final int NULL_MACHINE_ID = -7;
	public static final int SERVER_MACHINE_ID = -8;
	public static final int RESERVED_WORLD = -9;
	public static final int AD_HOC = -10;
	
	
	public static final int LEN = 4;
	
	private int id;

	public MachineId(int machineId) {
		// Only non-negative ids and the null and server sentinels pass this assertion;
		// RESERVED_WORLD and AD_HOC do not, and createFromData goes through the same check.
		assert machineId >= 0 || (machineId == NULL_MACHINE_ID) || (machineId == SERVER_MACHINE_ID);
		this.id = machineId;
	}

	
	public int getId() {
		return id;
	}

	public ElementKey getMachineElementKey() {
		return new ElementKey(-1, id, (byte) -1);
	}
	
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MachineId) {
			if (((MachineId) obj).getId() == id) {
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}

	public int compareTo(Object obj) {
		if (obj instanceof MachineId) {
			// Ordering is the difference of the ids; null throws NullPointerException and any
			// other non-MachineId throws ClassCastException.
			return id-((MachineId)obj).getId();
		} else if (obj == null) {
			throw new NullPointerException();
		} else {
			throw new ClassCastException();
		}
	}

	public boolean hasNullId() {
		if (id == NULL_MACHINE_ID) {
			return true;
		} else
			return false;
	}
	
	public String toString() {
		return "Machine Id " + id;
	}

	public void toBytes(ByteBuffer data) {
		data.putInt(id);		
	}
	
	public static MachineId createFromData(ByteBuffer data) {
		return new MachineId(data.getInt());
	}
}
