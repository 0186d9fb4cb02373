/*
 * Holds outgoing messages as timed retry entries, one per target address, with its own address
 * dropped. A consumer calls take, which blocks until the head entry's delay runs out. The entry
 * goes back to the tail while it has attempts left. complete settles an entry by its request
 * reference. When an entry fails or runs out of attempts, its recipient and address are removed
 * from the element cache.
 */
package app.retry;

import app.cache2.ElementCache;

import core.SystemInfo;

import app.message2.RecipientMessage;

import app.net.address.Address;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotConnectedException;
import com.lanladex.common.tools.ArrayUtil;

import java.util.Iterator;
import java.util.LinkedList;

import lombok.SneakyThrows;

public class RequestQueue {

  private LinkedList entries = new LinkedList();
  private ElementCache sink;

  public RequestQueue(ElementCache sink) {
	this.sink = sink;
  }

  public void enqueue(RecipientMessage message, Address[] targets) {
	// Each additional target gets a copy that clones the message and shares one Counter with the
	// other entries.
	RetryEntry[] newEntries = null;
	Address[] remaining = dropDisconnected(targets);
	if (remaining.length == 0) {
	    newEntries = new RetryEntry[0];
	} else if (remaining.length == 1) {
	    newEntries = new RetryEntry[] { new RetryEntry(message, remaining[0]) };
	} else {
	    newEntries = new RetryEntry[remaining.length];
	    newEntries[0] = new RetryEntry(message, remaining[0]);
	    for (int index = 1; index < newEntries.length; index = index + 1) {
		newEntries[index] = newEntries[0].copyFor(remaining[index]);
	    }
	}

	if (newEntries.length != 0) {
	    // The entries list is the monitor for every change. Each entry is added at the front, so
	    // the last target ends up at the head. notifyAll wakes a take that is waiting.
	    synchronized (entries) {
		for (RetryEntry entry : newEntries) {
		    entries.addFirst(entry);
		}

		entries.notifyAll();
	    }
	}
  }

  private Address[] dropDisconnected(Address[] targets) {
	try {
	    // Returning early here avoids allocating an array of length -1.
	    if (targets.length == 0) {
			return targets;
	    }

	    // Removes this node's own address from the targets.
	    return ArrayUtil.removeElement(targets, SystemInfo.getInstance().getNetwork().getLocalAddress(),
		    new Address[targets.length - 1]);
	} catch (NotConnectedException e) {
	    // When the node is not connected, every target is kept.
	    return targets;
	}
  }

  /**
   * Only the first entry whose request has the given reference is affected. On failure the entry
   * stays queued with zero attempts; when take reaches it later, attemptsLeft drops to -1, so it
   * is neither requeued nor removed from the cache again.
   */
  public void complete(int reference, boolean succeeded) {
	synchronized (entries) {
	    Iterator iterator = entries.iterator();
	    while (iterator.hasNext()) {
		RetryEntry entry = (RetryEntry) iterator.next();
		if (entry.getRequest().getReference() == reference) {
		    if (succeeded) {
				iterator.remove();
		    } else {
				entry.exhaust();
				ElementKey recipientKey = entry.getRequest().getRecipientKey();
				sink.remove(recipientKey, entry.getAddress());
		    }

		    return;
		}
	    }
	}
  }

  public RetryEntry take() throws InterruptedException {
	RetryEntry entry = null;
	synchronized (entries) {
	    // Only the head is checked. A new entry's lastAttemptTime is 0, so its remaining time is
	    // 5000 minus the clock reading, and it may be due at once.
	    while (entry == null || !entry.isExpired()) {
		while (entries.isEmpty()) {
		    entries.wait();
		}

		long remaining = ((RetryEntry) entries.getFirst()).remainingTime();
		if (remaining > 0) {
		    // A timed wait can also end early through enqueue's notifyAll, so the head is read
		    // again after it.
		    entries.wait(remaining);
		}

		if (entries.isEmpty()) {
		    entry = null;
		} else {
		    entry = (RetryEntry) entries.getFirst();
		}
	    }

	    entries.removeFirst();
	}

	assert entry != null;
	// The lock is released between removal and requeue. Starting from 3 attempts, the first two
	// takes requeue the entry and the third does not, and then calls sink.remove.
	entry.recordAttempt();
	if (entry.hasAttemptsLeft()) {
	    synchronized (entries) {
		entries.addLast(entry);
		return entry;
	    }
	}

	if (entry.isExhausted()) {
	    sink.remove(entry.getRequest().getRecipientKey(), entry.getAddress());
	}

	return entry;
  }
}
