/*
 * Builds request containers from the session's relation data. Each public container method locks
 * the shared RelationIndex and turns relation maps into KeyWrapper items through
 * buildRequestItems. It then wraps them in a ContainerBase titled from Messages with view
 * EView.REQUEST. The RelationManager is fetched once in the constructor, so construction needs a
 * logged-in session, and listeners added later attach to that same manager.
 */
package app.model2;

import wrappers.ItemWrapper;
import wrappers.KeyWrapper;

import app.notification.NotificationContext;

import services.ServiceLocator;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.facade.EView;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.RelationIndex;
import com.lanladex.domain.identity.relation.RelationManager;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.service.model.NotLoggedInModelException;
import com.lanladex.service.model.container.ContainerBase;
import com.lanladex.service.model.container.ContextMarker;
import com.lanladex.service.model.item.obtained.ItemRelation;

import com.lanladex.application.resources.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class RelationRequestBuilder {

	private RelationManager identityRelations;

	public RelationRequestBuilder() throws NotLoggedInModelException {

		try {
		    // the calls below throw NotLoggedInException without declaring it
		    if (false) {
		    	// Java rejects a catch clause for a checked exception that the try block cannot
		    	// throw; this never-run throw gives the block one, so the catch below compiles.
		    	throw (NotLoggedInException) null;
		    }
		    identityRelations = ServiceLocator.getIdentity().getSession().getRelations();
		}
		catch (NotLoggedInException e) {
			throw (new NotLoggedInModelException(e));
		}
	}

	public ContainerBase friendRequestsContainer(ContextMarker context) {

		ArrayList list;
		RelationIndex relations = identityRelations.getGroupRelations();
	    // Holding the index's monitor keeps the relation map from changing mid-iteration, as far
	    // as other code also synchronizes on this index.
	    synchronized (relations) {
			list = buildRequestItems(context, identityRelations.getUser(), relations.getDirectRelations());
			// A null list means the map was null or empty, so callers get null instead of an empty
			// container.
			return list == null ? null : new ContainerBase(Messages.getString("MRelationHandler.FriendRequests"), list, true, EView.REQUEST);
		}
	}

	public ContainerBase groupInvitationsContainer(ContextMarker context) {

		ArrayList list;
		RelationIndex relations = identityRelations.getGroupRelations();
	    synchronized (relations) {
			list = buildRequestItems(context, identityRelations.getUser(), relations.getGroupRelations());
			return list == null ? null : new ContainerBase(Messages.getString("MRelationHandler.GroupInvitations"), list, true, EView.REQUEST);
		}
	}

	public ContainerBase memberRequestsContainer(ContextMarker context) {

		RelationIndex relations = identityRelations.getGroupRelations();
		synchronized (relations) {
			Collection keyList = relations.getIndexedKeys();
			// Unlike the other two methods, this returns a container even when every key's map is
			// empty. For example, two keys with maps of sizes 2 and 0 give a container of 2 items.
			if (keyList == null || keyList.isEmpty())
				return null;
			ArrayList requestItems = new ArrayList();
			Iterator iter = keyList.iterator();
			while (iter.hasNext()) {
				ElementKey key = (ElementKey) iter.next();
				HashMap relationList = relations.getRelationsByKey(key);
				ArrayList keyItems = buildRequestItems(context, key, relationList);
				if (keyItems != null)
					requestItems.addAll(keyItems);
			}
			return new ContainerBase(Messages.getString("MRelationHandler.MemberRequests"), requestItems, true, EView.REQUEST);
		}
	}

	private ArrayList buildRequestItems(ContextMarker context, ElementKey key, HashMap relationlist) {

		// Returns null rather than an empty list; each caller checks for it.
		if (relationlist == null || relationlist.isEmpty())
			return null;

		ArrayList items = new ArrayList(relationlist.size());
		Iterator iter = relationlist.values().iterator();
		while (iter.hasNext()) {
			final ElementRelation relation = (ElementRelation) iter.next();
			final ItemRelation relItem = new ItemRelation(key, relation);
			// Items follow HashMap value order, which is not stable. Each wrapper shows the
			// relation's other side from key and is owned by an ItemRelation of key and relation.
			ItemWrapper requestItem = new KeyWrapper(context, relation.getOther(key));
			requestItem.setOwner(relItem);
			items.add(requestItem);
		}
		return items;
	}

	public void addListener(NotificationContext notification) {

		identityRelations.addListener(notification);
	}
}
