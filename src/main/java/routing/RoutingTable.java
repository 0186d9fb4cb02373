package routing;

import app.logging.ErrorReporter;

import com.lanladex.data.dht.Contact;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;
import transfer2.SequenceNumber;

/**
 * Finds the local party (transfer, download, request) that a peer's message refers to by its
 * reference number. Numbers are handed out here, and numbers that peers use are not handed out.
 */
public class RoutingTable
{
	private static final int RANGE = 0x7fff;

	private final Map contacts = new HashMap();
	private final Set peers = new HashSet();
	private int next = 1 + new Random().nextInt(RANGE);

	/**
	 * @param report whether an unknown reference is logged
	 * @return the party registered under <code>ref</code>, or null
	 */
	public synchronized Contact find(SequenceNumber ref, boolean report)
	{
		final Contact contact = (Contact) contacts.get(ref);
		if (contact == null && report) {
			ErrorReporter.getLogger().fine("No transfer registered under " + ref);
		}
		return contact;
	}

	public Contact lookup(SequenceNumber ref, boolean report)
	{
		return find(ref, report);
	}

	public synchronized boolean hasNode(SequenceNumber ref)
	{
		return contacts.containsKey(ref);
	}

	public synchronized void register(SequenceNumber ref, Contact contact)
	{
		contacts.put(ref, contact);
	}

	public synchronized void remove(SequenceNumber ref)
	{
		contacts.remove(ref);
	}

	/**
	 * A reference a peer uses, which is then not handed out here.
	 */
	public synchronized void addPeer(PeerRef ref)
	{
		peers.add(Integer.valueOf(ref.getNumber()));
	}

	public synchronized BufferedSequenceNumber nextSequenceNumber()
	{
		return new BufferedSequenceNumber(nextFree());
	}

	public synchronized PeerRef nextPeerRef()
	{
		return new PeerRef(nextFree());
	}

	private int nextFree()
	{
		for (int tries = 0; tries < RANGE; tries++) {
			final int number = next;
			next = next % RANGE + 1;
			final Integer key = Integer.valueOf(number);
			if (!peers.contains(key) && !contacts.containsKey(new BufferedSequenceNumber(number))) {
				return number;
			}
		}
		throw new IllegalStateException("No free reference number");
	}
}
