/*
 * Routes incoming storage packets by their leading type byte to handlers that decode the message.
 * Each handler either answers the sender through the session transport or passes the result to a
 * contact registered in the command host under the message's reference. Replies are delivered only
 * when the registered contact matches the sender address, and most reply handlers remove the
 * registration before calling back, so a reference is consumed once. Put and get requests are
 * answered from local storage, and only while storage is enabled; incoming fragments are set up as
 * downloads through the message factory.
 */
package app.storage;

import app.logging.ErrorReporter;
import app.messaging.MessageFactory;
import app.net.address.Address;
import app.session2.NetworkSession;
import app.session2.NodeFinder;
import bus.MessageBus;
import fec.callback.BlockCallback;
import protocol.Listener;
import transfer.DataSource;
import transfer2.BufferedSequenceNumber;
import transfer2.CommandHost;
import transfer2.EntryReceiveJob;
import transfer2.PendingRequest;
import transfer2.PeerRef;
import transfer2.RequestHandler;
import transfer2.SequenceNumber;
import transfer2.StoreCallback;
import transfer2.StoreRequestCallback;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.addresses.RefreshCallback;
import com.lanladex.common.addresses.ServerInfoManager;
import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.common.security.exception.InvalidCertificateAddressException;
import com.lanladex.common.security.exception.InvalidCertificateException;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.data.dht.Contact;

import java.nio.ByteBuffer;

import net.peer.ContainsMessage;
import net.peer.FragmentKeyMessage;
import net.peer.FragmentMessage;
import net.peer.HeartbeatMessage;
import net.peer.KeyMessage;
import net.peer.KeyedMessage;
import net.peer.OfferMessage;
import net.peer.PingMessage;
import net.peer.RecordMessage;
import net.peer.RegisterMessage;
import net.peer.RejectMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;

public class PacketDispatcher implements BlockCallback
{

    private static final Log LOG = LogFactory.getLog("com.lanladex.data.dht.internal.Dispatcher");
    /**
     * Registry of pending references. Handlers look up the contact registered for a reference,
     * check it against the sender and usually remove it. It also creates the buffered sequences
     * and peer references that outgoing replies carry.
     */
    private CommandHost dataStore;
    private StorageNodeConnection store;
    /**
     * Transport of the session, taken from the connection in the constructor. It sends every reply
     * and hands out sequence numbers, request ids and the session key.
     */
    private MessageBus responder;
    private MessageFactory transferManager;
    private NodeFinder nodeIdProvider;

    public PacketDispatcher(StorageNodeConnection store, NetworkSession connection, NodeFinder nodeIdProvider, CommandHost dataStore, MessageFactory transferManager)
    {
        // Only the store is asserted. The connection is dereferenced at once for its transport, so
        // it must be non-null as well.
        assert store != null;
        this.store = store;
        this.transferManager = transferManager;
        this.dataStore = dataStore;
        this.nodeIdProvider = nodeIdProvider;
        this.responder = connection.getTransport();

    }

    public void handleBlock(Listener receiver, Address sender, ByteBuffer buffer)
    {
        // Absolute get peeks at the type byte without moving the position, so the message
        // constructor in the chosen handler decodes the buffer from where it stands.
        byte type = buffer.get(buffer.position());
        switch (type)
        {
            case -21:
                handleContainsRequest(sender, buffer);
                break;
            case -45:
                handleFindValue(sender, buffer);
                break;
            case -50:
            case -22:
                handleFindReply(sender, buffer, type);
                break;
            case -23:
                handleRemoveNotice(sender, buffer);
                break;
            case -42:
                handleStoreAck(sender, buffer);
                break;
            case -47:
            case -46:
                // Put and get requests are dropped without any reply while storage is disabled, so
                // the requesting peer hears nothing back.
                if (ApplicationManager.getInstance().isStorageEnabled())
                {
                    handlePutRequest(sender, buffer);
                }
                break;
            case -31:
                if (ApplicationManager.getInstance().isStorageEnabled())
                {
                    handleGetRequest(sender, buffer);
                }
                break;
            case -38:
                handleAnnounce(sender, buffer);
                break;
            case -39:
                handleCertificateRequest(sender, buffer);
                break;
            case -48:
                handleRefresh(sender, buffer);
                break;
            case -44:
            case -43:
            case -41:
            case -33:
            case -32:
            case -30:
            case -29:
            case -28:
            case -27:
            case -26:
            case -25:
            case -24:
                // known packet types that are not handled here
                break;
            default:
                // Any type byte not listed above raises a runtime exception that propagates out of
                // handleBlock to its caller.
                throw new ApplicationRuntimeException("Warning: unknown packet type " + type + " received from " + sender);
        }
    }

