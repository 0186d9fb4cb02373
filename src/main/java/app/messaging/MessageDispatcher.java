/*
 * Routes each incoming block to the object registered in the routing table under the block's
 * reference, choosing the handler from the block's first byte. Every handler looks up a contact
 * and acts only when one is found at the sender's address, so a reference arriving from a
 * different address does nothing. It then calls the listener method that fits the message, if the
 * contact implements the needed interface. MessageFactory builds the dispatcher over the same
 * table in which it registers transfers and downloads.
 */
package app.messaging;

import protocol.Listener;

import app.net.address.Address;

import app.logging.ErrorReporter;

import app.transfer2.ChunkTransferListener;

import transfer.TransferListener;

import routing.RoutingTable;

import fec.callback.BlockCallback;

import net.stream.message.ArrivalMessage;
import net.stream.message.DataMessage;
import net.stream.message.EmptyMessage;
import net.stream.message.ExtendedJumpMessage;
import net.stream.message.JumpMessage;
import net.stream.message.ProbeMessage;
import net.stream.message.TextMessage;

import com.lanladex.common.tools.MonotonicClock;

import com.lanladex.data.dht.Contact;

import java.nio.ByteBuffer;

public class MessageDispatcher implements BlockCallback {

  /**
   * The table in which MessageFactory registers its transfers and downloads; every handler
   * resolves a message's reference against it.
   */
  private RoutingTable table;

  public MessageDispatcher(RoutingTable routingTable) {
    table = routingTable;
  }

  @Override
  public void handleBlock(Listener listener, Address address, ByteBuffer block) {
    // the first byte holds the message type
    byte messageType = block.get(block.position());
    // The absolute get does not move the position, so each message constructor below still
    // receives the block starting at the type byte.
    switch (messageType) {
      case -3:
        handleMessage(address, new ProbeMessage(block));
        break;
      // An EmptyMessage with type -7 cancels the matching transfer through onCancel.
      case -7:
        handleEnds(address, block);
        break;
      case -5:
        handleMessage(address, new ArrivalMessage(block));
        break;
      // A JumpMessage with type -4 is handed to onAck.
      case -4:
        handleLookup(address, block);
        break;
      // Java chooses the handleMessage overload at compile time from the static type
      // ExtendedJumpMessage, so it goes to whichever of the three overloads that type fits.
      case -6:
        handleMessage(address, new ExtendedJumpMessage(block));
        break;
      case -8:
        handleMessage(address, new TextMessage(block));
        break;
      case -1:
        handleDataMessage(listener, address, new DataMessage(block));
        break;
      // A block with an unrecognised type is reported with its type and sender, and then dropped.
      default:
        ErrorReporter.reportMessage(new StringBuilder("Unknown message type: ").append(messageType)
            .append(" from ").append(address).toString());
    }
  }

  /**
   * Acts only for a TransferListener at the sender's address; in every other case the
   * acknowledgement is ignored, and nothing is logged.
   */
  private void handleLookup(Address sender, ByteBuffer block) {
    JumpMessage message = new JumpMessage(block);
    Contact contact = table.find(message.getPeerRef(), true);
    if (contact != null && contact.isSameAs(sender) && contact instanceof TransferListener) {
      TransferListener transferListener = (TransferListener) contact;
      transferListener.onAck(message);
    }
  }

  /**
   * Unlike handleLookup, this handler logs a warning when the contact at the right address cannot
   * take a cancel.
   */
  private void handleEnds(Address sender, ByteBuffer block) {
    EmptyMessage message = new EmptyMessage(block);
    Contact contact = table.find(message.getPeerRef(), true);
    if (contact != null && contact.isSameAs(sender)) {
      if (contact instanceof TransferListener) {
        TransferListener transferListener = (TransferListener) contact;
        transferListener.onCancel(message);
      } else {
        String warning = contact + " cannot handle ends, " + message.getPeerRef();
        ErrorReporter.getLogger().warning(warning);
      }
    } else {
      // Reaching here means no contact or a contact at a different address; the message is
      // ignored.
      assert contact == null || !contact.isSameAs(sender);
    }

  }

  /**
   * Delivers arrival data through onData; a matching contact that is not a TransferListener only
   * produces a warning.
   */
  private void handleMessage(Address sender, ArrivalMessage message) {
    Contact contact = table.find(message.getPeerRef(), true);
    if (contact != null && contact.isSameAs(sender)) {
      if (contact instanceof TransferListener) {
        TransferListener transferListener = (TransferListener) contact;
        transferListener.onData(message);
      } else {
        String warning = contact + " cannot handle acks, " + message.getPeerRef();
        ErrorReporter.getLogger().warning(warning);
      }
    }

  }

  /**
   * Aborts the transfer with the carried text; a contact that is not a TransferListener is skipped
   * without a log.
   */
  private void handleMessage(Address sender, TextMessage message) {
    Contact contact = table.find(message.getPeerRef(), true);
    if (contact != null && contact.isSameAs(sender)) {
      if (contact instanceof TransferListener) {
        TransferListener transferListener = (TransferListener) contact;
        transferListener.abortWith(message.getMessage());
      }
    }

  }

  /**
   * Probes use getRef rather than getPeerRef and need a ChunkTransferListener, which also receives
   * the sender's address.
   */
  private void handleMessage(Address sender, ProbeMessage message) {
    Contact contact = table.find(message.getRef(), true);
    if (contact != null && contact.isSameAs(sender)) {
      if (contact instanceof ChunkTransferListener) {
        ChunkTransferListener transferListener = (ChunkTransferListener) contact;
        transferListener.onRequestMessage(message, sender);
      }
    }

  }

  /**
   * Data for a known reference from a different address is dropped without a log; an unknown
   * reference gets a reply.
   */
  private void handleDataMessage(Listener listener, Address sender, DataMessage message) {

    Contact contact = table.find(message.getRef(), true);
    if (contact != null) {

      if (contact.isSameAs(sender)) {
        if (contact instanceof ChunkTransferListener) {
          ChunkTransferListener transferListener = (ChunkTransferListener) contact;
          transferListener.onBlockMessage(message, sender);
        } else {
          String warning = "unhandable data, handler: " + contact.getClass().getSimpleName() + " ref " + message.getRef() + " tick " + message.getTick();
          ErrorReporter.getLogger().warning(warning);
          // Both times are reduced modulo 60000 so they can be compared within one minute, e.g. a
          // stamp of 125300 logs as 5300.
          warning = "Time sent: " + message.getStampValue() % 60000 + ", received: " + MonotonicClock.elapsedMillis() % 60000L;
          ErrorReporter.getLogger().warning(warning);
        }
      }
    } else {
      // The reply is the same message class that case -7 parses as an "ends" message; it is sent
      // only if the data message carries an address.
      if (message.getAddress() != null) {
        listener.send(sender, new EmptyMessage(message.getAddress()));
      }

      String info = "No handler found for " + message.getNumber() + ", " + message.getTick() + ", " + message.getRef() + ", " + sender;
      // Logged at config level, since an unknown reference is an expected case here.
      ErrorReporter.getLogger().config(info);
    }

  }

}
