/*
 * Builds the world perspective from two or three paged containers and fills them through item
 * cache queries. The constructor passes the containers to the superclass, stores the sort mode and
 * then calls loadCurrentKey. loadKey starts up to three queries with this object as the callback.
 * Their results come back through the three listener methods: onElementBatch loads at index 0,
 * onKeyResult loads at index -1, and onSize replaces the sorted items of the list.
 */
package app.context;

import search.api.ElementBatchListener;
import search.api.KeyResultListener;
import search.api.SizeListener;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.service.context.ContainerContext;
import com.lanladex.service.context.EPerspective;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.container.ContextList;
import com.lanladex.service.model.container.PagedContainer;
import com.lanladex.service.model.container.SortedContextList;
import com.lanladex.service.model.container.WorldHomeContext;
import application.ClientApplication;
import blocks.FixedBlockSet;
import app.publicdata.PublicHeaderBlock;
import storage.index.IndexNode;

import java.util.ArrayList;
import java.util.List;

public class WorldContext extends ContainerContext implements KeyResultListener , SizeListener, ElementBatchListener {
		
	/**
	 * Sort order passed to queryRanges; the two shorter constructors default it to 1.
	 */
	private short sortMode;
	
	public WorldContext() {
		this((byte) 0);
	}
	
	public WorldContext(byte mode) {
		this(mode, (short) 1);
	}
	
	public WorldContext(byte mode, short sortMode) {
		// For mode -2 the superclass receives 0, while createContainers still receives -2
		// unchanged.
		super(EPerspective.WORLD.getName(), mode == -2 ? (byte) 0 : mode, createContainers(mode));
		this.sortMode = sortMode;
		loadCurrentKey();
	}
	
	private static PagedContainer[] createContainers(byte mode) {
		List<PagedContainer> containerList = new ArrayList<PagedContainer>();
		containerList.add(new PagedContainer(Messages.getString("WorldHomeContext.top"), 30, EScope.WORLD_TOP, mode)); //$NON-NLS-1$
		
		// Only the featured container can be dropped, so the array holds top, then featured if
		// present, then recent.
		try {
			containerList.add(new WorldHomeContext(EScope.WORLD_FEATURED, mode));
		} catch (ItemEmptyException ex) {
			// the featured container is left out when it has no items
		}
				
		containerList.add(new PagedContainer(Messages.getString("WorldHomeContext.3"), 30, EScope.WORLD_RECENT, mode)); //$NON-NLS-1$
		
		PagedContainer[] containers = containerList.toArray(new PagedContainer[containerList.size()]);
		
		return containers;
	}
	
	@Override
	protected void loadKey(ElementKey key) {

		// merge is true only when no user is logged in, and it is passed to every query below.
		boolean merge = !isLoggedIn();
	    
		// load top public myFiles
		ClientApplication.getItemCache().queryRanges(this, key, sortMode, 0, 30, getMode(), merge);

		// load featured public myFiles
		ClientApplication.getItemCache().queryBlocks(this, key, 0, 30, getMode(), merge);

		// In modes 5 and 6 the third query is not issued.
		if ( (getMode() != 6) && 
			 (getMode() != 5) )
		{
			// load recent public myFiles
			ClientApplication.getItemCache().queryKinds(this, key, 1, getMode(), 40, merge);
		}
	    

	}
	
	@Override
	protected ContextList createContainer(PagedContainer[] containers) {
		// Every container starts hidden, whatever kind of list is built below.
		for (PagedContainer pagedContainer : containers) {
			pagedContainer.setVisible(false);
		}
		
		if ( (getMode() != 5) &&
			 (getMode() != 6) )
		{
		    // Modes other than 5 and 6 get a SortedContextList, which onSize casts to; its flag is
		    // true only in mode 1.
		    return new SortedContextList(containers, getMode() == 1);
		} else {
			return super.createContainer(containers);
		}
	}
	
	public void onElementBatch(PublicHeaderBlock batch) {
		super.loadAt(0, batch);
	}
	
	public void onKeyResult(FixedBlockSet result) {
		super.loadAt(-1, result);
	}
	
	/**
	 * Casts the container to the SortedContextList that createContainer builds for modes other
	 * than 5 and 6. It takes the elements of the child selected by the current mode.
	 */
	public void onSize(IndexNode node) {
		((SortedContextList) getContainer()).setSortedItems(node.getChild(getMode()).getEntries());
		notifyListener(false);
	}
    
}
