/*
 * Declares the requests a client can send on top of CommandApi. Each method takes a typed callback
 * that extends ErrorListener, plus the keys, cache entries, messages and signatures that make up
 * the request. Every method returns void, so any result can only come back through the callback.
 * ServerCommandDispatcher implements each method by packing its arguments into one message object
 * and handing that message and the callback to its connection.
 */
package app.rpc.command;

import app.access2.SealedKey;
import app.cache3.CacheEntry;
import app.element.FolderEntry;
import app.element2.Comment;
import app.element2.ScoreEntry;
import app.element2.ThumbnailElement;
import app.element3.LinkEntry;
import app.messages2.BaseMessage;
import app.messages2.KeyRelationsMessage;
import app.messages2.NotificationBatchMessage;
import app.protocol.SignedMessage;
import app.transaction3.TransactionData;
import service.CommandApi;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Action;
import transaction3.PendingChangesMessage;

public interface ServerCommandApi extends CommandApi {
	

	/**
	 * The dispatcher packs both keys and the limit into a KeyPairIntMessage, and answers go to a
	 * FileCallback, whose onFile receives a ByteBlock.
	 */
	public void sendRangeRequest(
			FileCallback callback,
			ElementKey key,
			ElementKey key2,
			int limit
			) ;
	
	/**
	 * The dispatcher sends this as an ElementStampMessage, and StampListCallback.onStamps is
	 * declared to receive a key, a limit and a stamp tuple array.
	 */
	public void sendStampRequest(
			StampListCallback callback,
			ElementKey key,
			int limit
			) ;
	
	public void sendSeekRequest(
			SeekCallback callback,
			ElementKey key
			) ;
	
	/**
	 * The dispatcher wraps the transaction, pending changes and both signature objects in a single
	 * TransactionRequest.
	 */
	public void sendLinkRequest(
			LinkCallback callback,
			TransactionData transaction,
			PendingChangesMessage pendingChanges,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) ;
		
	/**
	 * Despite the name, this follows the same pattern as the other methods and is sent as a
	 * SyncElementMessage carrying all seven arguments after the callback.
	 */
	public void sendStampUpdate(
			StampCallback callback,
			ElementKey key,
			CacheEntry cache,
			Comment comment,
			BaseMessage append,
			Action action,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) ;

	
	public void sendConflictRequest(
			ConflictCallback callback,
			HashKey hash,
			ElementKey element,
			CacheEntry cache,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) ;

	
	public void sendShareRequest(
			ShareCallback callback,
			ElementKey key,
			ElementKey target,
			CacheEntry cache,
			ElementKey element,
			BaseMessage message,
			AbstractSignedMessage signature
			) ;
	
	
	/**
	 * The pause and resume requests take identical arguments, so the message class chosen by the
	 * dispatcher (SignedElementMessage or SignedElementMessage2) is what tells them apart.
	 */
	public void sendPauseRequest(
			PauseCallback callback,
			ElementKey key,
			CacheEntry cache,
			AbstractSignedMessage signature
			) ;
	
	
	public void sendResumeRequest(
			ResumeCallback callback,
			ElementKey key,
			CacheEntry cache,
			AbstractSignedMessage signature
			) ;
	

	
	/**
	 * Takes two separate signatures, and the links and index arrays travel together in one
	 * AccessProofMessage.
	 */
	public void sendReleaseRequest(
			ReleaseCallback callback,
			ElementKey key, ElementKey element,
			CacheEntry cache,
			LinkEntry[] links,
			int[] index,
			Action action,
			SignedMessage signedMessage,
			AbstractSignedMessage signature,
			AbstractSignedMessage signature2
			) ;
	

	/**
	 * Passes both the old and the new LinkEntry along with an index, and the dispatcher sends all
	 * of them in a SignedLinkMessage.
	 */
	public void sendUpdateRequest(
			ElementCallback callback,
			ElementKey key,
			CacheEntry cache,
			LinkEntry old,
			LinkEntry link,
			int index,
			AbstractSignedMessage signature
			) ;

	
	public void sendArrayRequest(
			ArrayCallback callback,
			ElementKey key,
			CacheEntry cache,
			LinkEntry[] links,
			AbstractSignedMessage signature
			) ;
	
	
	public void sendLockRequest(
			LockCallback callback,
			ElementLink request,
			CacheEntry cache,
			ThumbnailElement[] thumbnails,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) ;
	

	
	/**
	 * The dispatcher sends these arguments as a CommitRequest.
	 */
	public void sendReplyRequest(
			ReplyCallback callback,
			TransactionData transaction,
			SealedKey sealedKey,
			KeyRelationsMessage keyRelations,
			NotificationBatchMessage notifications,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) ;

	
	public void sendChunkRequest(
			ChunkCallback callback,
			CacheEntry[] cache,
			KeyRelationsMessage relations,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) ;

	
	/**
	 * Despite its name, this takes a StampArrayCallback rather than KeyCallback, and the
	 * dispatcher sends a PostedItemsMessage.
	 */
	public void sendKeyRequest(
			StampArrayCallback callback,
			ElementKey key,
			FolderEntry[] entries
			) ;
	

	public void sendListRequest(
    		ListCallback callback,
    		TransactionData transaction,
    		ScoreEntry scoreEntry,
    		ElementLink[] links,
    		BaseMessage append,
			AbstractSignedMessage signature
    		) ;
	
	/**
	 * The dispatcher sends the key pair as an ElementKeyPairMessage2, and answers arrive as a
	 * ByteBlock through BlockCallback.
	 */
	public void sendBlockRequest(
			BlockCallback callback,
			ElementKey key,
			ElementKey key2
			) ;
}
