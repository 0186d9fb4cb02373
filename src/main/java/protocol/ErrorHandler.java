package protocol;

/**
 * The listener of a list request for its failures, which arrive through
 * {@link client.ErrorListener}.
 */
public interface ErrorHandler extends client.ErrorListener
{
}
