/*
 * Client for the quota server's frontend service. Each send method wraps its arguments and
 * signature in a keymessages request and hands it, with the caller's listener, to the inherited
 * connection. Every request goes to the server type from getServerType and is encoded through
 * protocolFactory.
 */
package app.quota;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import client.AbstractClient;
import keymessages.ElementKeySignature;
import keymessages.HashKeyedFragmentMessage;
import keymessages.MessageFactory;
import keymessages.SignedElementKeyMessage;

public class QuotaSender extends AbstractClient implements QuotaMarker {

	/**
	 * Passes a keymessages MessageFactory, null and the RMI flag to AbstractClient.
	 */
	public QuotaSender(boolean connectByRmi) {
		super(new MessageFactory(), null, connectByRmi);
	}

	@Override
	public EServerType getServerType() {
		return EServerType.QUOTA;
	}

	@Override
	public EServiceType getServiceType() {
		return EServiceType.FRONTEND;
	}

	public void sendFolderKeys(FolderKeysListener listener, ElementKey folder,
			AbstractSignedMessage signature) {
		this.connection.send(this.protocolFactory, getServerType(),
				new ElementKeySignature(folder, signature), listener);
	}

	/**
	 * Takes a KeysListener rather than a FileKeysListener and sends a SignedElementKeyMessage.
	 */
	public void sendFileKeys(KeysListener listener, ElementKey file,
			AbstractSignedMessage signature) {
		this.connection.send(this.protocolFactory, getServerType(),
				new SignedElementKeyMessage(file, signature), listener);
	}

	public void sendRangeKeys(RangeHashKeysListener listener, long startOffset,
			long rangeSize, double redundancy, AbstractSignedMessage signature) {
		this.connection.send(this.protocolFactory, getServerType(),
				new HashKeyedFragmentMessage(startOffset, rangeSize, redundancy,
						signature), listener);
	}
}
