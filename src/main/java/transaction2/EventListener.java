package transaction2;

/**
 * The change carries no data; listeners query the content themselves.
 */
public interface EventListener {
    /**
     * Called when the content has changed.
     */
    public void onChange();

}
