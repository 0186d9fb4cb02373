package listeners;

/**
 * Told that the file owners request (type 12) was answered (type 13).
 */
public interface QuotaListener {
	void adjustQuotas();
}
