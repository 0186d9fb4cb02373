/*
 * Serializable unchecked exception that is written into byte buffers with standard Java object
 * serialization. Construction passes the cause through discardSleepy, which reports unexpected
 * runtime errors and rewrites the cause chain. writeToBuffer frames the serialized bytes behind a
 * negated length. toByteArray and toBytes fall back to a message-only RemoteException when the
 * object graph cannot be serialized. guessIsConnectionProblem is shared by the constructor and
 * isTreatAsConnectionProblem to tell connection failures apart from other errors.
 */
package com.lanladex.common.rmi.exception;

import app.logging.ErrorReporter;

import app.serializers.ByteSerializable;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.CouldNotConnectException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;

/**
 * A marker class to mark exceptions as being server-side reported exceptions.
 */
public class RemoteException extends RuntimeException implements ByteSerializable {
	
	/**
	 * Any message containing this substring is classified as a connection problem by
	 * guessIsConnectionProblem.
	 */
	public static final transient String CONNECTION_PROBLEM = "CONNECTIONPROBLEM";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set only by create(Throwable, short) and otherwise 0; being a non-transient field, it is
	 * serialized with the exception.
	 */
	public short sequenceNumber;
	
	/**
	 * Uses the cause's toString as the message, so a null wrapped throws NullPointerException
	 * here.
	 */
	public RemoteException(Throwable wrapped) {
		this(wrapped.toString(), wrapped);
	}
	
	public RemoteException(String message, Throwable wrapped) {
		// discardSleepy runs before the object exists, so reporting and cause rewriting happen
		// during construction. A null message becomes "no message".
		super(message == null ? "no message" : message, discardSleepy(wrapped));
		// With assertions on, nesting a RemoteException is rejected; create returns an existing
		// one unchanged instead.
		assert !(wrapped instanceof RemoteException) : "wrapped was instance of " + wrapped.getClass();
		assert wrapped != null;
		if (wrapped instanceof InterruptedException) {
			// the interrupt was caught, so restore the thread's interrupt flag
			Thread.currentThread().interrupt();
		}

	}
	
	public RemoteException(String message) {
		super(message);
		assert message != null;
	}

	/**
	 * Unlike create, this always builds a new instance with a null message and sets the cause via
	 * initCause, so no reporting or cause rewriting is done.
	 */
	public static RemoteException wrap(Throwable t) {
		return (RemoteException) new RemoteException().initCause(t);
	}

	/**
	 * Reports RuntimeExceptions and Errors through ErrorReporter unless they count as connection
	 * problems, then walks the cause chain. At each class whose name contains "sleepycat", the
	 * result jumps to that exception's cause, dropping everything above it. If such an exception
	 * ends the chain, a plain Exception holding its toString is returned instead.
	 */
	private static Throwable discardSleepy(Throwable wrapped) {
		if (!guessIsConnectionProblem(wrapped, wrapped.getMessage())) {
			if (wrapped instanceof RuntimeException || wrapped instanceof Error) {
				ErrorReporter.reportErrorWithComment("Exception on server", wrapped);
			}
		}		
		Throwable result = wrapped;
		Throwable sub = wrapped;
		// Example: chain A, then sleepycat S, then B gives result B; chain A, then S alone gives
		// new Exception(S.toString()).
		while(sub != null){
			String className = sub.getClass().getName();
			if(className.indexOf("sleepycat")>=0){
				// replace a sleepycat exception by a plain one if it is the last one in the chain
				if(sub.getCause()==null)
					return new Exception(sub.toString());
				sub = sub.getCause();
				result = sub;
			}else
				sub = sub.getCause();
		}
		return result;
	}


	public RemoteException() {
	}

	/**
	 * Returns the cause as rewritten by discardSleepy, or whatever wrap set.
	 */
	public Throwable unwrap() {
		return getCause();
	}

	/**
	 * Writes the length negated, then the serialized bytes, and flips the buffer for reading.
	 * buffer2 is reused only when it is non-null with enough room; otherwise a buffer of exactly
	 * the needed size is allocated. Example: 300 bytes need 304, with -300 written first. Because
	 * flip resets position to 0, the assertion holds only if a reused buffer starts empty.
	 */
	public ByteBuffer writeToBuffer(ByteBuffer buffer2) {
		try {
			int needed = 0;
				byte[] toByteArray = toByteArray();
				needed = 4 + toByteArray.length;
				ByteBuffer buffer =(buffer2==null||buffer2.remaining()<needed)?ByteBuffer.allocate(needed):buffer2;
				buffer.putInt(-toByteArray.length);
				buffer.put(toByteArray);
				buffer.flip();
				assert buffer.remaining() == needed;
			return buffer;
		} catch (IOException e) {
			throw new ApplicationRuntimeException(e);
		}
	}	
	
	public byte[] toByteArray() throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		try{
			oos.writeObject(this);
		}catch(NotSerializableException e){
			// reset also drops the stream header, so a fresh ObjectOutputStream must write its
			// own.
			bos.reset();
			oos = new ObjectOutputStream(bos);
			// The replacement keeps only the message text and has no cause.
			oos.writeObject(new RemoteException("Not serializable: "+this.getMessage()));
		}
		finally {
			oos.close();
		}
		return bos.toByteArray();
	}
	
	/**
	 * Writes this exception, serialized, into the buffer.
	 */
	public void toBytes(ByteBuffer buffer) {
		// Same encoding as toByteArray but with no length prefix, written at the buffer's current
		// position; too little room raises BufferOverflowException.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			try{
				oos.writeObject(this);
			}catch(NotSerializableException e){
				bos.reset();
				oos = new ObjectOutputStream(bos);
				oos.writeObject(new RemoteException("Not serializable: "+this.getMessage()));
			}
			finally {
				oos.close();
			}
			buffer.put(bos.toByteArray());
		} catch (IOException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
	
	public static RemoteException create(Throwable wrapped, short sequenceNumber) {
		RemoteException result = create(wrapped);
		// When wrapped is already a RemoteException, that same instance is modified.
		result.sequenceNumber = sequenceNumber;
		return result;
	}
	public static RemoteException create(Throwable wrapped) {
		return (wrapped instanceof RemoteException) ? (RemoteException) wrapped : new RemoteException(wrapped);
	}
	
	/**
	 * Tests the cause stored after discardSleepy, which may differ from the one originally passed
	 * in.
	 */
	public boolean isTreatAsConnectionProblem() {
		return guessIsConnectionProblem(getCause(), getMessage());
	}

	/**
	 * Only the given cause is tested, not deeper links of its chain; the message tests run when no
	 * cause type matched.
	 */
	private static boolean guessIsConnectionProblem(Throwable cause, String message) {
		
    	if(cause instanceof InterruptedException) return true;
    	if(cause instanceof ClosedByInterruptException){
    		return true;
    	}
    	if(cause instanceof ClosedChannelException){
    		return true;
    	}
		if (cause instanceof ThreadDeath) return true;
		if (cause instanceof CouldNotConnectException) return true;
		if (message != null) {
			if (message.contains(CONNECTION_PROBLEM)) return true;

			if (message.contains("DbState.CLOSED")) return true;
			if (message.contains("non-open Environment")) return true;
			if (message.contains("Lock expired")) return true;
		}
		return false;
	}

}
