/*
 * Acts on a hash range reported back to the store: it drops the listed element keys from the
 * settings key store, records the new range start, then deletes every returned fragment key
 * directly from the store's database. Database failures are handled by kind: a closed database
 * ends the call with no further action, a serialization error becomes an unchecked exception, and
 * a file operation error is reported before the call returns.
 */
package app.fragments;

import preferences.Settings;
import app.logging.ErrorReporter;
import app.quota.RangeHashKeysListener;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.SerializationDatabaseException;

/**
 * Removes the fragments returned for a hash range from the store.
 *
 */
class FragmentEvictionListener implements RangeHashKeysListener{

	final FragmentStore store;

	
	FragmentEvictionListener(FragmentStore store){
		this.store = store;
	}
	
	public void notifyHashRange(HashKey[] deadFragments, long start,
			ElementKey[] toRemove) {
		try {
			Settings.getInstance().getKeyStore().removeKeys(toRemove);
			
			Settings.getInstance().getKeyStore().updateRangeStart(start);
			
			if( deadFragments != null ) {
				// simply delete everything that was returned
				for(HashKey hashKey : deadFragments){
					store.database.remove(hashKey.getKey());
				}
			}
			
		} catch (DatabaseClosedDatabaseException e) {
		} catch (SerializationDatabaseException e) {
			throw new ApplicationRuntimeException(e);
		} catch (BasicFileOperationDatabaseException e) {
			ErrorReporter.reportError(e);
		}
	}

	public void onIOException(IOException ioe) {
	}

	/**
	 * Remote failures are only reported; nothing is retried here.
	 */
	public void onRemoteException(RemoteException remoteException) {
		ErrorReporter.reportError(remoteException);
	}
	
}
