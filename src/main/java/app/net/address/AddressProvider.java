package app.net.address;

/**
 * Provides addresses to send messages to.
 */
public interface AddressProvider {
  /**
   * Returns addresses; the argument is the requested amount.
   */
  Address[] getAddresses(int autAmount);
}
