/*
 * Climbs from an element up its chain of link keys, unlocking each element reached and handing
 * each recovered key to the owning ClearanceStep. For a non-user element the climber unlocks it,
 * reports its parent meta key through onKeyFound, then fires a new climber paired with a
 * KeyClearanceVisitor at that element's link key, so the climb moves up one level per fired event.
 * Reaching a UserElement on a post visit ends the step through onFinished, while an element that
 * cannot be decrypted on a post visit, or a cancel, ends it through onFailure. The finished flag
 * lets each climber report an outcome at most once, and quiet climbers, spawned from pre visits,
 * report none.
 */
package app.clearance;

import app.element.Element;
import app.element.UserElement;

import action.ElementAction;
import visitor.ElementVisitor;

import cipher.SymmetricKey;

import app.logging.ErrorReporter;

import meta.element.MetaElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

public class ClearanceClimber extends ElementVisitor {

	private ClearanceStep parent;
	/**
	 * Set once an outcome is reported or a post visit has passed its element; later calls only log
	 * through ErrorReporter.
	 */
	private boolean finished;
	private ElementUndecryptableException lastError;
	/**
	 * When true, postVisit runs as a pre visit and onError and onCancel stay silent, so this
	 * climber never ends the step.
	 */
	private boolean quiet;
	private boolean cancelled;

	public ClearanceClimber(ClearanceStep parent, ElementAction visitor) {
		this(parent, visitor, false);

	}

	private ClearanceClimber(ClearanceStep parent, ElementAction visitor, boolean quiet) {
		super(visitor, null);

		this.parent = parent;

		this.finished = false;
		this.cancelled = false;
		this.quiet = quiet;
	}

	/**
	 * Unlocks the element if its key is missing and returns its cipher key.
	 */
	private SymmetricKey unlockElement(MetaElement element) throws ElementUndecryptableException {
		try {
			// Unlock only while no meta key is set, so an element unlocked earlier is not unlocked
			// again.
			if (((Element) element).getContentInfo().getMetaKey() == null) {
				unlocker.apply(element);
			}

			assert element.isReadable();

			return ((Element) element).getContentInfo().getParentMetaKey();

		} catch (KeyVersionException e) {
			throw new ElementUndecryptableException(element, e);
		}
	}

	private void visit(MetaElement element, boolean preVisit) {
		if (element instanceof UserElement) {
			if (!preVisit) {
				if (finished) {
					ErrorReporter.reportMessage("Clearance climber finish, " + preVisit + ", " + lastError);
				} else {
					finished = true;

					parent.onFinished();
				}
			}

		} else {
			try {
				if (finished) {
					if (!preVisit) {
						ErrorReporter.reportMessage("Clearance climber finish, " + preVisit + ", " + lastError);
					}
				} else {
					SymmetricKey key = unlockElement(element);
					if (!preVisit) {
						finished = true;
					}

					ElementKey parentKey = element.getLinkKey();
					
					parent.onKeyFound(parentKey, key);

					KeyClearanceVisitor prepare = new KeyClearanceVisitor(parentKey, key);

					// A child spawned from a pre visit is quiet, so only the chain of post visits
					// can finish or fail the step.
					ClearanceClimber climber = new ClearanceClimber(parent, prepare, preVisit);

					assert parentKey.isOfTypes(ElementTypeGroups.PRIMARY_KEY_TYPES) || parentKey.isOfTypes(ElementTypeGroups.SECONDARY_KEY_TYPES);

					element.getCryptoContext().fireEvent(null, new KeyKey(element.getSubscriber(), parentKey), climber);

				}
			} catch (ElementUndecryptableException e) {
				if (!preVisit) {
					onError(e);
				}
			}
		}
	}

	@Override
	public void preVisit(MetaElement element) {
		if (!cancelled) {
			visit(element, true);
		}
	}

	@Override
	public void postVisit(MetaElement element) {
		if (!cancelled) {
			visit(element, quiet);
		}
	}

	@Override
	public void onError(ElementException error) {
		if (!quiet) {
			if (!cancelled) {
				if (finished) {
					ErrorReporter.reportMessage("Clearance climber finish, " + quiet + ", " + error);
				} else {
					finished = true;

					parent.onFailure(error);
				}
			}
		}
	}

	@Override
	public boolean canVisit(MetaElement element) {
		// try to unlock the element if it is not readable yet
		if (element.isReadable()) {
			return true;

		} else {
			try {
				unlocker.apply(element);
				assert element.isReadable();

				return true;
			} catch (ElementUndecryptableException e) {
				// Kept so that a later cancel can pass the cause to onFailure; it stays null if no
				// unlock failed.
				lastError = e;

				return false;
			}
		}
	}

	@Override
	public boolean isSkippable() {
		return false;
	}

	@Override
	public void onCancel() {
		this.cancelled = true;

		if (!quiet) {
			if (finished) {
				ErrorReporter.reportMessage("Clearance climber finish, " + quiet + ", " + lastError);
			} else {
				finished = true;

				parent.onFailure(lastError);
			}
		}

	}

}
