package app.control;

import app.element4.ElementMap;

/**
 * An element whose access is controlled by a map of granted entries (as a group's is).
 */
public interface ControlledElement {

	/**
	 * @return the map of granted entries, or null if there is none
	 */
	ElementMap getAccessControlState();
}
