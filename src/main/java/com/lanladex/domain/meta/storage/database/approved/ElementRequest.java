/*
 * Tracks one server fetch for a single element and the callbacks waiting on it. The first start
 * call sends a range request carrying the cached version or -1, moves the state to SENT_TO_SERVER
 * and queues callbacks; once COMPLETED, start and addCallback throw RequestExpiredException with
 * the result. Replies arrive through onFile, onBlock, onRemoteException or onIOException, each
 * storing elem or failure and passing the request to the stamp service. onCacheReady merges the
 * element into the cache, then completes or waits in DECRYPTING for onElementAvailable or onError.
 * notifyEvent finally answers every callback and queues an event.
 */
package com.lanladex.domain.meta.storage.database.approved;

import app.rpc.command.ByteBlock;
import app.rpc.command.FileCallback;
import app.rpc.command.BlockCallback;

import com.lanladex.common.persistence.serialization.ObjectSerializer;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.ArrayTools;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.ElementReceptionFailedException;

import meta.element.MetaElement;

import callback.ElementCallback;

import app.logging.ErrorReporter;

import services.ServiceLocator;

import java.io.IOException;

/**
 * This structure collects all requests to one element. It
 * (a) retrieves the element from server,
 * (b) decrypts the element if necessary and
 * (c) notifies all waiting callbacks about the availability of the element.
 */
public class ElementRequest implements FileCallback, BlockCallback, ElementEventListener
{
	private RequestRegistry registry;
	private KeyKey key;
	/**
	 * The fetched or reused element; it stays null when the request failed.
	 */
	private MetaElement elem;
	private MetaElement initialElement;
	/**
	 * Set when no usable element arrived; complete and notifyEvent depend on either elem or
	 * failure being set.
	 */
	private ElementException failure;

	private ElementCallback[] callbacks;

	private ERequestState state;
	
	private boolean disposed;

	public ElementRequest(
		RequestRegistry registry,
		KeyKey key,
		MetaElement initialElement)
	{
		this.registry = registry;
		this.key = key;
		this.initialElement = initialElement;
		disposed = false;
		state = ERequestState.CREATED;
		// initialElement must belong to the same key, because its version is what the server
		// compares against.
		assert initialElement == null
			|| initialElement.getGroupKeyPair().equals(key) : initialElement
			.getGroupKeyPair()
			+ ", " + key;
	}

	/**
	 * Throws RequestExpiredException without declaring it.
	 */
	public void start(ElementCallback callback)
	{
		synchronized (this)
		{
			switch (state)
			{
				case CREATED:
					if (initialElement == null)
					{
						// no cached version: -1 matches none, so the server sends the element
						ServiceLocator.getInstance().getMetaServer()
							.sendRangeRequest(this, key.user, key.elem, -1);
					}
					else
					{
						ServiceLocator.getInstance().getMetaServer().sendRangeRequest(
							this,
							key.user,
							key.elem,
							initialElement.getVersion2());
					}
					state = ERequestState.SENT_TO_SERVER;
					// $FALL-THROUGH$
				case SENT_TO_SERVER:
					addCallback(callback);
					return;
				case COMPLETED:
					throw ElementRequest.<RuntimeException>sneakyThrow(
						new RequestExpiredException(elem, failure));
				// This is the DECRYPTING case: the element exists but is not readable yet, so the
				// callback is answered outside the lock.
				default:
					// Exit the synchronized block before notifying the callback.
					break;
			}
		}
		if (callback.acceptsReadable(elem))
		{
			callback.onReadable(elem);
		}
		else if (callback.wantsDecryption())
		{
			addCallback(callback);
		}
		else
		{
			callback.onNotReadable();
		}
	}

	/**
	 * Each add copies into an array one slot longer. Once the request is completed it throws, so
	 * the caller takes the finished result from the exception.
	 */
	private synchronized void addCallback(ElementCallback callback)
	{
		if (state == ERequestState.COMPLETED)
		{
			throw ElementRequest.<RuntimeException>sneakyThrow(
				new RequestExpiredException(elem, failure));
		}
		if (callbacks == null)
		{
			callbacks = new ElementCallback[] { callback};
		}
		else
		{
			ElementCallback[] newCallbacks =
				new ElementCallback[callbacks.length + 1];
			callbacks = (ElementCallback[]) ArrayTools.append(callbacks, callback, newCallbacks);
		}
	}

	/**
	 * A null file means that the initial element is still current.
	 */
	public void onFile(ByteBlock file)
	{
		if (file == null)
		{
			assert initialElement != null : getKey() + ", " + file;
			elem = initialElement;
			// Reusing the cached copy still goes through onApproved, like a freshly received
			// block.
			registry.getStampService().onApproved(this);
		}
		else
		{
			onBlock(file);
		}
	}

	public void onBlock(ByteBlock block)
	{
		assert block != null;
		try
		{
			MetaElement message =
				(MetaElement) ObjectSerializer.INSTANCE.getSerializationManager()
					.readFrom(block.toByteBuffer());
			// A reply for a different key is treated as a remote failure instead of being stored.
			if (message.getGroupKeyPair().equals(key))
			{
				this.elem = message;
				message.onRefresh();
				registry.getStampService().onApproved(this);
			}
			else
			{
				onRemoteException(
					new RemoteException(
						"Wrong key: " + message.getGroupKeyPair() + ", "
							+ key + ", " + block.toByteBuffer().remaining()));
			}
		}
		catch (ApplicationRuntimeException e)
		{
			ErrorReporter
				.reportErrorWithComment(
					"Invalid element: " + key, e);
			onRemoteException(new RemoteException(e));
		}
		catch (AssertionError e)
		{
			ErrorReporter
				.reportErrorWithComment(
					"Invalid element: " + key, e);
			onRemoteException(new RemoteException(e));
		}
	}

