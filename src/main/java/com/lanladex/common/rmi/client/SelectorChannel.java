/*
 * Opens a non-blocking TCP connection to one of several shuffled address/port pairs, then pumps a
 * MessageWriter and a MessageReader over it through a Selector. The constructor races connection
 * attempts in connectToAny and registers the winner for both read and write. runLoop writes, reads
 * and adjusts the interest ops, waiting up to 30 seconds per select, until neither side has work.
 * wakeup unblocks that wait from another thread, and close releases the selector and the socket.
 */
package com.lanladex.common.rmi.client;

import com.lanladex.common.addresses.IpAddress;
import com.lanladex.common.addresses.NoAddressAvailableException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.MonotonicClock;

import app.logging.ErrorReporter;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class SelectorChannel {

  private MessageReader readHandler;
  private MessageWriter writeHandler;
  private Selector selector;
  private SelectionKey selectionKey;
  private SocketChannel channel;

  public SelectorChannel(MessageReader readHandler, MessageWriter writeHandler,
    IpAddress[] addresses, int... ports) throws IOException, NoAddressAvailableException {
    // An empty address list fails before any socket is opened.
    if (addresses.length == 0) throw new NoAddressAvailableException();
    // Shuffling means repeated connections do not always try the same address first.
    addresses=(IpAddress[])ArrayUtil.shuffled(addresses);
    this.readHandler = readHandler;
    this.writeHandler = writeHandler;
    this.channel = connectToAny(addresses,ports);
    selector = Selector.open();
    // Both operations are registered at first; handleWrite and handleRead narrow them to what is
    // actually pending.
    selectionKey = channel.register(selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);
    ErrorReporter.getLogger().info("Connected to "+channel.socket().getRemoteSocketAddress());
  }
  
  private SocketChannel connectToAny(IpAddress[] addresses, int... ports) throws IOException {
    // There is one slot per address/port pair: index i maps to address i/ports.length and port
    // i%ports.length, so with 2 ports, i=3 is address 1, port 1.
    SocketChannel box [] = new SocketChannel[addresses.length*ports.length];
    try {
      for (int i=0; i<box.length; i++) {
        try {
          int port=ports[i%ports.length];
          // Non-positive ports are skipped, and their slot stays null.
          if (port>0) {
            box[i]=openChannel(addresses[i/ports.length].getInetAddress(),port);
            // Waits up to 300 ms for any started attempt, earlier pending ones included, and keeps
            // whichever finishes first.
            int winner=awaitConnection(box,300);
            closeOthers(box,winner);
            return box[winner];
          }
        }
        catch (IOException ex) {
          // An interruption aborts the whole search; other failures move on to the next pair and
          // leave earlier attempts in the race.
          if (ex instanceof InterruptedIOException) throw ex;
          // try the next address/port combination
        }
      }
      // When no pair connected within its 300 ms window, this waits up to 10 more seconds for any
      // attempt still outstanding.
      int winner=awaitConnection(box,10*1000);
      closeOthers(box,winner);
      return box[winner];
    }
    catch (IOException ex) {
      // On failure, every opened channel is closed; -1 matches no index.
      closeOthers(box,-1);
      throw ex;
    }
  }
  
  private int awaitConnection(SocketChannel [] box, long timeout) throws IOException {
    try {
      // Converts the timeout from ms to ns: 300 ms becomes 300,000,000 ns.
      long stop=timeout*1000000, now=MonotonicClock.nanoTime(); // timeot in ms to stop=ns
      IOException failure=null;
      while (true) {
        for (int i=0; i<box.length; i++) {
          try {
            // Null slots are skipped, and the first slot whose connect completes wins.
            if (box[i]!=null && box[i].finishConnect()) {
              return i;
            }
          }
          catch (IOException ex) {
            // A failed attempt is remembered and thrown only if nothing connects before the
            // deadline.
            failure=ex;
          }
        }
        // Polls every 10 ms; the deadline is checked after each pass, so the wait can overrun by
        // one pass.
        Thread.sleep(10);
        if ((MonotonicClock.nanoTime()-now)>=stop) {
          if (failure==null) throw new IOException("Timout "+stop);
          throw failure;
        }
      }
    }
    catch (InterruptedException ex) {
      // Turned into an I/O error, which connectToAny rethrows at once instead of trying further
      // pairs.
      throw new InterruptedIOException();
    }      
  }
  
  private void closeOthers(SocketChannel [] ss, int winner) {
    for (int i=0; i<ss.length; i++) {
      if (i!=winner && ss[i]!=null) {
        try {
          ss[i].close();
        }
        catch (IOException ex) {
          // ignore
        }
      }
    }        
  }
  
  private SocketChannel openChannel(InetAddress addrOrName, int port) throws IOException {
      assert !addrOrName.isLoopbackAddress() || config.LocalTestConfig.isLocalTest():"Dont use loopback addresses in production! " + addrOrName;
      InetSocketAddress address = new InetSocketAddress(addrOrName, port);
      SocketChannel channel = SocketChannel.open();
      boolean started = false;
      try {
        channel.configureBlocking(false);
        // Asks for a receive buffer four times the current size.
        channel.socket().setReceiveBufferSize(channel.socket().getReceiveBufferSize() * 4);
        channel.connect(address);
        started = true;
      }
      finally {
        // Closes the socket if configuring it or starting the connect threw.
        if (!started) channel.close();
      }
      return channel;      
  }

  public SocketAddress getRemoteAddress() {
    return channel.socket().getRemoteSocketAddress();
  }

  public void runLoop() throws IOException {
    try {
      while (true) {
        handleWrite(selectionKey);
        handleRead(selectionKey);
        // With both interest ops cleared there is nothing to write and no response awaited, so the
        // loop ends.
        if (selectionKey.interestOps() == 0) {
          return;
        }
        // Returns on readiness, on wakeup or after 30 seconds.
        selector.select(30*1000L /* ms ok */);
        // Checked after select because an interrupt also wakes a blocked select.
        if (Thread.interrupted()) throw new InterruptedIOException();
      }
    }
    catch (CancelledKeyException e) {
      // A key cancelled by a close on another thread surfaces here as an IOException.
      throw new IOException("Shutdown "+e.getMessage());
    }
  }

  public void wakeup() {
    selector.wakeup();
  }

  public boolean hasPendingIO() {
    if(readHandler.hasPendingRequests() || writeHandler.hasData()) {
      return true;
    } else {
      return false;
    }
  }

  private void handleWrite(SelectionKey selectionKey) throws IOException {
    // Writes only when data is queued and the last select reported the socket writable; on the
    // first pass no ready ops are set yet.
    if (writeHandler.hasData() && selectionKey.isWritable()) {
      writeHandler.writeTo(channel);
    }
    int ops = selectionKey.interestOps();
    boolean writePending = (ops & SelectionKey.OP_WRITE) != 0;
    boolean writeWanted = writeHandler.hasData();
    if (writeWanted != writePending) {
      // XOR flips only the write bit when the wanted and registered states differ: READ|WRITE with
      // no data left becomes READ.
      ops = ops ^ SelectionKey.OP_WRITE;
      selectionKey.interestOps(ops);
    }
  }

  private void handleRead(SelectionKey selectionKey) throws IOException {
    // Reads only while responses are awaited and the last select reported data readable.
    if (readHandler.hasPendingRequests() && selectionKey.isReadable()) {
      readHandler.readFrom(channel);
    }
    int ops = selectionKey.interestOps();
    boolean readPending = (ops & SelectionKey.OP_READ) != 0;
    boolean readWanted = readHandler.hasPendingRequests();
    if (readWanted != readPending) {
      ops = ops ^ SelectionKey.OP_READ;
      selectionKey.interestOps(ops);
    }
  }

  public void close() throws IOException {
    selector.close();
    channel.close();
  }

}
