/*
 * Paged-list context that wraps one or more paged containers in a ContextList and fills it as
 * results arrive. Results enter through loadAt, loadResult or loadItems. Index entries are wrapped
 * as links, the list is updated at a position, any stored error is cleared and the listener is
 * notified. A notification that fires a property change also marks the context completed. The mode
 * byte is fixed at construction, and a mode of 1 gives the list the VLC status.
 */
package com.lanladex.service.context;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.publik.Container;
import com.lanladex.common.publik.FanoutNode;
import com.lanladex.common.publik.IndexEntry;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.NotLoggedInModelException;
import com.lanladex.service.model.container.ContextList;
import com.lanladex.service.model.container.EContextStatus;
import com.lanladex.service.model.container.PagedContainer;

import application.ClientApplication;
import services.ServiceLocator;
import wrappers.LinkWrapper;

import java.util.ArrayList;

public abstract class ContainerContext extends BaseContext {
    private ContextList container;
    private boolean completed;
    private byte mode;

    public ContainerContext(String name, byte mode,
    		PagedContainer... contextContainer) {
        super(name);
        this.mode = mode;
		completed = false;
        // Runs after mode is assigned because createContainer reads getMode; swapping these lines
        // would always pass a null status.
        this.container = createContainer(contextContainer);
    }

    public ContainerContext(byte mode,
    		PagedContainer... contextContainer) {
    	// Needs at least one container; an empty argument list throws
    	// ArrayIndexOutOfBoundsException before anything is built.
    	this(contextContainer[0].getTitle(), mode, contextContainer);
    }

    protected void markCompleted() {
		completed = true;
    }

    protected boolean isLoggedIn() {
        // A NotLoggedInModelException is treated the same as being logged out.
        try {
        	return ServiceLocator.getSession().isLoggedIn();
        } catch (NotLoggedInModelException e) {
        }
		return false;
	}

	protected ContextList createContainer(PagedContainer[] contextContainer) {
    	
    	return new ContextList(contextContainer, getMode() == 1 ? EContextStatus.VLC : null);
    }

	protected int getDefaultCount() {
	    return 100;
	}
	
	protected int getDefaultOffset() {
		return 0;
	}

	@Override
	public ContextList getContainer() {
		return this.container;
	}

	public final byte getMode() {
		return mode;
	}

	public void loadAt(FanoutNode node) {
		loadAt(0, node);
	}

	public void loadAt(int position, FanoutNode node) {
		loadResult(position, node.toContainer(getMode()));
	}
	

    protected void loadCurrentKey() {
        try {
        	// the call below may throw InterruptedException without declaring it
        	if (false)
        		throw (InterruptedException) null;
        	loadKey(ItemModel.getRootItem().getParentKey());
        } catch (InterruptedException e) {
        	Thread.currentThread().interrupt();
        }
        
    }    

	protected abstract void loadKey(ElementKey key);

	protected ArrayList toItems(IndexEntry[] entries) {
        ArrayList result = new ArrayList(entries.length);
        for (int i = 0; i < entries.length; i++) {
            // Every link shares this context's list; an empty entries array gives an empty list.
            result.add(new LinkWrapper(getContainer(), entries[i]));
        }
        return result;
    }

	@Override
	public void notifyListener(boolean firePropertyChange) {
		
		if (firePropertyChange) {
			// Completion is set before the base class notifies, so the listener already sees it.
			markCompleted();
		}
	    
	    super.notifyListener(firePropertyChange);
	}
	
    public void loadResult(int position, Container containerItem) {
        loadItems(position, toItems(containerItem.getEntries()), containerItem.getCount(), containerItem.isSpecial());
    }
    
    
    public void loadItems(int position, ArrayList items, long count, boolean special) {
		completed = true;
		clearError();
        // The count and special flag come straight from the loaded result; loadAt(node), for
        // example, inserts at position 0.
        container.updateContext(position, items, count, special);
        
		notifyListener(true);
    }
    
}
