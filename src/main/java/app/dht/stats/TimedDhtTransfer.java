/*
 * Wraps a FragmentResponder so that a DHT request made through it is timed: it passes itself on in
 * place of the target request factory, then sits between that request and its listener, forwarding
 * calls and updating running averages of elapsed time at each stage. onResult has to come first
 * because it stores the target that createRequest, getPriority and compareKey use, and
 * createRequest stores the sink that the listener methods forward to. Start, abort and completion
 * are asserted to happen once per instance, and only the first message is timed.
 */
package app.dht.stats;

import app.net.address.Address;
import app.storage.FragmentResponder;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.IntegrityCheckFailedException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.data.dht.DhtListener;
import com.lanladex.data.dht.InvalidDataException;
import com.lanladex.data.dht.PrioritizedRequestFactory;
import com.lanladex.data.dht.RequestCallback;

import java.nio.ByteBuffer;

public class TimedDhtTransfer implements FragmentResponder, PrioritizedRequestFactory, DhtListener {

	
	/**
	 * Averages in milliseconds since instance creation, shared by all instances; zero is read as
	 * no sample yet.
	 */
	static int sendTime=0;
	static int startTime=0;
	static int receiveTime=0;
	static int abortTime=0;
	static int completeTime=0;
	
	private FragmentResponder delegate;
	private long startNanos=MonotonicClock.elapsedMillis();
	private int pauseCount=0;
	private PrioritizedRequestFactory target;
	private boolean started=false;
	private boolean aborted=false;
	private boolean completed=false;
	private boolean receivedOnce=false;
	
	
	public TimedDhtTransfer(FragmentResponder delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onResult(int responses, PrioritizedRequestFactory target) {
		
		int timeToSend=(int) (MonotonicClock.elapsedMillis()-startNanos);
		
		this.target = target;
		
		sendTime = updateAverage(sendTime);
		
		// Passing this instead of target routes the later createRequest through the wrapper.
		delegate.onResult(responses, this);
	}

	@Override
	public void setRank(int bps) {
		delegate.setRank(bps);
	}

	@Override
	public void setQuality(int quality) {
		delegate.setQuality(quality);
	}

	@Override
	public boolean isSameAs(Address address) {
		return delegate.isSameAs(address);
	}
	
	// moving average of the time elapsed since creation, weighting the new value by 1/32
	private int updateAverage(int oldAverage) {
		recordStep();
		
		final int newValue = (int)(MonotonicClock.elapsedMillis()-startNanos);
		
		if (oldAverage == 0) {
			return newValue;
		} else {
			// Example: old 320 and new 640 give (320*31+640)/32 = 330, so one sample moves the
			// average by a thirty-second of the gap.
			return (oldAverage * 31 + newValue)/32;
		}
	}
	
	private void recordStep() {
	}
	
	// BEGIN DHTREQUEST
	
	@Override
	public RequestCallback createRequest(DhtListener sink, BitArray ignore, BitArray want, int scantype) {
		assert !started;
		
		started=true;
		startTime = updateAverage(startTime);

		this.sink=sink;
	
		// Registering this as the listener lets replies and outcomes pass the timing hooks before
		// reaching sink.
		return target.createRequest(this, ignore, want, scantype);
	}
	
	private DhtListener sink;

	public int compareKey(PrioritizedRequestFactory factory) {
		return target.compareTo(factory);
	}
	
	@Override
	public int getPriority() {
		return target.getPriority();
	}	
	
	@Override
	public void reset() {
		assert !aborted;
		
		aborted=true;
		abortTime = updateAverage(abortTime);
		
		 sink.reset();
	}

	@Override
	public void checkIntegrity() throws IntegrityCheckFailedException {
		assert !completed;
		
		completed=true;
		completeTime = updateAverage(completeTime);
		
		sink.checkIntegrity();
		
	}

	@Override
	public void onMessage(Address sender, int programCounter, ByteBuffer message)
			throws InvalidDataException {
		if (!receivedOnce) {
			receivedOnce=true;
			receiveTime = updateAverage(receiveTime);
		}
		
		sink.onMessage(sender, programCounter, message);
	}

	@Override
	public void accept(Object visitor) {
	}
	
	@Override
	public int getWindow(int currentRate) {
		return sink.getWindow(currentRate);
	}
	
	// END DHT REQUEST
	
	// BEGIN FRAGMENT RESPONDER
	
	@Override
	public int getIndex() {
		return delegate.getIndex();
	}
	
	public void recordPause() {
		long pauseBegin = MonotonicClock.elapsedMillis()-startNanos;
		
		pauseCount++;
	}

	@Override
	public void finish() {
		delegate.finish();
	}

	public int compareTo(Object other) {
		return compareKey((PrioritizedRequestFactory) other);
	}

}
