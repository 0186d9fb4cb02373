/*
 * Reports a count of units through a single int getter.
 */
package protocol;

public interface Countable {
	int getUnits();
}
