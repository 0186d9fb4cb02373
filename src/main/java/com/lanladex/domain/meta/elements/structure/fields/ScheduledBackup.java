package com.lanladex.domain.meta.elements.structure.fields;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;

import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * Backup instruction. Consists of a schedule and a backup filter
 */
public class ScheduledBackup extends SerialObject implements Cloneable {
	/** Next time when a backup ist due */
	private long nextRunTime;
	
	/** Initially scheduled time */
	private long scheduledTime = 0;
	
	/** Rule filtering items to backup */
	private PathRuleFilter target;
	
	/** Interval of backup execution */
	private EBackupInterval interval;

	/** 
	 * Constructs a scheduled backup according to a submitted {@link EBackupInterval}
	 */
	public ScheduledBackup(EBackupInterval interval){
		this.interval = interval;
		
		Calendar cal = Calendar.getInstance();
		this.interval.increase(cal);
		
		this.nextRunTime = 	cal.getTimeInMillis();
	}
	
	/** @return First element of schedule, null if the initial start time has not been set */
	public Calendar getScheduledTime() {
		if(scheduledTime == 0) return null;
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(scheduledTime);
		return cal;
	}

	/**
	 * Sets according members and reschedules the next run; this method performs checks if the new schedule equals the old one and throws {@link TransactionSilentAbortException} if so
	 * @throws TransactionSilentAbortException 
	 */
	public void reschedule(PathRuleFilter target2, Calendar scheduledTime, EBackupInterval interval) throws TransactionSilentAbortException {
		if(Math.abs(scheduledTime.getTimeInMillis() - this.nextRunTime) < 60000 && this.interval == interval && CommonUtils.equals(target2, this.target)) throw new TransactionSilentAbortException();
		
		this.nextRunTime = scheduledTime.getTimeInMillis();
		this.interval = interval;
		this.target = target2;
		
		this.advanceNextRun(Calendar.getInstance());				
	}
	
	/** @return path rule filter for backups */
	public PathRuleFilter getTarget(){
		return target;
	}

	/** Sets initial start time of first backup according to passed value and performs reschedule */
	public void setScheduledTime(Calendar cal) {
		this.scheduledTime = cal.getTimeInMillis();
		
		this.advanceNextRun(cal);
	}
	
	/** Advances the next run time of this backup until this complies with the schedule */
	private void advanceNextRun(Calendar current){
		Calendar nextRun = Calendar.getInstance();
		nextRun.setTimeInMillis(nextRunTime);
		
		Calendar scheduled = Calendar.getInstance();
		scheduled.setTimeInMillis(scheduledTime);

		while(nextRun.before(current)){
			interval.increase(nextRun);
		}
	
		this.nextRunTime = nextRun.getTimeInMillis();
	}
	
	/** @return <code>true</code> if this backup is due and should be executed */
	public boolean isDue(){
		long now = Calendar.getInstance().getTimeInMillis();
		if(now < this.nextRunTime) return false;
		return true;
	}
	
	/** @return The amount of milliseconds until this backup is due, plus 5 seconds */
	public long getMillisUntilDue(){
		return this.nextRunTime - Calendar.getInstance().getTimeInMillis() + 5000L;
	}
	
	@Override
	public ScheduledBackup clone() {
		try {
			return (ScheduledBackup)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
		
	}
	
	@Override
	public short getType() {
		return 1416;
	}

	public ScheduledBackup() {
		super();
	}
	
	@Override
	public int getSizeHint(ByteBuffer in) {
		int pos = super.getSizeHint(in);
		byte fieldCount = in.get();
		
		for(int i = 0; i < fieldCount; ++i) {
			int length = BufferCodec.readSerialized(in);
			int fieldId = in.getInt();
			int index = in.position();
			
			switch(fieldId) {
			
			case -1274492040:
				this.target = (PathRuleFilter)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(in);
				break;
			case 1435053048:
				this.scheduledTime = BufferCodec.readLong(in);
				break;
			case -1768707435:
				this.nextRunTime = BufferCodec.readLong(in);
				break;
			case -1255023449:
				this.interval = EBackupInterval.createFromData(in);
				break;
			default:
				addBlock(in, length, fieldId, pos);
				break;
			}
			
			readBlock(in, index, length, fieldId);
		}
		
		
		return pos + 1;
	}

	@Override
	public int getBodySize(ByteBuffer out) {
		int pos = super.getBodySize(out);
		byte fieldCount = 0;
		
		// Do not edit order of fields!
		int fieldControlMarkerPos = this.reserveByte(out);
				
		// - EBackupInterval Object -
		if(this.interval != null) {
			++fieldCount;
			int fieldAnchor = this.reserveLengthField(out, -1255023449);
			
				this.interval.toBytes(out);
			
			this.patchLength(out, fieldAnchor);
		}
		
		// - PathRuleFilter Object -
		if(this.target != null) {
			++fieldCount;
			int fieldAnchor = this.reserveLengthField(out, -1274492040);
			
				this.target.toBytes(out);
			
			this.patchLength(out, fieldAnchor);
		}

		
		// - long Object -
		{
			++fieldCount;
			int fieldAnchor = this.reserveLengthField(out, 1435053048);
			
				BufferCodec.putLong(this.scheduledTime, out);
			
			this.patchLength(out, fieldAnchor);
		}
		
		// - long Object -
		{
			++fieldCount;
			int fieldAnchor = this.reserveLengthField(out, -1768707435);
			
				BufferCodec.putLong(this.nextRunTime, out);
			
			this.patchLength(out, fieldAnchor);
		}

		
		this.writeBlocks(out, fieldCount, fieldControlMarkerPos, pos);
		return pos + 1;
	}

}