    private void handleRemoveNotice(Address sender, ByteBuffer buffer)
    {
        // The decoded heartbeat is discarded. Receiving it only triggers a server info refresh,
        // with no callback to report completion.
        new HeartbeatMessage(buffer);
        ServerInfoManager.getInstance().refresh((RefreshCallback) null);
    }

    /**
     * Handles a reply to a find_value or a ping message. Finds the appropriate
     * reference object and tries a cast to {@link StoreCallback} to invoke
     * storeEntry
     *
     * @param sender
     * @param buffer
     * @param type
     */
    private void handleFindReply(Address sender, ByteBuffer buffer, byte type)
    {
        // A ping reply carries no contains flag, so the store callback is always told the entry is
        // present.
        if (type == -22)
        {
            PingMessage p = new PingMessage(buffer);
            SequenceNumber ref = p.getRef();
            Contact receiver = dataStore.lookup(ref, false);
            // The lookup does not remove the entry. It is removed only once the registered contact
            // matches the sender, so a reply from another address leaves the registration waiting.
            if (receiver != null && receiver.isSameAs(sender))
            {
                dataStore.remove(ref);
                if (receiver instanceof StoreCallback)
                {
                    ((StoreCallback) receiver).storeEntry(sender, ref.getNumber(), true);
                }

            }

        }
        else if (type == -50)
        {
            ContainsMessage contains = new ContainsMessage(buffer);
            SequenceNumber ref = contains.getRef();
            Contact receiver = dataStore.lookup(ref, false);
            if (receiver != null && receiver.isSameAs(sender))
            {
                dataStore.remove(ref);
                if (receiver instanceof StoreCallback)
                {
                    ((StoreCallback) receiver).storeEntry(sender, ref.getNumber(), contains.isContains());
                }
                else if (receiver instanceof FragmentAckListener && !contains.isContains())
                {
                    ((FragmentAckListener) receiver).finish();
                }

            }
        }
    }

    /**
     * Handles a request to check for existence of a file fragment. The requester
     * will be told if this fragment is present at this node.
     *
     * @param sender
     * @param buffer
     */
    private void handleContainsRequest(Address sender, ByteBuffer buffer)
    {
        try
        {
            KeyedMessage msg = new KeyedMessage(buffer);
            // A closed database drops the request with no reply. Any other database file error is
            // handed to the fatal error handler.
            boolean contains = store.requireStorage().contains(msg.getKey());
            LOG.info("Incoming contains request, fragment here: " + contains);
            // The reply echoes the request's reference so the asking node can match it to the
            // contact it registered.
            ContainsMessage out = new ContainsMessage(contains, msg.getRef());
            responder.send(sender, out, true);
        }
        catch (DatabaseClosedDatabaseException ex)
        {
            // node database is closed, drop requests
        }
        catch (BasicFileOperationDatabaseException ex)
        {
            ApplicationManager.handleFatal(ex);
        }
    }

    /**
     * Handles an offer. The registered handler needs to be a
     * {@link RequestHandler} in order to be forwarded the message.
     *
     * @param sender
     * @param buffer
     */
    private void handleFindValue(Address sender, ByteBuffer buffer)
    {
        OfferMessage msg = new OfferMessage(buffer);
        PeerRef ref = msg.getOwnerRef();
        Contact handler = dataStore.lookup(ref, false);
        // Unlike the other reply handlers, this one leaves the registration in place after an
        // offer, so later offers with the same owner reference still reach the handler.
        if (handler != null && handler.isSameAs(sender) && handler instanceof RequestHandler)
        {
            ((RequestHandler) handler).submitRequest(msg, sender);

        }
    }

