package callback;

import action.ElementAction;

/**
 * The action used while an element is fetched again to replace the cached copy.
 */
public interface RefreshAction extends ElementAction {
}
