/*
 * Connects the friends perspective to two event sources and passes their changes on to the
 * context's listener. The constructor registers with the identity manager as a relation listener
 * and with the root item's notifier, then wraps that root in a FriendsContainer. Item events and
 * refreshes both end in the same contextChanged call, which is skipped while no listener is set.
 */
package app.context;

import services.ServiceLocator;
import app.transfer3.TransferListener;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.identity.RelationListener;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.RelationManager;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.service.context.BaseContext;
import com.lanladex.service.context.EPerspective;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.NotLoggedInModelException;
import com.lanladex.service.model.item.obtained.ObtainedItem;
import com.lanladex.service.model.item.obtained.RootItem;

public class FriendsContext extends BaseContext implements TransferListener, RelationListener  {
	
	private RelationManager relationSet;
	private FriendsContainer container;
	
	public FriendsContext() throws NotLoggedInModelException {
		super(EPerspective.FRIENDS.getName());
		// A NotLoggedInException raised anywhere in this block is rethrown wrapped in the
		// NotLoggedInModelException that the constructor declares.
		try {
			this.relationSet = ServiceLocator.getInstance().getIdentityManager();
			this.relationSet.addListener(this);
			RootItem root = ItemModel.getRootItem();
			root.getNotifier().register(this);
			this.container = new FriendsContainer(root);
		} catch (NotLoggedInException ex) {
			throw new NotLoggedInModelException(ex);
		}
	}

	/**
	 * The event, type and data are ignored, so any item change makes the listener reload the whole
	 * context.
	 */
	public void onEvent(ObtainedItem event, EEventType type, Object data) {
		if (getListener() != null) {
			getListener().contextChanged(this);
		}
	}
	
	@Override
	public FriendsContainer getContainer() {
		return container;
	}

	public void onRefreshed() {
		if (getListener() != null) {
			getListener().contextChanged(this);
		}
	}

	public void onRelationUpdated(ElementKey element,
			ElementRelation relation) {
		
	}

	

}
