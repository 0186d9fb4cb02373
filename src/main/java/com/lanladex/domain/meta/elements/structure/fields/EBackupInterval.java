/*
 * Lists five backup intervals in declaration order from shortest to longest. Each gives a
 * localized label, advances a Calendar by one unit, and serializes as its ordinal in a short.
 */
package com.lanladex.domain.meta.elements.structure.fields;

import com.lanladex.application.resources.Messages;

import java.nio.ByteBuffer;
import java.util.Calendar;

public enum EBackupInterval {
	
	MINUTE, HOUR, DAY, WEEK, MONTH;
	
	public String getName() {
		switch (this) {
		case MINUTE: return Messages.getString("TimePeriodAdj.4");
		case HOUR: return Messages.getString("TimePeriodAdj.5");
		case DAY: return Messages.getString("TimePeriodAdj.0");
		case MONTH: return Messages.getString("TimePeriodAdj.2");
		// WEEK reaches this default label.
		default: return Messages.getString("TimePeriodAdj.1");
		}
	}
	
	/**
	 * Relies on the constants being declared in ascending order.
	 */
	public static EBackupInterval[] getInAscendingOrder() {
		return values();
	}
	
	public void increase(Calendar cal) {
		switch (this) {
		case MINUTE: cal.add(Calendar.MINUTE, 1); break;
		case HOUR: cal.add(Calendar.HOUR, 1); break;
		case DAY: cal.add(Calendar.DATE, 1); break;
		case WEEK: cal.add(Calendar.WEEK_OF_YEAR, 1); break;
		case MONTH: cal.add(Calendar.MONTH, 1); break;
		}
	}
	
	public static EBackupInterval createFromData(ByteBuffer data) {
		// Maps a stored ordinal back to a constant, so reordering or inserting constants changes
		// the meaning of stored data. A value outside 0 to 4 throws
		// ArrayIndexOutOfBoundsException.
		return values()[data.getShort()];
	}

	public void toBytes(ByteBuffer data) {
		assert ordinal() < Short.MAX_VALUE;
		data.putShort((short)ordinal());
	}

}
