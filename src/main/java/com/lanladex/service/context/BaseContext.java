/*
 * Base for browsing contexts that keep a display name, a title and the last error, and report each
 * change to one optional listener. Constructors take the name and title either from a string or
 * from a loaded container item; subclasses supply the container. Error callbacks store the
 * exception and then notify. The first notification records how many milliseconds passed since
 * construction.
 */
package com.lanladex.service.context;

import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.exception.RemoteFeedbackException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.container.ContextMarker;
import com.lanladex.service.model.item.obtained.ContainerItem;

import app.logging.ErrorReporter;

import java.io.IOException;

public abstract class BaseContext {

    private ContextListener listener;
    
    private String name ;
    private String title;
    private Exception error;
    
    private long startTime;
    /**
     * Stays 0 until the first notification, so only the delay before that first notification is
     * kept.
     */
    private int elapsed =0;
    
	public BaseContext() {
		this.startTime = System.nanoTime();
		
	}
    
    public BaseContext(String name) {
        this();
        this.name = name;
        this.title = name;        
    }
    public BaseContext(ContainerItem item) {
    	this();
		
    	try {
			item.ensureLoaded(3000);
	    	// There are three cases. A root item named like its user gets the My Files title. A
	    	// root item or a same-named item gets its own name. Anything else gets "user > item",
	    	// so user "ann" with item "docs" gives "ann > docs".
	    	if (item.isRoot() || item.getNameData().getName().equalsIgnoreCase(item.getUserItem().getNameData().getName()))
				if (item.isRoot() && item.getNameData().getName().equalsIgnoreCase(item.getUserItem().getNameData().getName())) {
					name = item.getNameData().getName();
					this.title = EPerspective.MY_FILES.getName();
				}
				else {
					name = item.getNameData().getName();
					this.title = item.getNameData().getName();
				}
	    	else {
	    		name = item.getNameData().getName();
	    		this.title = item.getUserItem().getNameData().getName() + " > " + item.getNameData().getName();
	    	}
		} catch (ItemEmptyException e) {
		    name = "";
            this.title = "";
		} catch (InterruptedException e) {
		    name = "";
            this.title = "";
		    // Restores the interrupt flag so callers can still see that the thread was
		    // interrupted.
		    Thread.currentThread().interrupt();
		}
    }

    protected void notifyListener(boolean firePropertyChange) {
		
    	// milliseconds until the first notification
    	if (elapsed == 0) elapsed =  (int) ((System.nanoTime() - startTime) / 1000000);
    	ContextListener l = getListener();
        if (l != null) {
        	l.contextChanged(this);
        }
	}

	public ContextListener getListener() {
		return listener;
	}

	public void setListener(ContextListener listener) {
		this.listener = listener;
	}
	
    protected abstract ContextMarker getContainer();

	public final void onIOException(final IOException e) {
		error = e;
		notifyListener(true);
	}
	
	public final void onRemoteException(final RemoteException e) {
		// A wrapped FeedbackException is stored unwrapped. Only exceptions of neither feedback
		// kind are printed and reported.
		if (e.getCause() instanceof FeedbackException ) {
			error = (FeedbackException) e.getCause();
		}
		else if (e instanceof RemoteFeedbackException) {
			error = e;
		}
		else {
			e.printStackTrace();
			ErrorReporter.reportError(e);
			error = e;
		}
		notifyListener(true);
	}


	public Exception getError() {
		return error;
	}

	public void clearError() {
		error = null;
	}
	public ContainerItem getObtainedItem() {
		// Yields null whenever the subclass container is not a ContainerItem.
		return getContainer() instanceof ContainerItem ? (ContainerItem) getContainer() : null;
	
	}
    
}
