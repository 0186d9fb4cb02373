package app.transactions;

import app.element.ContainerElement;
import app.element.Element;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Target finder for elements put into a container: when the container is visited, every source
 * whose name is already taken there gets the handler's decision. Sources without a clash have no
 * decision (null). The keys of the children a source would replace become extra keys, so they
 * are loaded for the transaction.
 */
class ConflictResolver extends DependencyResolver {

	private final DefaultTransactionHandler handler;
	private final ElementKey targetKey;
	private final ElementKey[] sourceKeys;
	private final FileName[] names;
	private final HashMap decisions = new HashMap();
	private final ArrayList replacedKeys = new ArrayList();

	/**
	 * names, when given, are the new names of the sources in the same order; otherwise the sources
	 * keep their names.
	 */
	ConflictResolver(DefaultTransactionHandler handler, ElementKey targetKey, FileName[] names, Element[] sources) {
		this.handler = handler;
		this.targetKey = targetKey;
		this.sourceKeys = new ElementKey[sources.length];
		this.names = new FileName[sources.length];
		for (int i = 0; i < sources.length; i++) {
			sourceKeys[i] = sources[i].getKey();
			this.names[i] = names != null ? names[i] : sources[i].getName();
		}
	}

	@Override
	public Collection collectDependencies(MetaElement element, boolean own) {
		if (element.getKey().equals(targetKey)) {
			decide(((ContainerElement) element).listChildInfo());
		}
		return null;
	}

	/**
	 * Decides once per visit of the container; a later visit replaces the earlier decisions.
	 */
	void decide(ArrayList children) {
		decisions.clear();
		replacedKeys.clear();
		for (int i = 0; i < sourceKeys.length; i++) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				KeyedRef child = (KeyedRef) it.next();
				if (child.equals(names[i])) {
					EDecision decision = handler.getDelegate().decideElement(child, names[i]);
					decisions.put(sourceKeys[i], decision);
					if (decision == EDecision.REPLACE && !replacedKeys.contains(child.key)) {
						replacedKeys.add(child.key);
					}
					break;
				}
			}
		}
	}

	public EDecision getDecision(ElementKey sourceKey) {
		return (EDecision) decisions.get(sourceKey);
	}

	public ElementKey[] getExtraKeys() {
		return (ElementKey[]) replacedKeys.toArray(new ElementKey[replacedKeys.size()]);
	}
}
