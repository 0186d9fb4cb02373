package app.notification;

import app.model2.RelationRequestBuilder;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.identity.RelationListener;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.service.context.BaseContext;
import com.lanladex.service.context.EPerspective;
import com.lanladex.service.model.NotLoggedInModelException;
import com.lanladex.service.model.container.AbstractContextList;
import com.lanladex.service.model.container.ContainerBase;
import com.lanladex.service.model.container.ContextMarker;

import java.util.ArrayList;

/**
 * News perspective: the logged-in user's open friend requests, group invitations and member
 * requests, built again whenever a relation changes.
 */
public class NotificationContext extends BaseContext implements RelationListener {

	/** The request containers the context shows; a kind without requests is left out. */
	public static class RequestList extends AbstractContextList {
		private ContainerBase[] containers = new ContainerBase[0];

		public synchronized ContainerBase[] getContainers() {
			return containers;
		}

		synchronized void setContainers(ContainerBase[] containers) {
			this.containers = containers;
		}
	}

	private final RelationRequestBuilder builder;
	private final RequestList requests = new RequestList();

	public NotificationContext() throws NotLoggedInModelException {
		super(EPerspective.NEWS.getName());
		builder = new RelationRequestBuilder();
		builder.addListener(this);
		rebuild();
	}

	private void rebuild() {
		ArrayList list = new ArrayList(3);
		ContainerBase c = builder.friendRequestsContainer(requests);
		if (c != null) list.add(c);
		c = builder.groupInvitationsContainer(requests);
		if (c != null) list.add(c);
		c = builder.memberRequestsContainer(requests);
		if (c != null) list.add(c);
		requests.setContainers((ContainerBase[]) list.toArray(new ContainerBase[list.size()]));
	}

	@Override
	protected ContextMarker getContainer() {
		return requests;
	}

	public void onRelationUpdated(ElementKey group, ElementRelation r) {
		rebuild();
		notifyListener(false);
	}

	public void onRefreshed() {
		rebuild();
		notifyListener(false);
	}
}
