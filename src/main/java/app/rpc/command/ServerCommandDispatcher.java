/*
 * Implements ServerCommandApi as a client of the meta server frontend, on top of AbstractClient.
 * Every send method builds one message object from its arguments and passes it, together with the
 * inherited protocolFactory, the value of getServerType() and the caller's callback, to the
 * inherited connection. None of the methods here calls the callback or waits for an answer.
 * Because each send reads getServerType() instead of a constant, a subclass that overrides it
 * changes where every request is routed.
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
import app.messages3.AccessProofMessage;
import app.messages3.CommitRequest;
import app.messages3.ElementKeyMessage;
import app.messages3.ElementKeyPairMessage2;
import app.messages3.ElementStampMessage;
import app.messages3.EncryptedLinksMessage;
import app.messages3.KeyPairIntMessage;
import app.messages3.LinkArrayMessage;
import app.messages3.LinkListMessage;
import app.messages3.MessageDecoder;
import app.messages3.PostedItemsMessage;
import app.messages3.SignedElementKeysMessage;
import app.messages3.SignedElementMessage;
import app.messages3.SignedElementMessage2;
import app.messages3.SignedHashMessage;
import app.messages3.SignedLinkMessage;
import app.messages3.SynchronizableIdsMessage;
import app.messages3.SyncElementMessage;
import app.messages3.TransactionRequest;
import app.protocol.SignedMessage;
import app.transaction3.TransactionData;
import client.AbstractClient;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Action;
import transaction3.PendingChangesMessage;

/**
 * Sends requests to the meta server frontend.
 */
public class ServerCommandDispatcher extends AbstractClient implements ServerCommandApi {

	
	
	/**
	 * The no-argument form delegates with secure set to false.
	 */
	public ServerCommandDispatcher() {
		this(false);
	}
	
	
	/**
	 * Each instance gets its own new MessageDecoder; the second constructor argument is passed as
	 * null, and secure is forwarded to AbstractClient unchanged.
	 */
	public ServerCommandDispatcher(boolean secure) {
		super(new MessageDecoder(), null, secure);
	}

	
	/**
	 * Returns META, the server type that every send method below passes to connection.send.
	 */
	@Override
	public EServerType getServerType()  {
		return EServerType.META;
	}
	
	/**
	 * Pairs with getServerType so that requests target the FRONTEND service of the META server.
	 */
	@Override
	public EServiceType getServiceType()  {
		return EServiceType.FRONTEND;
	}
	
	

	/**
	 * Both keys and the limit travel in one KeyPairIntMessage; the FileCallback is passed through
	 * untouched to connection.send.
	 */
	public void sendRangeRequest(
			FileCallback callback,
			ElementKey key,
			ElementKey key2,
			int limit
			) {

		connection.send( protocolFactory, 
				getServerType(), new KeyPairIntMessage(key, key2, limit), callback);
	}
	

	/**
	 * Only the key and limit are sent; StampListCallback.onStamps is declared to take the same key
	 * and limit back alongside the tuples.
	 */
	public void sendStampRequest(
			StampListCallback callback,
			ElementKey key,
			int limit
			) {

		connection.send( protocolFactory, getServerType(), new ElementStampMessage(key, limit), callback);
	}
	

	/**
	 * The smallest request here: only the key is wrapped, in an ElementKeyMessage.
	 */
	public void sendSeekRequest(
			SeekCallback callback,
			ElementKey key
			) {

		connection.send( protocolFactory, getServerType(), new ElementKeyMessage(key), callback);
	}
	

	/**
	 * The transaction, pending changes, signed message and signature are bundled into a
	 * TransactionRequest in parameter order.
	 */
	public void sendLinkRequest(
			LinkCallback callback,
			TransactionData transaction,
			PendingChangesMessage pendingChanges,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) {
		
		connection.send( protocolFactory, getServerType(),
				new TransactionRequest(transaction, pendingChanges, signedMessage, signature), callback);
	}
		
