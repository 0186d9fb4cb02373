/*
 * Scheduled retry of a signed registration request, run after an I/O failure. It rebuilds the
 * request from the handler's owner chunk, using its hash key and its size narrowed to int. The
 * handler itself is the listener again, so a repeated failure schedules another retry.
 */
package app.transfer;

import services.ServiceLocator;
import chunk.PlainChunk;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.content.remote.contentserver.FileUpdateListener;

class DelayedRegistration implements Runnable {
	final RegistrationHandler outer;
	private final FileUpdateListener listener;
	private final KeyKey key;
	private final long position;
	private final AbstractSignedMessage signatureAsLink;

	DelayedRegistration(RegistrationHandler owner, FileUpdateListener listener, KeyKey key, long position, AbstractSignedMessage signatureAsLink) {
		outer = owner;
		this.listener = listener;
		this.key = key;
		this.position = position;
		this.signatureAsLink = signatureAsLink;
	}

	public void run() {
		ServiceLocator.getContentServices().getContentServer().sendSignedRequest(listener, ((PlainChunk)outer.owner.getContent()).getHashKey(), (int)((PlainChunk)outer.owner.getContent()).getSize(), key, position, signatureAsLink);
	}
}
