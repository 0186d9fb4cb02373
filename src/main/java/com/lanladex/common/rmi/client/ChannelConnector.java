/*
 * Lazily opens a SelectorChannel for a RemoteClient and remembers failed attempts, so further
 * connects are refused until a retry deadline passes. Failures go through recordFailure and
 * setFailure, which store a CouldNotConnectException and a deadline that getError clears lazily
 * once it expires. serviceChannel runs the channel loop and records I/O errors the same way.
 * closeIfIdle and getIdleTimeoutMillis close the channel after 30 seconds without use. shutdown
 * blocks retries indefinitely, and onRefreshed clears the stored error so the next connect tries
 * again.
 */
package com.lanladex.common.rmi.client;

import com.lanladex.common.addresses.IpAddress;
import com.lanladex.common.addresses.NoAddressAvailableException;
import com.lanladex.common.addresses.NoSuchServiceException;
import com.lanladex.common.addresses.RefreshCallback;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.CouldNotConnectException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.MonotonicClock;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.UnresolvedAddressException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChannelConnector implements RefreshCallback {
	
  private static final Log log = LogFactory.getLog(ChannelConnector.class);
  private SelectorChannel channel;
  private long lastUsedNanos;
  private long retryAfterNanos;
  private long retryDelayNanos;
  private CouldNotConnectException lastError;
  
  private static int openCount = 0;
  
  public ChannelConnector() {
    super();
    this.channel = null;
    // The default retry back-off is 30 seconds in nanoseconds: 30000 ms × 1,000,000.
    this.retryDelayNanos = 30000L * 1000000L;
  }

  public SelectorChannel connect(RemoteClient client, MessageReader reader) 
  		throws CouldNotConnectException {
    // An existing channel is returned as is; a new one is attempted only when none exists.
    if (channel == null) {
      // A stored failure whose retry time has not passed is rethrown without touching the network.
      CouldNotConnectException error = getError();
      if (error != null) {
        throw error;
      }
      try {
			// the port lookup throws NoSuchServiceException without declaring it
			if (false) {
				throw (NoSuchServiceException) null;
			}
			IpAddress[] addresses = client.getAddresses();
			int[] ports = client.getPorts();
			try {
			    // The counter is incremented before construction, so attempts that fail are
			    // counted too.
			    openCount++;
                channel = new SelectorChannel(reader, client.createWriter(),
    	    	  		addresses, ports);
                // Starts the idle clock that closeIfIdle and getIdleTimeoutMillis use.
                lastUsedNanos = MonotonicClock.nanoTime();
			}
			catch (UnknownHostException e) {
			    // An unknown host is retried after one second instead of the default delay.
			    recordFailure(e,1000000000L /*1sec*/);
			}
			catch (IOException e) {
			  String msg=
				client.getName()+" could not connect to "+ArrayUtil.toString(addresses)+
				", ports="+ArrayUtil.toString(ports)+", "+e.getMessage();
			  // Wraps the I/O error with the client name, addresses and ports, keeping it as the
			  // cause; setFailure stores it unwrapped because it is already a
			  // CouldNotConnectException.
			  recordFailure((IOException)new CouldNotConnectException(msg).initCause(e),retryDelayNanos);
			}
      }
      catch (UnresolvedAddressException e) {
          recordFailure(e,retryDelayNanos);
      } 
      catch (NoAddressAvailableException e) {
          // When no address is available, a retry is allowed after one second.
          recordFailure(e,1000000000L);
      }
      catch (NoSuchServiceException e) {
		  // A missing service escapes as a runtime exception and leaves no retry state behind.
		  throw new ApplicationRuntimeException(e);
	  }
    }    
	return channel;
  }
  
  /**
   * Stores the failure and then throws it, so connect never returns normally after a failure.
   */
  private synchronized void recordFailure(Exception e, long retryNanos) throws CouldNotConnectException {
    setFailure(e, retryNanos);
	throw lastError;        
  }
  
  private synchronized void setFailure(Exception e, long retryNanos) {
    retryAfterNanos = MonotonicClock.nanoTime() + retryNanos;   
    // Other exception types are wrapped, so getError and callers always see a
    // CouldNotConnectException.
    lastError=e instanceof CouldNotConnectException?(CouldNotConnectException)e:new CouldNotConnectException(e); 
  }
  
  public synchronized void shutdown() {
    lastError = new CouldNotConnectException("Shutdown");
    // With Long.MAX_VALUE, getError's expiry check never passes, so connect keeps failing until
    // onRefreshed clears the error.
    retryAfterNanos=Long.MAX_VALUE;
  }
  
  public synchronized CouldNotConnectException getError() {
    if (lastError != null) {
      // Expiry is checked only here, so the error is cleared only when it is asked for after the
      // deadline.
      if (MonotonicClock.nanoTime() > retryAfterNanos) {
        lastError = null;
      }
    }
    return lastError;
  }
  
  public void wakeup() {
    if(channel != null) {
      channel.wakeup();
    }
  }    
         
  public boolean hasPendingIO() {
    if(channel != null && channel.hasPendingIO()) {
      return true;
    } else {
      return false;      
    }
  }
  
  public boolean isConnected() {
    if(channel != null) {
      return true;
    } else {
      return false;      
    }
  }
  
  /**
   * Precondition: a channel must be open, because it is dereferenced without a null check.
   */
  public void serviceChannel() throws IOException {
    try {
      channel.runLoop();
      lastUsedNanos = MonotonicClock.nanoTime();
    }
    catch (IOException e) {
      // The channel is not closed here, so it stays set until close is called.
      setFailure(e,retryDelayNanos);
      throw e;
    }
  }
  
  public void closeIfIdle() {
        // The limit is 30 seconds in nanoseconds, the same one getIdleTimeoutMillis uses.
        if((MonotonicClock.nanoTime() - lastUsedNanos) > 30000000000L) {
          close();
        }
  }
  
  public void close() {
    if(channel != null) {     
      try {
        channel.close();
      }
      catch (IOException e) {
        log.warn("Error on closing channel=" + channel, e);
      }
      finally {
        // The field is cleared even when closing fails, so the next connect opens a fresh channel.
        channel = null;
      }
    }
  }

  public long getIdleTimeoutMillis() {
    if (channel == null) {
      return 0;
    }
    long IdleTime = MonotonicClock.nanoTime() - lastUsedNanos;           
    // Gives the remaining idle time in ms plus a 100 ms margin: after 12 s idle, (30e9 − 12e9)/1e6
    // + 100 = 18100. Beyond about 30.1 s of idleness the result would be non-positive, so it is
    // clamped to 1.
    long theTimeOut = (30000000000L - IdleTime) / 1000000 + 100;
    if(theTimeOut <= 0) {
      theTimeOut = 1;
    }    
    return theTimeOut;
  }
    
  public synchronized void onRefreshed() {
    lastError = null;
  }

  public SocketAddress getRemoteAddress() {
      // A local copy, so a concurrent close that nulls the field between the check and the use
      // cannot cause a NullPointerException.
      SelectorChannel c=channel;
      return c==null ? null : c.getRemoteAddress();
  }
  
  
}
