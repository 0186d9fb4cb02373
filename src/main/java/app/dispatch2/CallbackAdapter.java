/*
 * Adapts a SearchAnswerCallback to the SearchResultCallback interface. Both exception callbacks
 * pass straight to the wrapped target, and a single search result is handed on as the target's
 * finished notification.
 */
package app.dispatch2;

import app.search.SearchAnswerCallback;
import app.search.SearchResultCallback;

import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

import metadata.RootDescriptor;

class CallbackAdapter implements SearchResultCallback {
	private final SearchAnswerCallback target;
	final ElementWriter owner;
	
	CallbackAdapter(ElementWriter owner, SearchAnswerCallback target) {
		super();
		this.owner = owner;
		this.target = target;
	}

	public void onRemoteException(RemoteException e) {
		target.onRemoteException(e);
	}

	public void onIOException(IOException e) {
		target.onIOException(e);
	}

	public void onSearchResult(RootDescriptor result) {
		target.onSearchFinished(result);
	}

}
