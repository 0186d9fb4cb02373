package notifications.keys;

/**
 * The owner of a listed item: the thing that put the item into a list (a relation request, a
 * notification). Subclasses describe themselves through toString.
 */
public abstract class KeyBase {

	protected KeyBase() {
	}
}
