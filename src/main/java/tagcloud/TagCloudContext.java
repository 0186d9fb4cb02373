package tagcloud;

import app.model.Bundle;
import app.model.NamedEntry;
import application.ClientApplication;
import com.lanladex.service.context.BaseContext;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.container.AbstractContextList;
import com.lanladex.service.model.container.ContextMarker;
import search.api.TagListener;

/**
 * The tags of the world, for the mode's kind of items, loaded from the root item without search
 * terms.
 */
public class TagCloudContext extends BaseContext implements TagListener {

	/** The tag names the context shows. */
	public static class TagList extends AbstractContextList {
		private String[] tags = new String[0];

		public synchronized String[] getTags() {
			return tags;
		}

		synchronized void setTags(String[] tags) {
			this.tags = tags;
		}
	}

	private final byte mode;
	private final TagList tags = new TagList();

	public TagCloudContext(byte mode) {
		this.mode = mode;
		ClientApplication.getItemCache().queryNames(this, ItemModel.getRootItem().getParentKey(), new String[0], mode);
	}

	@Override
	protected ContextMarker getContainer() {
		return tags;
	}

	public void onTag(Bundle bundle) {
		NamedEntry[] entries = bundle.getSlot(mode).getEntries();
		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			names[i] = entries[i].getName();
		}
		tags.setTags(names);
		notifyListener(false);
	}
}
