/*
 * Adapts tag callbacks for a WorldSearchContext: tags go to the owner's onTag, remote exceptions
 * go to the error reporter, and I/O exceptions are dropped.
 */
package app.search2;

import app.logging.ErrorReporter;
import app.model.Bundle;
import com.lanladex.common.rmi.exception.RemoteException;
import java.io.IOException;
import search.api.TagListener;

class SearchListener implements TagListener {
	final WorldSearchContext owner;

	SearchListener(WorldSearchContext owner) {
		this.owner = owner;
	}

	public void onRemoteException(RemoteException e) {
		ErrorReporter.reportError(e);
	}

	public void onIOException(IOException ignore) {
		// I/O failures are ignored.
	}

	public void onTag(Bundle bundle) {
		owner.onTag(bundle);
	}
}