	/**
	 * All seven request arguments go into one SyncElementMessage in the same order as the
	 * parameters.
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
			) {
		
		connection.send( protocolFactory, getServerType(),
				new SyncElementMessage(key, cache, comment, append, action, signedMessage, signature), callback);
	}

	
	/**
	 * The hash, element, cache entry and both signature objects form a SignedHashMessage.
	 */
	public void sendConflictRequest(
			ConflictCallback callback,
			HashKey hash,
			ElementKey element,
			CacheEntry cache,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) {

		connection.send( protocolFactory, getServerType(),
				new SignedHashMessage(hash, element, cache, signedMessage, signature), callback);
	}

	
	/**
	 * The constructor arguments keep the parameter order (key, target, cache, element, message,
	 * signature), so reordering the parameters here would silently change the request fields.
	 */
	public void sendShareRequest(
			ShareCallback callback,
			ElementKey key,
			ElementKey target,
			CacheEntry cache,
			ElementKey element,
			BaseMessage message,
			AbstractSignedMessage signature
			) {

		connection.send( protocolFactory, getServerType(),
				new SignedElementKeysMessage(key, target, cache, element, message, signature), callback);
	}
	
	
	/**
	 * Same arguments as sendResumeRequest; only the SignedElementMessage class distinguishes a
	 * pause on the wire.
	 */
	public void sendPauseRequest(
			PauseCallback callback,
			ElementKey key,
			CacheEntry cache,
			AbstractSignedMessage signature
			) {
		
		connection.send( protocolFactory, getServerType(), new SignedElementMessage(key, cache, signature), callback);
	}
	
	
	/**
	 * Same arguments as sendPauseRequest; SignedElementMessage2 is what marks this as a resume.
	 */
	public void sendResumeRequest(
			ResumeCallback callback,
			ElementKey key,
			CacheEntry cache,
			AbstractSignedMessage signature
			) {
		
		connection.send( protocolFactory, getServerType(), new SignedElementMessage2(key, cache, signature), callback);
	}
	

	
	/**
	 * Both signatures and the links and index arrays go into one AccessProofMessage, which assumes
	 * the caller has built the arrays to match each other.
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
			) {
		
		connection.send( protocolFactory, getServerType(),
				new AccessProofMessage(key, element, cache, links, index, action, 
						signedMessage, signature, signature2), callback);
	}
	

	/**
	 * The old and new LinkEntry values plus index are sent together in a SignedLinkMessage.
	 */
	public void sendUpdateRequest(
			ElementCallback callback,
			ElementKey key,
			CacheEntry cache,
			LinkEntry old,
			LinkEntry link,
			int index,
			AbstractSignedMessage signature
			) {

		connection.send( protocolFactory, getServerType(),
				new SignedLinkMessage(key, cache, old, link, index, signature), callback);
	}

	
	/**
	 * The whole links array is sent in one EncryptedLinksMessage with the key, cache entry and
	 * signature.
	 */
	public void sendArrayRequest(
			ArrayCallback callback,
			ElementKey key,
			CacheEntry cache,
			LinkEntry[] links,
			AbstractSignedMessage signature
			) {
		
		connection.send( protocolFactory, getServerType(),
				new EncryptedLinksMessage(key, cache, links, signature), callback);
	}
	
	
	/**
	 * The ElementLink request, cache entry, thumbnails and both signature objects are sent as a
	 * LinkArrayMessage.
	 */
	public void sendLockRequest(
			LockCallback callback,
			ElementLink request,
			CacheEntry cache,
			ThumbnailElement[] thumbnails,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) {

		connection.send( protocolFactory, getServerType(),
				new LinkArrayMessage(request, cache, thumbnails, signedMessage, signature), callback);
	}
	

	
	/**
	 * The sealed key, key relations and notifications are combined with the transaction and
	 * signatures into a CommitRequest.
	 */
	public void sendReplyRequest(
			ReplyCallback callback,
			TransactionData transaction,
			SealedKey sealedKey,
			KeyRelationsMessage keyRelations,
			NotificationBatchMessage notifications,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) {

		connection.send( protocolFactory, getServerType(),
				new CommitRequest(transaction, sealedKey, keyRelations, notifications, signedMessage, signature), callback);
	}

	
	/**
	 * Takes an array of cache entries rather than one, and sends it with the relations and
	 * signatures in a SynchronizableIdsMessage.
	 */
	public void sendChunkRequest(
			ChunkCallback callback,
			CacheEntry[] cache,
			KeyRelationsMessage relations,
			SignedMessage signedMessage,
			AbstractSignedMessage signature
			) {

		connection.send( protocolFactory, getServerType(),
				new SynchronizableIdsMessage(cache, relations, signedMessage, signature), callback);
	}

	
	/**
	 * The key and folder entries become a PostedItemsMessage, and any answer is delivered through
	 * the StampArrayCallback.
	 */
	public void sendKeyRequest(
			StampArrayCallback callback,
			ElementKey key,
			FolderEntry[] entries
			){
		
		connection.send( protocolFactory, getServerType(), new PostedItemsMessage(key, entries), callback);
	}
	

    /**
     * Sends the transaction, score entry, links, appended message and signature as a
     * LinkListMessage.
     */
    public void sendListRequest(
    		ListCallback callback,
    		TransactionData transaction,
    		ScoreEntry scoreEntry,
    		ElementLink[] links,
    		BaseMessage append,
			AbstractSignedMessage signature
    		) {

		connection.send( protocolFactory, getServerType(),
				new LinkListMessage(transaction, scoreEntry, links, append, signature), callback);
	}
	
    
	/**
	 * Both keys go into an ElementKeyPairMessage2, and answers reach BlockCallback.onBlock as a
	 * ByteBlock.
	 */
	public void sendBlockRequest(
			BlockCallback callback,
			ElementKey key,
			ElementKey key2
			){
		
		connection.send( protocolFactory, getServerType(), new ElementKeyPairMessage2(key, key2), callback);
	}
	
}
