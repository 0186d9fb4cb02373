/*
 * Keeps a bounded history of sampled values with their timestamps, plus a list of event times each
 * paired with the timestamp of the latest sample, and stores itself as a settings property.
 * addSample and recordEvent change the arrays and then store the object again through
 * registerWith, and get reads it back under the same property name. getSizeHint and getBodySize
 * read and write the fields as typed blocks. Because reading picks the field by type id, the order
 * in which blocks are written does not matter. recordEvent does nothing until at least one sample
 * exists.
 */
package online;

import app.settings2.Settings;
import app.settings2.SettingsContext;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class OnlineTimeLog extends SerialObject {
	/**
	 * timestamps and values are parallel arrays that append2 grows or shifts together, capped at
	 * 1000 entries by that method; both stay null until the first sample or a decoded block sets
	 * them.
	 */
	private long[] timestamps;
	private double[] values;
	/**
	 * eventTimes[i] and eventValues[i] belong together, and eventValues holds sample timestamps
	 * rather than measured values.
	 */
	private long[] eventTimes;
	private long[] eventValues;
	private ElementKey[] keys;
	
	/**
	 * Unlike the no-argument constructor, this one starts with an empty key array, so getKeys and
	 * hasKeys report no keys.
	 */
	public OnlineTimeLog(boolean l){
		this.keys = new ElementKey[0];
	}
	
	public void addSample(long date, double value) {
		// no samples? add immediately
		if (this.timestamps == null || this.values == null) {
			append2(date, value);
			registerWith(Settings.getInstance());
			return;
		}
		// Example: with the last sample at time 0 and value 5, a sample of 5 at exactly 3,600,000
		// ms is dropped because the gap must exceed an hour; 5 at 3,600,001 ms, or 6 at any time,
		// is appended.
		int last = this.timestamps.length - 1;
		// A sample is appended when its value differs from the last one, or when it lies more than
		// an hour after the last timestamp. Otherwise it is dropped.
		if (date - this.timestamps[last] > 60 * 60 * 1000 || value != this.values[last]) {
			append2(date, value);
			registerWith(Settings.getInstance());
		}
	}
	
	// records the last sample time together with the event time, keeping at
	// most 1000 events by downsampling
	public void recordEvent(long date) {
		// without samples the event is ignored
		if (this.timestamps == null || this.timestamps.length <= 0) {
			return;
		}
		// With fewer than two recorded events the same-time check is skipped, so a repeat of the
		// time of a single stored event is appended as a new entry.
		int count = this.eventTimes == null ? 0 : this.eventTimes.length;
		if(count >= 2){
			long lastTime = this.eventTimes[count - 1];
			long lastTimeCheck = this.eventTimes[count - 1];
			if(date == lastTime && lastTime == lastTimeCheck){
				// same time as the last event: replace its value
				this.eventValues[count - 1] = this.timestamps[this.timestamps.length - 1];
				return;
			}
		}
		// Each call adds one element to both arrays; the stored value is the timestamp of the
		// newest sample.
		this.eventValues = ArrayUtil.appendLong(this.eventValues, this.timestamps[this.timestamps.length - 1]);
		this.eventTimes = ArrayUtil.appendLong(this.eventTimes, date);
		// At 1001 events both arrays are downsampled by the same factor of 2, which keeps the
		// time/value pairs aligned.
		if (this.eventValues.length > 1000) {
			this.eventValues = ArrayUtil.downsample(this.eventValues, 2);
			this.eventTimes = ArrayUtil.downsample(this.eventTimes, 2);
		}
		registerWith(Settings.getInstance());
	}

	/**
	 * Example: alpha 0.5, maxCapacity 200 GB (capped to 100 GB), totalTime 1e9 giving 1e10 bytes
	 * (below 20 GB, so 20 GB is used), and 4 transfers give 20 GB / 4 = 5 GB, then times 0.5 = 2.5
	 * GB. The division is done on longs before alpha is applied.
	 */
	public static long computeLimit(double alpha, long maxCapacity, long totalTime, int numMaxTransfers) {
		// capacity is capped at 100 GB, the time based limit is at least 20 GB
		maxCapacity = Math.min(100L * 1024 * 1024 * 1024, maxCapacity);
		return (long) (Math.min(maxCapacity, Math.max(totalTime * 10, 20L * 1024 * 1024 * 1024)) / Math.max(numMaxTransfers, 1) * alpha);
	}

	public long[] getEventTimes() {
		// Returns an empty array instead of null, which lets getLastEventTime report 0 when there
		// are no events.
		return this.eventTimes == null ? new long[0] : this.eventTimes;
	}

	public long getLastEventTime() {
		long[] time = getEventTimes();
		return time.length == 0 ? 0 : time[time.length - 1];
	}

	public ElementKey[] getKeys() {
		return this.keys == null ? new ElementKey[0] : this.keys;
	}

	public void setKeys(ElementKey[] keys) {
		this.keys = keys;
	}
	
	public boolean hasKeys() {
		return this.keys != null && this.keys.length > 0;
	}
	
	/**
	 * The property name must match the one read in get; addSample and recordEvent call this after
	 * each change to put the updated object back into the settings database.
	 */
	public void registerWith(SettingsContext settings) {
		settings.getDatabase().setProperty("OnlineTimeLog", this);
	}
	
	/**
	 * Keeps at most 1000 samples. Example: arrays of length 3 become new arrays of length 4, with
	 * the 3 old entries copied from offset 0 and the new sample in the last slot.
	 */
	private void append2(long date, double value) {
		if (this.timestamps == null || this.values == null) {
			this.timestamps = new long[] {date};
			this.values = new double[] {value};
		} else {
			// A full window shifts every entry left by one, dropping the oldest, and the freed
			// last slot is overwritten below.
			if (this.timestamps.length == 1000) {
				System.arraycopy(this.timestamps, 1, this.timestamps, 0, this.timestamps.length - 1);
				System.arraycopy(this.values, 1, this.values, 0, this.timestamps.length - 1);
			} else {
				// The cap matters only for arrays longer than 1000, which can come from decoded
				// data: with 1200 entries, copying starts at offset 201 and keeps the newest 999
				// entries plus the new sample.
				long[] newStamps = new long[Math.min(1000, this.timestamps.length + 1)];
				double[] newValues = new double[Math.min(1000, this.timestamps.length + 1)];
				System.arraycopy(this.timestamps, this.timestamps.length - newStamps.length + 1, newStamps, 0, newStamps.length - 1);
				System.arraycopy(this.values, this.values.length - newValues.length + 1, newValues, 0, newValues.length - 1);
				this.timestamps = newStamps;
				this.values = newValues;
			}
			this.timestamps[this.timestamps.length - 1] = date;
			this.values[this.values.length - 1] = value;
		}
	}
	
	public double getLastValue() {
		// Before any sample exists this reports 0.1 rather than 0.
		return this.values == null ? 0.1d : this.values[this.values.length - 1];
	}

	public long getLastTime() {
		return this.timestamps == null ? 0 : this.timestamps[this.timestamps.length - 1];
	}
	
	public static OnlineTimeLog get(SettingsContext settings) {
		// A missing property yields a new log that is not stored until addSample or recordEvent
		// registers it.
		OnlineTimeLog log = (OnlineTimeLog) settings.getDatabase().getProperty("OnlineTimeLog");
		return log == null ? new OnlineTimeLog(true) : log;
	}
	
	@Override
	public short getType() {
		return 4111;
	}

	public OnlineTimeLog(){
	}
	
	/**
	 * Although it returns a size, this method reads the block-count byte and then every block.
	 * Known type ids fill the fields and unknown blocks go to addBlock. The extra 1 in the result
	 * accounts for the block-count byte.
	 */
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		//call super::getSizeHint
		int size = super.getSizeHint(buffer);
		//read number of blocks in this object
		byte blocks = buffer.get();
		// Each block begins with its serialized length and an int type id; start marks where the
		// content begins, so readBlock can check it against blockSize.
		for (int i = 0; i < blocks; ++i) {
			int blockSize = BufferCodec.readSerialized(buffer);
			int typeId = buffer.getInt();
			int start = buffer.position();
			//read content if it is one of our blocks:
			switch(typeId){
			//keys
			case 1936839957:
				//read number of keys
				int keyCount = BufferCodec.readCompactInt(buffer);
				// Each known block holds a compact count followed by that many elements, and it
				// replaces the whole field.
				this.keys = new ElementKey[keyCount];
				for(int j =0;j< keyCount;++j){
					ElementKey key = ElementKey.createFromData(buffer);
					this.keys[j] = key;
				}
				break;
			//sample timestamps
			case 792782397:
				int entryCount = BufferCodec.readCompactInt(buffer);
				this.timestamps = new long[entryCount];
				for(int j =0;j< entryCount;++j){
					long value = BufferCodec.readLong(buffer);
					this.timestamps[j] = value;
				}
				break;
			//sample values
			case -610822358:
				int valCount = BufferCodec.readCompactInt(buffer);
				this.values = new double[valCount];
				for(int j =0;j< valCount;++j){
					double value = BufferCodec.readDouble(buffer);
					this.values[j] = value;
				}
				break;
			//event times
			case 925105645:
				int eventCount = BufferCodec.readCompactInt(buffer);
				this.eventTimes = new long[eventCount];
				for(int j =0;j< eventCount;++j){
					long value = BufferCodec.readLong(buffer);
					this.eventTimes[j] = value;
				}
				break;
			//event values
			case 1775762442:
				int eventValCount = BufferCodec.readCompactInt(buffer);
				this.eventValues = new long[eventValCount];
				for(int j =0;j< eventValCount;++j){
					long value = BufferCodec.readLong(buffer);
					this.eventValues[j] = value;
				}
				break;
			default:
				//add unknown blocks
				this.addBlock(buffer, blockSize, typeId, size);
				break;
			}
			//make sure we read this block properly:
			readBlock(buffer, start, blockSize, typeId);
		}
		return size + 1;
	}
	
	/**
	 * Writes keys, event times, event values, timestamps and values as separate blocks and skips
	 * any field that is null, then writes the block count into the reserved byte.
	 */
	@Override
	public int getBodySize(ByteBuffer buffer) {
		//call super::getBodySize
		int result = super.getBodySize(buffer);
		// A byte is enough here because this method writes at most five blocks.
		byte blocks = 0;
		//save location where to write number of blocks in this object
		int blockCountField = reserveByte(buffer);
		//keys
		if(this.keys!= null){
			blocks++;
			// reserveLengthField leaves room for the block length and records the type id;
			// patchLength fills the length in after the elements are written.
			int field = reserveLengthField(buffer, 1936839957);
			BufferCodec.putVarInt(this.keys.length, buffer);
			for(ElementKey key : this.keys){
				key.toBytes(buffer);
			}
			patchLength(buffer, field);
		}
		// store event times
		if(this.eventTimes != null){
			blocks++;
			int field = reserveLengthField(buffer, 925105645);
			BufferCodec.putVarInt(this.eventTimes.length, buffer);
			for(long time : this.eventTimes){
				BufferCodec.putLong(time, buffer);
			}
			patchLength(buffer, field);
		}
		// store event values
		if(this.eventValues != null){
			blocks++;
			int field = reserveLengthField(buffer, 1775762442);
			BufferCodec.putVarInt(this.eventValues.length, buffer);
			for(long value : this.eventValues){
				BufferCodec.putLong(value, buffer);
			}
			patchLength(buffer, field);
		}
		// store sample timestamps
		if(this.timestamps != null){
			blocks++;
			int field = reserveLengthField(buffer, 792782397);
			BufferCodec.putVarInt(this.timestamps.length, buffer);
			for(long time : this.timestamps){
				BufferCodec.putLong(time, buffer);
			}
			patchLength(buffer, field);
		}
		// store sample values
		if(this.values != null){
			blocks++;
			int field = reserveLengthField(buffer, -610822358);
			BufferCodec.putVarInt(this.values.length, buffer);
			for(double value : this.values){
				BufferCodec.putDouble(value, buffer);
			}
			patchLength(buffer, field);
		}
		//write number of blocks and return required buffer size
		writeBlocks(buffer, blocks, blockCountField, result);
		// The extra 1 accounts for the block-count byte, matching getSizeHint.
		return result + 1;
	}
}
