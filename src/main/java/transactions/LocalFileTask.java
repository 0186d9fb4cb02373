package transactions;

import app.element.AccessRecord;
import app.element.FileElement;
import app.logging.ErrorReporter;
import app.protocol.messages3.PeerInfoMessage;
import app.transaction3.TransactionElements;

import chunk.Chunk;

import cipher.SymmetricKey;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.nio.ByteBuffer;

import transaction3.AbstractTransaction;

/**
 * Records a file's stored contents (its chunk) on the file element as registered, once the
 * contents are uploaded or registered. Only a new version gets a new time.
 */
public class LocalFileTask extends AbstractTransaction
{
	private KeyKey fileKey;
	private Chunk chunk;
	private boolean createNewVersion;
	private boolean metaOnly;

	public LocalFileTask(KeyKey fileKey, Chunk chunk, boolean createNewVersion, boolean metaOnly)
	{
		super(fileKey.user, fileKey.elem);
		this.fileKey = fileKey;
		this.chunk = chunk;
		this.createNewVersion = createNewVersion;
		this.metaOnly = metaOnly;
	}

	/**
	 * A pending upload the server reported: its chunk is recorded as a new version.
	 */
	public LocalFileTask(PeerInfoMessage pending)
	{
		this(pending.getKey(), pending.getPeer(), true, false);
	}

	/**
	 * Constructor used for deserialization.
	 */
	public LocalFileTask() {
	}

	/**
	 * Queues the task and waits until it is applied locally. A failure is only reported, as the
	 * contents stay stored either way.
	 */
	public void execute() throws NotLoggedInException
	{
		if (getTargetKey() == null) {
			throw new NotLoggedInException();
		}
		try {
			enqueueAndWait();
		} catch (TransactionExecutionException e) {
			ErrorReporter.reportErrorWithComment("Could not record contents of " + fileKey, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Queues the task without waiting.
	 */
	public void startTask()
	{
		enlist();
	}

	@Override
	protected void perform(TransactionElements elements) throws TransactionExecutionException
	{
		FileElement file = (FileElement) elements.getOwnElements()[0];
		AccessRecord current = file.getCurrentMeta();
		// The same chunk already recorded as registered: nothing changes.
		if (current != null && current.isRegistered() && current.getAccess().equals(chunk)) {
			return;
		}
		SymmetricKey ownerKey = current != null ? current.getOwnerKey() : null;
		// Only a new version gets a new time; metadata changes and re-registrations keep the
		// current record's time.
		boolean keepTime = current != null && (metaOnly || !createNewVersion);
		long time = keepTime ? current.getTimestamp() : ClockSync.getTimeMillis();
		file.applyChange(null, getOwner2(), getTargetKey(), new AccessRecord(chunk, ownerKey, time, true), null, file.getContent());
	}

	public KeyKey getFileKey()
	{
		return fileKey;
	}

	public Chunk getChunk()
	{
		return chunk;
	}

	@Override
	public short getType()
	{
		return 153;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int origPosition = super.getSizeHint(buffer);
		byte numFields = buffer.get();
		for (int i = 0; i < numFields; i++) {
			int ser = BufferCodec.readSerialized(buffer);
			int fid = buffer.getInt();
			int marker = buffer.position();
			switch (fid) {
			case 106079: fileKey = KeyKey.createFromData(buffer);
				break;
			case 94642797: chunk = Chunk.readChunk(buffer);
				break;
			case -1523095244: createNewVersion = BufferCodec.readBoolean(buffer);
				break;
			case -450617519: metaOnly = BufferCodec.readBoolean(buffer);
				break;
			default: readUnknownField(buffer, ser, fid, origPosition); break;
			}
			finishField(buffer, marker, ser, fid);
		}
		return origPosition + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int origPosition = super.getBodySize(buffer);
		int count = 0;
		int newpos = reserveFieldCount(buffer);
		if (fileKey != null) {
			count++;
			int offset = beginField(buffer, 106079);
			fileKey.toBytes(buffer);
			endField(buffer, offset);
		}
		if (chunk != null) {
			count++;
			int offset = beginField(buffer, 94642797);
			chunk.toBytes(buffer);
			endField(buffer, offset);
		}
		count++;
		int offset = beginField(buffer, -1523095244);
		BufferCodec.putBoolean(createNewVersion, buffer);
		endField(buffer, offset);
		count++;
		offset = beginField(buffer, -450617519);
		BufferCodec.putBoolean(metaOnly, buffer);
		endField(buffer, offset);
		writeFieldCount(buffer, (byte) count, newpos, origPosition);
		return origPosition + 1;
	}
}