    /**
     * Handles the "fragment was stored" message. The record id gets forwarded
     * to the handler registered for the request.
     *
     * @param sender
     * @param buffer
     */
    private void handleStoreAck(Address sender, ByteBuffer buffer)
    {
        RecordMessage ack = new RecordMessage(buffer);
        Contact handler = dataStore.lookup(ack.getPeerRef(), false);
        // instanceof is false for null, so a missing registration is ignored without a separate
        // null check. The registration is removed before the handler sees the record id, so a
        // repeated acknowledgement finds nothing.
        if (handler instanceof RequestHandler && handler.isSameAs(sender))
        {
            dataStore.remove(ack.getPeerRef());
            ((RequestHandler) handler).onConflict(sender, ack.getRecordId());

        }
    }

    private void handleRefresh(Address sender, ByteBuffer buffer)
    {
        // Decodes a reject for a pending reference. After removing the registration, it passes the
        // receiver id and reason code to the matching request handler.
        RejectMessage reject = new RejectMessage(buffer);
        Contact handler = dataStore.lookup(reject.getPeerRef(), false);
        if (handler instanceof RequestHandler && handler.isSameAs(sender))
        {
            dataStore.remove(reject.getPeerRef());
            ((RequestHandler) handler).onMessage(sender, reject.getReceiverId(), reject.getReason());

        }
    }
    /**
     * Set by the first storage file error in handlePutRequest, so the thread report is sent at
     * most once per dispatcher rather than on every failing request.
     */
    private boolean bugReported = false;

    /**
     * Handles a put_request. Fragments already stored are acknowledged, else the
     * fragment is received if there is space, and rejected otherwise.
     *
     * @param sender
     * @param buffer
     */
    private void handlePutRequest(Address sender, ByteBuffer buffer)
    {
        FragmentKeyMessage msg = new FragmentKeyMessage(buffer);
        ContentKey key = msg.getKey();
        try
        {
            if (false) throw (NotConnectedToNetworkException) null;
            NodeId id = nodeIdProvider.getNodeId();

            //-- without a node id, reject the request
            if (id == null)
            {
                // Reason code 0 marks a missing node id; the reject also carries that null id.
                RejectMessage out = new RejectMessage(id, msg.getPeerRef(), (byte) 0);
                responder.send(sender, out, false);

            }
            else
            {
                try
                {
                    //-- Do we have the fragment already?
                    if (store.requireStorage().contains(key))
                    {
                        //-- yes? send an ack immediatelly - done
                        LOG.info("Got put request for fragment that's already here. " + FormatUtils.formatBytes(msg.getFragmentLen()));
                        // When the fragment is already stored, it is acknowledged at once with a
                        // record message and no transfer is started.
                        RecordMessage out = new RecordMessage(id, msg.getPeerRef());
                        responder.send(sender, out, false);
                    }
                    //-- Do we have space?
                    else if (store.hasSpace())
                    {
                        //-- yes? instantiate receive job
                        BufferedSequenceNumber bufferedNumber = dataStore.createBufferedSequence();
                        // The offer carries the buffered number the peer answers with and the
                        // rate this node offers.
                        int seq = responder.nextSequence();
                        OfferMessage out = new OfferMessage(id, bufferedNumber, msg.getPeerRef(), seq);
                        EntryReceiveJob job = new EntryReceiveJob(key, sender, responder.getSessionKey(), store.requireStorage());
                        // The download is registered with the message factory before the offer is
                        // sent, so it is in place by the time the offer reaches the peer.
                        transferManager.createDownload(sender, bufferedNumber, msg.getPeerRef(), msg.getFragmentLen(), job, 2);
                        LOG.info("Receiving fragment of size " + FormatUtils.formatBytes(msg.getFragmentLen()));
                        responder.send(sender, out, true);
                    }
                    else
                    {
                        //-- no space - send reject
                        RejectMessage out = new RejectMessage(id, msg.getPeerRef(), (byte) 1);
                        // Reason code 1 marks a lack of space.
                        responder.send(sender, out, false);

                    }
                }
                catch (DatabaseClosedDatabaseException e)
                {
                }
                catch (BasicFileOperationDatabaseException e)
                {
                    // Only the first file error is reported; later ones are swallowed silently,
                    // again with no reply to the peer.
                    if (!bugReported)
                    {
                        bugReported = true;
                        ErrorReporter.sendThreadReport(null, e, "Alex's bug!", true);
                    }
                }
            }
        }
        catch (NotConnectedToNetworkException e)
        {
            // When not connected to the network, the reject carries no node id and reason code 2.
            RejectMessage out = new RejectMessage(null, msg.getPeerRef(), (byte) 2);
            responder.send(sender, out, false);
        }
    }

