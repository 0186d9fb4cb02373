package handler;

import crypto2.PublicKey;

/**
 * Receives the public key of a key reply.
 */
public interface KeyReceiver {
	void setKey(PublicKey publicKey);
}
