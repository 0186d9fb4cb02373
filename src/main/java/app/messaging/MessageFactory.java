/*
 * Builds outgoing transfers and chunk downloads, and registers each one in a shared RoutingTable
 * so that the MessageDispatcher it creates over that table can reach them. The bandwidth
 * reservations for downloads come from the MessageBus held as context. Both constructors share the
 * same table between the factory and the dispatcher.
 */
package app.messaging;

import app.throttle.BandwidthManager;
import protocol.Listener;

import transfer.DataSource;
import transfer.SendableTransfer;

import app.transfer2.ChunkDownload;

import preferences.Settings;

import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;
import routing.RoutingTable;
import transfer2.TransferCallback;

import app.session2.NetworkSession;

import bus.MessageBus;

import app.throttle.Reservation;

import app.net.address.Address;

import buffer.DefaultBuffer;
import buffer.Buffer2;

import com.lanladex.common.data.BitArray;
import com.lanladex.data.dht.DhtListener;

/**
 * Creates outgoing transfers and chunk downloads and registers them in the routing table.
 */
public class MessageFactory {

  private MessageDispatcher handler;
  private RoutingTable table;
  private MessageBus context;

  /**
   * Takes the MessageBus from the settings' network, delegates to the other constructor, and only
   * then hands the dispatcher it built to the session, passing 0.
   */
  public MessageFactory(Settings settings0, NetworkSession session0, RoutingTable table0) {
    this(settings0, table0, (MessageBus) settings0.getNetwork());
    assert settings0 != null;
    session0.setHandler(handler, 0);
  }

  public MessageFactory(Settings settings0, RoutingTable table0, MessageBus context0) {
    context = context0;
    table = table0;
    handler = new MessageDispatcher(table0);
  }

  /**
   * Builds a buffer of bufferSize, wraps it in the transfer, registers the transfer under
   * feedbackRef and then passes it to the router's acknowledge.
   */
  public SendableTransfer createTransfer(Listener router, DataSource source, BitArray available,
      Address dataChannel, BufferedSequenceNumber ddata, PeerRef feedbackRef, int tick, int bufferSize, TransferCallback callback,
      int flags) {
    Buffer2 buffer = createBuffer(bufferSize);
    SendableTransfer transfer = new SendableTransfer(this, source, available, dataChannel, ddata, feedbackRef, tick,
        buffer, callback, flags);
    table.register(feedbackRef, transfer);
    router.acknowledge(transfer);
    return transfer;
  }

  private Buffer2 createBuffer(int capacity) {
    return new DefaultBuffer(capacity);
  }

  public ChunkDownload createDownload(Address source, BufferedSequenceNumber ddata, PeerRef id, int cHeardHeartbeatAt,
      DhtListener listener, int sealedRefCount) {
    // no preferred or required chunks and a timeout of 10000
    return createDownload(source, ddata, id, cHeardHeartbeatAt, null, null, 0, listener, sealedRefCount, 10000);
  }

  public ChunkDownload createDownload(Address dataChannel0, BufferedSequenceNumber ddata0, PeerRef id0,
      int cHeardHeartbeatAt0, BitArray preferred0, BitArray required0, int nChunks0, DhtListener listener0,
      int sealedRefCount0, int timeout0) {
    // Each download reserves 10 from the bandwidth manager before it is constructed.
    Reservation reservation = context.getThreadPool().createReservation(10);
    ChunkDownload download = new ChunkDownload(context, listener0, dataChannel0, ddata0, id0,
        cHeardHeartbeatAt0, reservation, preferred0, required0, nChunks0, sealedRefCount0, timeout0);
    // Downloads are registered under their sequence number, ddata0, while transfers are registered
    // under their feedback reference.
    table.register(ddata0, download);
    return download;
  }

  public void addPeer(PeerRef peer0) {
    table.addPeer(peer0);
  }

  public BandwidthManager getThreadPool() {
    return context.getThreadPool();
  }

  public RoutingTable getRoutingTable() {
    return table;
  }

  public MessageBus getContext() {
    return context;
  }
}