    private void handleAnnounce(Address sender, ByteBuffer buffer)
    {
        // Decodes a register message for a pending reference. If the registered contact is a
        // StoreRequestCallback from the same sender, it is removed and its store transfer is
        // started with the announced register, start position and data rate.
        RegisterMessage announce = new RegisterMessage(buffer);
        Contact reportee = dataStore.lookup(announce.getPeerRef(), false);
        if (reportee instanceof StoreRequestCallback && reportee.isSameAs(sender))
        {
            StoreRequestCallback receiver = (StoreRequestCallback) reportee;
            dataStore.remove(announce.getPeerRef());
            receiver.startStore(transferManager, sender, announce.getRegister(), announce.getStartPos(), announce.getDataRate(), 2);

        }
    }

    /**
     * Handles a get_request. The storage instance (if present) will be queried
     * for a fragment with the given key. If present, the fragment will be
     * uploaded.
     *
     * @param sender
     * @param buffer
     */
    private void handleGetRequest(Address sender, ByteBuffer buffer)
    {
        try
        {
            // When no storage is present, the get request is ignored without a reply.
            if (store.requireStorage() != null)
            {
                KeyMessage request = new KeyMessage(buffer);
                PeerRef holder = dataStore.createPeerRef();
                // A null data source means the fragment is not stored here.
                DataSource ds = store.requireStorage().openFragment(request.getKey());
                //-- do we have what is being requested?
                if (ds != null)
                {


                    LOG.info("Got get request for fragment of size " + FormatUtils.formatBytes(ds.byteLength()));

                    int requestId = responder.nextRequestId();
                    // The fragment message gives the requester the holder reference, a fresh
                    // request id and the fragment length in bytes.
                    FragmentMessage out = new FragmentMessage(request.getRef(), holder, requestId, ds.byteLength());
                    StoreRequestCallback callback = new StoreRequestCallback(responder, sender, request.getRef(), holder, ds);
                    // The callback is registered under the holder reference before the reply goes
                    // out. That is the contact handleAnnounce later looks up as a
                    // StoreRequestCallback.
                    dataStore.register(holder, callback);
                    responder.send(sender, out, true);
                }
                else
                {
                    //-- otherwise, send contains response (false)
                    ContainsMessage out = new ContainsMessage(false, request.getRef());
                    // A missing fragment is answered with a negative contains reply that carries
                    // the request's reference.
                    responder.send(sender, out, true);

                }
            }

        }
        catch (DatabaseClosedDatabaseException e)
        {
            //-- drop the message if database closed
        }
        catch (BasicFileOperationDatabaseException e)
        {
            ApplicationManager.handleFatal(e);
        }
    }

    /**
     * Decodes a fragment message that answers an earlier request. If a FragmentResponder from the
     * same sender is registered for its reference, the registration is removed and the responder
     * gets a PendingRequest built from the message, keyed by the reference number.
     */
    private void handleCertificateRequest(Address sender, ByteBuffer buffer)
    {
        try
        {
            if (false) throw (InvalidCertificateException) null;
            FragmentMessage fragmentInfo = new FragmentMessage(buffer);
            Contact contact = dataStore.lookup(fragmentInfo.getRef(), false);
            if (contact instanceof FragmentResponder && contact.isSameAs(sender))
            {
                dataStore.remove((SequenceNumber) fragmentInfo.getRef());
                FragmentResponder responder = (FragmentResponder) contact;
                PendingRequest request = new PendingRequest(transferManager, sender, fragmentInfo);
                responder.onResult(fragmentInfo.getRef().getNumber(), request);
            }
        }
        catch (InvalidCertificateAddressException ex)
        {
            // An invalid certificate address makes the transport reject the sender. Other
            // certificate errors drop the packet silently.
            responder.reject(sender);
        }
        catch (InvalidCertificateException ex)
        {
        }
    }
}
