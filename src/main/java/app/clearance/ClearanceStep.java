/*
 * Runs one clearance for an access entry: start fires a ClearanceClimber at the entry's key, each
 * key the climb recovers is passed to the ShareOperation as a key share, and the first finish or
 * failure tells the ShareOperation the task is done.
 */
package app.clearance;

import app.access.AccessEntry;
import app.sharing.ShareOperation;
import services.ServiceLocator;

import cipher.SymmetricKey;

import app.logging.ErrorReporter;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementException;

public class ClearanceStep {

	private ShareOperation listener;
	private ElementKey elementKey;
	private AccessEntry element;
	/**
	 * Makes the end of the task be reported once; a second outcome is only logged with the root
	 * key.
	 */
	private boolean finished=false;
	private KeyKey rootKey;

	public ClearanceStep(ShareOperation listener, KeyKey rootKey, ElementKey elementkey, AccessEntry entry) {
		super();

		this.rootKey = rootKey;
		this.listener = listener;
		this.elementKey = elementkey;
		this.element = entry;
	}
	
	public void start() {
		
		ClearanceClimber climber = new ClearanceClimber(this, element);
		
		assert element.getElementKey().isOfTypes(ElementTypeGroups.PRIMARY_KEY_TYPES) || element.getElementKey().isOfTypes(ElementTypeGroups.SECONDARY_KEY_TYPES);
		
		ServiceLocator.getElementCache().fireEvent(null, new KeyKey(elementKey, element.getElementKey()), climber);
	}

	public void onKeyFound(ElementKey key, SymmetricKey value) {
		listener.addKeyShare(element.getElementKey(), rootKey, elementKey, key, value);
	}

	public void onFinished() {
		if (finished) {
			ErrorReporter.reportMessage("Clearance climber finish, " + rootKey);
			
		} else {
			finished=true;
			
			listener.taskFinished(this, elementKey);
		}
	}

	public void onFailure(ElementException lastError) {
		if (finished) {
			ErrorReporter.reportMessage("Clearance climber finish, " + rootKey);
			
		} else {
			finished=true;
			
			// Failure ends the task exactly like success; the error is not passed on.
			listener.taskFinished(this, elementKey);
		}
	}

}
