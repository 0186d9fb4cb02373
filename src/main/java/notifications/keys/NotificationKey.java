package notifications.keys;

/**
 * Owner of an item that a notification listed. Items owned by a notification whose element is
 * enabled are selectable, and two of them with equal keys are shown once.
 */
public abstract class NotificationKey extends KeyBase {

	/**
	 * The notified element as far as a list needs it.
	 */
	public interface NotifiedElement {
		boolean isEnabled();
	}

	public abstract NotifiedElement getElement();
}
