package zennebex;

import app.element.FolderElement2;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import zenbero.Zenbero;
import zenbero.FolderZenbero;
import fetch.ElementResolver;

/**
 * Node whose keys cannot be rotated.
 */
public class ReadOnlyZenberoNode extends ZenberoNode {

	public ReadOnlyZenberoNode(final FolderElement2 root,
			final FolderZenbero fk) {
		super(root, fk);
	}

	/**
	 * Always throws, so the inherited unlock also throws once it reaches this call.
	 */
	@Override
	public void propagateKeys(final ElementResolver resolver,
			final Zenbero nw) {
		throw new NotPossibleException();
	}

	/**
	 * Intentionally empty, so child unlocking does nothing here.
	 */
	@Override
	protected void unlockChildren(final ElementResolver resolver,
			final ElementKey parent) {

	}
}
