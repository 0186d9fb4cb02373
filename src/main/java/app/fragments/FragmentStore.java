/*
 * Keeps fragments in a single key-value database keyed by the raw content key bytes, and measures
 * its size against the configured limit. Fragments arrive either whole through put, as the
 * migrater does, or in pieces through the prepare, partial put and finish sequence of
 * FragmentWriter. Reads go through openFragment, which returns either a whole checked array for
 * legacy values or a FragmentStream that pulls chunks back through getBytes. reportStatistics
 * hands a FragmentEvictionListener to the quota sender so that fragments in a returned hash range
 * are deleted from the database.
 */
package app.fragments;

import app.backup.BackupManager;
import app.messages.MemoryUsageMessage;
import app.net.address.SimpleAddress;
import app.net.settings.TransferSettings;
import app.quota.QuotaSender;
import app.settings.UserDirectories;

import bus.Sampler;

import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.IntegrityCheckFailedException;
import com.lanladex.common.exception.ApplicationRuntimeException;

import database.support.LogExceptionsStrategy;

import io.bytes.IoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import solrira.SingleMapDatabase;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.InvalidDataDatabaseException;
import solrira.exception.PartialPutException;
import solrira.exception.SerializationDatabaseException;
import solrira.serializer.ByteArraySerializer;

import transfer.ByteArraySource;
import transfer.DataSource;

public class FragmentStore implements FragmentWriter{

	/**
	 * Package-visible so FragmentEvictionListener can delete keys directly.
	 */
	SingleMapDatabase<byte[], byte[]> database;
	
	private TransferSettings settings;
	
	public FragmentStore(UserDirectories userDirs, TransferSettings settings) throws InterruptedException, BasicFileOperationDatabaseException {
		this.settings = settings;
		
		this.database = new SingleMapDatabase<>(new LogExceptionsStrategy(), userDirs.getFragments2Dir(), "Fragments", new ByteArraySerializer(), new ByteArraySerializer(), 100000000L, true);
		
		/**
		 * Restore the fragments in the old flatfile store to the new database store.
		 */
		File old = userDirs.getFragmentsDir();
		// The database is assigned above before the migrater starts, because that thread calls put
		// on this store right away.
		if( old.exists() ){	
			new FragmentMigrater(old, this).start();
		}
	}
	
	public void put(ContentKey key, FragmentData fragment) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException{
		try {
			database.put(key.getKey(), fragment.getData());
		} catch (SerializationDatabaseException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
	
	public void preparePartialPut(ContentKey key, int length) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException, SerializationDatabaseException{
		database.preparePartialPut(key.getKey(), length);
	}
	
	/**
	 * Gathers the buffers into one array and writes it at offset; e.g. buffers of 300 and 724
	 * bytes write 1024 bytes starting at offset and return 1024.
	 */
	public int partialPut(ContentKey key, int offset, ByteBuffer[] data) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException, PartialPutException, SerializationDatabaseException, InvalidDataDatabaseException{
		byte[] b = IoUtils.concat(data);
		database.partialPut(key.getKey(), offset, b, 0, b.length);
		return b.length;
	}
	
	public void finishPartialPut(ContentKey key) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException, PartialPutException, SerializationDatabaseException{
		database.finishPartialPut(key.getKey());
	}
	
	public boolean contains(ContentKey key) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException{
		try {
			return database.contains(key.getKey());
		} catch (SerializationDatabaseException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
	
	public DataSource openFragment(ContentKey key) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException {
		try {
			
			final int valueLength = database.getValueLength(key.getKey());
			// A length of zero or less is treated as no fragment and gives null.
			if( valueLength <= 0 ){
				return null;
			}
			
			// Legacy values are read whole and checked against the key, and a failed check also
			// gives null. Other values are streamed in chunks and are not checked here.
			if( database.hasLegacyValue(key.getKey())){
				// legacy value, read it whole and check it
				
				byte[] b = database.get(key.getKey());
				key.checkIntegrity(b);
				return new ByteArraySource(b);
			}else{
				// allow partial reads
				return new FragmentStream(key, valueLength, this);			
			}
			
		} catch (SerializationDatabaseException e) {
			throw new ApplicationRuntimeException(e);
		} catch (IntegrityCheckFailedException e) {
			return null;
		}
	}

	/**
	 * @throws IOException If there's no fragment for the key 
	 */
	public byte[] getBytes(ContentKey key, int offset, int length) throws IOException, BasicFileOperationDatabaseException, DatabaseClosedDatabaseException {
		try {
			byte[] b = database.getBytes(key.getKey(), offset, length);
			if( b == null ){
				throw new IOException("fragment "+key+" not found");
			}else{
				return b;
			}
		} catch (SerializationDatabaseException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
	
	
	public long getOccupation() throws DatabaseClosedDatabaseException{
		return database.getSize();
	}
	
	public double occupationRatio() throws DatabaseClosedDatabaseException{
		// Occupation divided by the size limit; e.g. 50,000,000 bytes against a 100,000,000 limit
		// gives 0.5. With a zero limit, double division yields infinity, or NaN when occupation is
		// also zero.
		return (double)getOccupation() / settings.getSizeLimit();
	}
	
	public long capacity() {
		return settings.getSizeLimit();
	}
	
	public boolean isFull() throws DatabaseClosedDatabaseException{
		// Full at or above the limit; a NaN ratio compares false, so it counts as not full.
		if( occupationRatio() >= 1.0 ){
			return true;
		}else{
			return false;
		}
	}
	
	public void remove(ContentKey key) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException{
		try {
			database.remove(key.getKey());
		} catch (SerializationDatabaseException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
	
	public void reportStatistics(double ratio, BackupManager backupManager, SimpleAddress localAddress){
		QuotaSender sender = new QuotaSender(true);

		try {
			// The eviction listener given to the sender deletes fragments from this store when a
			// hash range comes back. A closed database during either occupation read ends the
			// report at that point.
			sender.sendRangeKeys(new FragmentEvictionListener(this), getOccupation(), settings.getSizeLimit(), ratio, backupManager.getBackupClient().createSession());
			
			Sampler.sample(new MemoryUsageMessage(getOccupation(), settings.getSizeLimit(), ratio, backupManager.getMachineId().getId(),
				localAddress.toString()));

		} catch (DatabaseClosedDatabaseException e) {
		}
	}

	public void close(){
		database.closeDB();
	}
	
}
