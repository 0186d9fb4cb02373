/*
 * Reuses the recent-items context for the user's own item, under the MY_FILES perspective and home
 * scope.
 */
package app.context;

import com.lanladex.service.context.EPerspective;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.ItemModel;
import recent.RecentItemsContext;

public class MyFilesContext extends RecentItemsContext {

	public MyFilesContext() {
		super(ItemModel.getRootItem().getUserItem(), EPerspective.MY_FILES, EScope.MY_FILES_HOME);
	}

}
