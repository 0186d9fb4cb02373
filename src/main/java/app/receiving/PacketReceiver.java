/*
 * Receives UDP datagrams on a daemon thread and hands each one to a MediationDispatcher built from
 * the message bus. run keeps receiving from whatever channel the UdpChannelBinder currently holds,
 * passing I/O failures to the binder and fetching the channel again, while ReceiveTimer weighs
 * time blocked in receive against time spent dispatching. dispatch copies each datagram, adds its
 * size to the traffic statistics, times the mediator call and logs slow or failing packets.
 */
package app.receiving;

import app.dispatch.TrafficStats;
import app.logging.ErrorReporter;
import bus.MessageBus;

import com.lanladex.application.ApplicationManager;
import com.lanladex.data.net.internal.addressing.mediation.MediationDispatcher;
import com.lanladex.data.net.internal.channel.UdpChannelBinder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.DatagramChannel;

public class PacketReceiver extends Thread {

  private ReceiveTimer listenTimer;

  private UdpChannelBinder channel;
  private MediationDispatcher mediator;
  private TrafficStats sizeStats;

  public PacketReceiver(MessageBus messageBus, UdpChannelBinder channel) {
    super("Receiver");
    setPriority(Thread.NORM_PRIORITY + 2);
    setDaemon(true);

    listenTimer = new ReceiveTimer();
    sizeStats = messageBus.getStatistics().getStatistics();
    this.channel = channel;
    mediator = new MediationDispatcher(messageBus);
  }

  public void begin() {
    start();
  }

  private long dispatchTimeTotal = 0;
  private long idleTimeTotal = 0;
  private int packetCount = 0;
  private long dispatchStartNanos = System.nanoTime();
  private long dispatchEndNanos = System.nanoTime();

  public void run() {
    Throwable ex = null;
    try {
      // One buffer is reused for every receive, and DatagramChannel.receive silently discards
      // whatever part of a datagram exceeds its 1200 bytes.
      ByteBuffer buffer = ByteBuffer.allocate(1200);
      while (true) {
        // The channel is fetched again after each error, so the loop uses whatever channel the
        // binder holds after onChannelError.
        DatagramChannel channel = this.channel.getChannel();
        InetSocketAddress from;
        setName("Receiver " + this.channel.toString());

        try {
          while (true) {
            buffer.clear();
            listenTimer.markReceiveStart();
            from = (InetSocketAddress) channel.receive(buffer);
            listenTimer.markReceiveEnd();
            dispatch(buffer, from);
          }
        } catch (ClosedByInterruptException closedEx) {
          // ClosedByInterruptException is an IOException, so it is rethrown here to leave both
          // loops instead of going to the binder.
          throw closedEx;
        } catch (IOException ioEx) {
          // let the binder deal with the failed channel, then receive again
          this.channel.onChannelError(ioEx, channel);
        }
      }
    } catch (ClosedByInterruptException ex2) {
      ex = ex2;
    } catch (InterruptedException ex3) {
      ex = ex3;
    } catch (Throwable e) {
      ex = e;
      throw new RuntimeException(e);
    } finally {
      // Here channel is the binder field, because the DatagramChannel local is out of scope.
      channel.release();
      if (ex != null) {
        ErrorReporter.reportError(ex);
      }
      // The receiver should stop only after the application has stopped running, and the cause
      // becomes the assertion message.
      assert (!ApplicationManager.getInstance().isRunning()) : ex;
    }
  }

  private void dispatch(ByteBuffer buffer, InetSocketAddress from) {
    // After receive, position is the number of bytes written, which is the datagram length.
    int size = buffer.position();
    sizeStats.addIn(size);
    buffer.flip();
    // The copy has its own array, so the mediator never sees the shared buffer being cleared by
    // the next receive.
    ByteBuffer copy = ByteBuffer.allocate(buffer.remaining());
    copy.put(buffer);
    copy.rewind();

    try {
      dispatchStartNanos = System.nanoTime();
      long timeSinceLastDispatch = dispatchStartNanos - dispatchEndNanos;
      idleTimeTotal += timeSinceLastDispatch;

      byte[] types = mediator.dispatch(from, copy);

      dispatchEndNanos = System.nanoTime();
      long dispatchTime = dispatchEndNanos - dispatchStartNanos;
      dispatchTimeTotal += dispatchTime;

      // 20,000,000 ns is 20 ms; returned types {3, 7} are shown as " 3 7".
      if (dispatchTime > 20 * 1000 * 1000) {
        String typeStr = "";
        if (types != null) {
          for (byte type : types) {
            typeStr = typeStr + " " + type;
          }
        }

        ErrorReporter.getLogger().warning(
            "Dispatching a packet of types " + typeStr + " took " + dispatchTime + "ns");
      }

      // Because of the post-increment, the totals reset on the first packet and then on every
      // 200th (counts 0, 200, 400).
      if (packetCount++ % 200 == 0) {
        dispatchTimeTotal = 0;
        idleTimeTotal = 0;
      }

    } catch (Throwable ex) {
      copy.position(0);
      String content = "";
      while (copy.hasRemaining()) {
        content += (copy.get() + " ");
      }
      ErrorReporter.reportSampled(new Exception("Dispatch Exception", ex), ex.toString() + ", content: " + content
          + ", (len: " + size + ", source: " + from + ")", 100);
    }
  }

  public static boolean isReceiverThread() {
    // Matching on the prefix covers both "Receiver" from the constructor and the "Receiver
    // <binder>" name set in run.
    return Thread.currentThread().getName().startsWith("Receiver");
  }

}
