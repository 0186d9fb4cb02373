/*
 * Tracks one message to one address: up to three attempts, spaced 5000 ms apart by the monotonic
 * clock. Copies made for other addresses share a Counter.
 */
package app.retry;

import app.message2.RecipientMessage;

import app.net.address.Address;

import com.lanladex.common.tools.MonotonicClock;

public class RetryEntry {

  private RecipientMessage request; 
  private Counter counter;
  private int attemptsLeft;
  private long lastAttemptTime = 0; 
  private Address address; 

  public RetryEntry(RecipientMessage message, Address address) {
	assert message != null;
	assert address != null;
	request = message;
	this.address = address;
	attemptsLeft = 3;
  }

  /**
   * Each entry built through this constructor increments the shared counter. Starting from
   * Counter's initial 1, two copies bring it to 3.
   */
  public RetryEntry(RecipientMessage message, Address address, Counter sharedCounter) {
     this(message, address);
     sharedCounter.increment();
     counter = sharedCounter;
  }

  boolean hasAttemptsLeft() {
	if (attemptsLeft > 0) {
	    return true;
	}

	return false;
  }

  public boolean isExpired() {
	if (remainingTime() <= 0) {
	    return true;
	}

	return false;
  }

  long remainingTime() {
	long now = MonotonicClock.elapsedMillis();
	// For example, an attempt at 20000 with now at 23000 leaves 2000 ms.
	return lastAttemptTime + 5000 - now;
  }

  void recordAttempt() {
	attemptsLeft = attemptsLeft - 1;
	lastAttemptTime = MonotonicClock.elapsedMillis();
  }

  public Address getAddress() {
	return address;
  }

  public RecipientMessage getRequest() {
	return request;
  }

  /**
   * The counter is created lazily by the first copy, and every copy gets its own clone of the
   * request.
   */
  RetryEntry copyFor(Address address) {
	if (counter == null) {
	    counter = new Counter();
	}

	RecipientMessage copy = (RecipientMessage) request.clone();
	return new RetryEntry(copy, address, counter);
  }

  /**
   * Setting attemptsLeft to zero makes isExhausted true until recordAttempt lowers it further.
   */
  void exhaust() {
	attemptsLeft = 0;
  }

  boolean isExhausted() {
	if (attemptsLeft == 0) {
	    return true;
	}

	return false;
  }
}