	public void onRemoteException(RemoteException ex)
	{
		// Element failures from the server are kept as they are, and deletion or never-existed is
		// also recorded in the registry. Any other cause becomes a reception failure.
		if (ex.getCause() instanceof ElementException)
		{
			try
			{
				failure = (ElementException) ex.getCause();
				assert failure.getKey().equals(key.elem) : ex
					+ ", " + failure + ", " + key + ", " + failure.getKey();
				if (failure instanceof ElementDeletedException)
				{
					registry.markDeleted(key);
				}
				else if (failure instanceof ElementNeverExistedException)
				{
					registry.markNeverExisted(key);
				}
			}
			catch (AssertionError e)
			{
				ErrorReporter.reportError(e);
				failure = new ElementReceptionFailedException(key, e);
			}
		}
		else
		{
			ErrorReporter.reportError(ex);
			failure = new ElementReceptionFailedException(key, ex);
		}
		registry.getStampService().onApproved(this);
	}

	public void onIOException(IOException ex)
	{
		// On an I/O failure a cached copy, if present, becomes the result; only without one does
		// the request fail.
		if (initialElement == null)
		{
			failure = new ElementReceptionFailedException(key, ex);
		}
		else
		{
			this.elem = initialElement;
		}
		registry.getStampService().onApproved(this);
	}

	/**
	 * Merging may replace elem with the cache's instance, for example a stored version 5 when
	 * version 3 was fetched, so callbacks see the copy the cache keeps.
	 */
	public void onCacheReady(ElementCache cache)
	{
		assert Thread.currentThread().getName().equals("TP Monitor");
		if (elem != null)
		{
			elem = cache.mergeElement(elem);
		}
		synchronized (this)
		{
			assert state != ERequestState.COMPLETED;
			if (elem == null)
			{
				assert failure != null;
				complete();
				return;
			}
			
			assert elem.getGroupKeyPair().equals(key) : elem.getGroupKeyPair()
			+ ", " + key;
			assert elem.getKey().getElementType() == key.getElementType() : elem.getGroupKeyPair()
				+ ", " + key;
		}
		for (ElementCallback cb : callbacks)
		{
			cb.acceptsReadable(elem);
		}

		synchronized (this)
		{
			if (elem.isReadable())
			{
				complete();
				return;
			}
			else
			{
				// DECRYPTING makes later start calls answer directly and lets onError record a
				// decryption failure.
				state = ERequestState.DECRYPTING;
			}
		}
		// At this point, it it safe to pass this request to the decryption
		// service.
		assert state == ERequestState.DECRYPTING;
		
		// Callbacks that do not want decryption are told now; the others wait for completion.
		for (int i = 0; i < callbacks.length; i++)
		{
			if (!callbacks[i].wantsDecryption())
			{
				callbacks[i].onNotReadable();
			}
		}
		// This request is the listener, so onElementAvailable or onError ends the wait.
		elem.notifyWhenAvailable(this);
	}

	/**
	 * Runs at most once per request. The stamp is the element's version, Integer.MAX_VALUE for a
	 * deletion, or -1 for other failures, which leaves the stored stamp as it is. A disposed
	 * request skips the registry, but onApprovalFailure is called in every case.
	 */
	private void complete()
	{
		if (state != ERequestState.COMPLETED)
		{
			state = ERequestState.COMPLETED;
			if (!disposed)
			{
				int stamp;
				if (elem == null)
				{
					if (failure instanceof ElementDeletedException)
					{
						stamp = Integer.MAX_VALUE;
					}
					else
					{
						// Do not modify the stamp on service failures.
						stamp = -1;
					}
				}
				else
				{
					stamp = elem.getVersion2();
				}
				registry.removeRequest(key, stamp, this);
			}
			registry.getStampService().onApprovalFailure(this);
		}
	}

	public void notifyEvent(EventManager manager)
	{
		assert state == ERequestState.COMPLETED;
		// An element that is still unreadable counts as a failure, so failure must be set in that
		// case.
		if (elem == null || !elem.isReadable())
		{
			assert failure != null;
			for (ElementCallback c : callbacks)
			{
				c.onError(failure);
			}
			manager.enqueue(new MetaEvent(key, failure, failure.getEventType()));
		}
		else
		{
			for (ElementCallback c : callbacks)
			{
				c.onReadable(elem);
			}
			manager.enqueue(elem.getChangeEvent());
		}
	}

	public void onElementChanged(MetaElement changedElem)
	{
		assert changedElem == elem : changedElem.getKey() + ", " + elem.getKey()
			+ ", " + this.key;
	}

	public synchronized void onElementAvailable(MetaElement element)
	{
		assert element == elem : element.getKey() + ", " + elem.getKey() + ", "
			+ this.key;
		complete();
	}

	/**
	 * A failure is recorded only while decrypting; calls after completion are ignored.
	 */
	public synchronized void onError(ElementException ex)
	{
		if (state == ERequestState.DECRYPTING)
		{
			this.failure = ex;
			complete();
		}
		else
		{
			assert state == ERequestState.COMPLETED : state;
		}
	}

	public void dispose()
	{
		disposed = true;
	}

	public KeyKey getKey()
	{
		return key;
	}

	/**
	 * True once a reply, either an element or a failure, has been stored.
	 */
	public boolean hasResult()
	{
		return elem != null || failure != null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
