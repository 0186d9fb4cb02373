package com.lanladex.data.net.internal.addressing.mediation;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.data.net.internal.addressing.AddressFactory;
import com.lanladex.data.net.internal.addressing.AddressingKind;
import bus.MessageBus;
import app.dispatch.HandlerRegistry;
import app.dispatch.ParseResult;
import keys.KeyLookup;
import keys.KeyReader;
import app.net.address.Address;
import app.net.address.DatagramEnvelope;
import relay.ConnectionRequestMessage;
import relay.PingMessage;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dispatches incoming packets by the message type held in bits 4 to 6 of the
 * first byte.
 */
public class MediationDispatcher implements AddressingKind {

	private static final Log log = LogFactory.getLog(MediationDispatcher.class);

	private MessageBus listener;

	private AddressFactory messageFactory;

	public MediationDispatcher(MessageBus listener) {
		this.listener = listener;
		messageFactory = new AddressFactory();
	}

	/**
	 * @return Message type of the next byte without flags, without consuming
	 *         it.
	 */
	public static byte getMessageType(ByteBuffer packet) {
		return (byte) (packet.get(packet.position()) & 0x70);
	}

	/**
	 * Dispatches packet. Returns the parsed subheader for user messages, null
	 * otherwise.
	 */
	public byte[] dispatch(InetSocketAddress source, final ByteBuffer packet) {
		// This consumes the request byte. Handlers that need it step back one position.
		byte requestByte = packet.get();
		int type = requestByte & 0x70;

		switch (type) {
		case 0: {
			if (messageFactory == null) {
				log.warn("Could not dispatch user message from " + source
						+ " because not initialized, trying to guess its type for debug reasons:");
				if (packet.hasRemaining()) {
					String hex = "Packet contains " + packet.remaining() + " bytes: " + packet.get();
					while (packet.hasRemaining()) {
						hex += ", " + packet.get();
					}
					log.warn(hex);
					return null;
				}
				return null;
			}
			Address msg = messageFactory.create(requestByte, source, packet);

			// parseInbound sees the whole packet along with the offset after the address header.
			// The position is then restored, so the handler's slice starts after the header.
			int oldOffset = packet.position();
			packet.rewind();

			ParseResult pr = null;
			try {
				pr = HandlerRegistry.parseInbound(new SimpleAddress(source),
						listener.getLocalAddress().getLocalAddress(), packet, oldOffset);
			} catch (NotConnectedToNetworkException nce) {
				// ignore for now
			}
			// reset offset
			packet.position(oldOffset);

			forwardToHandler(msg, packet);
			return pr == null ? null : pr.getPayload();
		}
		case 16:
			handleMediatedMessage(requestByte, source, packet);
			break;
		case 32:
			handleMediationRequest(requestByte, source, packet);
			break;
		case 48:
			handleKeyAnnouncement(requestByte, source, packet);
			break;
		case 64:
			// No handler for type 64. It only goes through the generic parse below.
			break;
		case 80:
			deliverMessage(requestByte, source, packet);
			break;
		case 96:
			handleRouteRequest(requestByte, source, packet);
			break;
		default:
			throw new ApplicationRuntimeException("Unknown message type " + type);
		}

		// Non-user types are parsed from offset 0 and always return null.
		packet.rewind();
		try {
			HandlerRegistry.parseInbound(new SimpleAddress(source),
					listener.getLocalAddress().getLocalAddress(), packet, 0);
		} catch (NotConnectedToNetworkException nce) {
			// ignore for now
		}
		return null;
	}

	private void handleKeyAnnouncement(byte requestByte, InetSocketAddress source, ByteBuffer buf) {
		SimpleAddress sa = SimpleAddress.createFromData(buf);

		listener.notifyAddress(new SimpleAddress(source), sa);
	}

	private void handleMediationRequest(byte requestByte, InetSocketAddress source, ByteBuffer buf) {
		try {
			SimpleAddress sender = new SimpleAddress(source);
			log.info("received mediation request from: " + sender);
			// The looked-up buffer replaces the packet. TypedPayload takes its first byte as the
			// type.
			buf = KeyLookup.lookupKey(sender);
			listener.post(new MediationRequest(sender, new TypedPayload(
					buf)));
		} catch (NotConnectedToNetworkException ex) {
		}
	}

	private void handleMediatedMessage(byte requestByte, InetSocketAddress source, ByteBuffer buf) {
		SimpleAddress sender = SimpleAddress.createFromData(buf);
		log.info("mediating message to: " + sender);
		// The key is read after the sender address. What follows is the mediated payload.
		ByteBuffer key = KeyReader.readKey(requestByte, buf);
		// The remaining bytes are copied into a new buffer and flipped, so it reads from its
		// start.
		ByteBuffer msg = ByteBuffer.allocate(buf.remaining());
		msg.put(buf);
		msg.flip();
		listener.post(new DatagramEnvelope(20, (requestByte | 0xffffff80) != 0,
				new ForwardedMediationMessage(sender,
						key), new TypedPayload(msg)));
	}

	/**
	 * Hands the message and a read-only view of the remaining packet to the
	 * bus's receiver.
	 */
	private void forwardToHandler(Address msg, ByteBuffer buf) {
		listener.getMessageReceiver().handle(listener, msg, buf.slice().asReadOnlyBuffer());
	}

	/**
	 * Hands a received connection request to the ping listener, if any.
	 */
	private void deliverMessage(byte requestByte, InetSocketAddress source, ByteBuffer buf) {
		{
			if (listener.getPingListener() == null) {
				return;
			}

			// Step back over the request byte, so the message parses its own header.
			buf.position(buf.position() - 1);
			ConnectionRequestMessage msg = new ConnectionRequestMessage(buf);
			msg.setSourceAddress(source);

			listener.getPingListener().send(msg);
		}
	}

	/**
	 * Hands a received ping to the ping listener, if any.
	 */
	private void handleRouteRequest(byte requestByte, InetSocketAddress source, ByteBuffer buf) {
		if (listener.getPingListener() == null) {
			return;
		}

		// Step back over the request byte, so the ping parses its own header.
		buf.position(buf.position() - 1);
		PingMessage msg = new PingMessage(buf);
		msg.setAddress(source);
		listener.getPingListener().deliver(msg);

	}
}
