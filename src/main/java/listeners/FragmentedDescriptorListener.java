package listeners;

/**
 * Builds the reply to a fragmented descriptor request (type 44).
 */
public interface FragmentedDescriptorListener {
	void setFlag(boolean flag);
}
