package action;

import callback.ElementHolder;

/**
 * Waits for the result of an element fetch; getElement blocks until it arrived and passes on
 * the error of a failed fetch.
 */
public class FetchResultHolder extends ElementHolder {

	/** Whether the fetch was asked to bring the group elements too */
	private final boolean withGroupElement;

	public FetchResultHolder(boolean withGroupElement) {
		super(null);
		this.withGroupElement = withGroupElement;
	}

	public boolean isWithGroupElement() {
		return withGroupElement;
	}
}
