/*
 * Wraps the root item given at construction so GroupsContext can return it as its container.
 */
package app.context;

import com.lanladex.service.model.container.ContextMarker;
import com.lanladex.service.model.item.obtained.RootItem;

public class GroupsContainer implements ContextMarker {
	
	@SuppressWarnings("unused")
	private RootItem obtained;
	
	public GroupsContainer(RootItem root) {
		this.obtained = root;
	}

}
