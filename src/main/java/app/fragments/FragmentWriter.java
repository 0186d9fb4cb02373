/*
 * Write side of fragment storage in three steps: preparePartialPut with the total size, any number
 * of partialPut calls placing data at byte offsets, then finishPartialPut; partialPut returns the
 * number of bytes it wrote. remove deletes a fragment by key. FragmentStore implements each by
 * passing the key bytes to its database.
 */
package app.fragments;

import com.lanladex.common.data.ContentKey;

import java.nio.ByteBuffer;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.InvalidDataDatabaseException;
import solrira.exception.PartialPutException;
import solrira.exception.SerializationDatabaseException;

public interface FragmentWriter {

	public void preparePartialPut(ContentKey key, int size) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException, SerializationDatabaseException;	
	public int partialPut(ContentKey key, int offset, ByteBuffer[] buffer) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException, PartialPutException, SerializationDatabaseException, InvalidDataDatabaseException;	
	public void finishPartialPut(ContentKey key) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException, PartialPutException, SerializationDatabaseException;	
	public void remove(ContentKey key) throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException ;
	
}
