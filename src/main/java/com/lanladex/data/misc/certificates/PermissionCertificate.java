/*
 * Holds a signed permission tying an owner address and a file hash to the partial keys the owner
 * may put and to receiver keys, each paired with one receiver address. A parsed certificate has
 * its signature checked and keeps its exact bytes; one built from parts is signed when written. A
 * bad signature is stored instead of thrown, and verifyReceiver then rejects every put.
 */
package com.lanladex.data.misc.certificates;

import app.logging.ErrorReporter;

import app.net.address.Address;

import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.rmi.signature.InvalidSignatureException;
import com.lanladex.common.security.exception.InvalidCertificateAddressException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.data.dht.InvalidDataException;

import crypto2.PrivateKey;
import crypto2.PublicKey;

import io.bytes.IoUtils;

import java.nio.ByteBuffer;

/**
 * The permissions are used by the DHT to verify which puts are allowed.
 * A permission contains
 * <ul>
 * <li>the address of the owner
 * <li>the hash of the file
 * <li>some PartialKeys which are permitted
 * <li>the PartialKeys of the receivers together with their addresses
 * </ul>
 * The certificate is signed and can be verified.
 */
public class PermissionCertificate {

	
	private Address ownerAddress;
	private HashKey fileHash;
	private PartialKey[] grantedKeys;
	
	private PartialKey[] receiverKeys;
	private Address[] receiverAddresses;
	
	/**
	 * Exact wire bytes of a parsed certificate, signature included; null for one built from parts,
	 * which makes toBytes sign anew.
	 */
	private ByteBuffer cachedBytes;
	private PrivateKey signer;
	
	private InvalidSignatureException signatureException;
	
	public PermissionCertificate(ByteBuffer buffer){

		try{
			int certStart = buffer.position();
			byte version = buffer.get();
			assert version == 2;
			
			ownerAddress = Address.readAddress(buffer);
			fileHash = HashKey.createFromData(buffer);
			
			grantedKeys = new PartialKey[buffer.get()];
			for (int i = 0; i < grantedKeys.length; i++) {
				grantedKeys[i] = PartialKey.read(buffer);
			}

			receiverKeys = new PartialKey[buffer.get()];
			receiverAddresses = new Address[receiverKeys.length];
			for(int i = 0; i < receiverKeys.length; i++){
				receiverKeys[i] = PartialKey.read(buffer);
				receiverAddresses[i] = Address.readAddress(buffer);
			}

			// The signed region runs from the version byte up to here; the signature itself is a
			// 2-byte length followed by that many bytes.
			int signatureStart = buffer.position();
			int signatureLen = buffer.getShort();
			byte [] signature = new byte[signatureLen];
			buffer.get(signature);
			int certEnd = buffer.position();
			
			buffer.position(certStart);
			int oldLimit = buffer.limit();
			buffer.limit(signatureStart);
			
			// The finally restores the caller's limit and moves past the certificate even if
			// verification throws, so the buffer stays aligned for whatever follows.
			try {
				PublicKey.getSignerKey().verify(IoUtils.toBytes(buffer), signature);
			} finally {
				buffer.limit(oldLimit);
				buffer.position(certEnd);
			}
			
			// Rereads the whole certificate, signature included, into cachedBytes; afterwards
			// position is again at certEnd and the old limit is back.
			buffer.position(certStart);
			buffer.limit(certEnd);
			
			cachedBytes = ByteBuffer.allocate(buffer.remaining());
			cachedBytes.put(buffer);
			cachedBytes.flip();
			buffer.limit(oldLimit);
			
			assert buffer.position() == certEnd;
			assert buffer.position() - certStart <= 1024;
			
		} catch (InvalidSignatureException e) {
			ErrorReporter.reportErrorWithComment("Invalid certificate", e);
			signatureException = e;
		}
	}
	
	/**
	 * A new certificate for the owner's upload of the file's fragments, each receiver key to the
	 * receiver address of the same index; toBytes signs it with signer.
	 */
	public PermissionCertificate(Address ownerAddress, HashKey fileHash, PartialKey[] grantedKeys,
			PartialKey[] receiverKeys, Address[] receiverAddresses, PrivateKey signer) {
		this.ownerAddress = ownerAddress;
		this.fileHash = fileHash;
		this.grantedKeys = grantedKeys;
		this.receiverKeys = receiverKeys;
		this.receiverAddresses = receiverAddresses;
		this.signer = signer;
	}

	/**
	 * Accepts a partial key found in either list; unlike verifyReceiver it checks neither the
	 * signature, the sender, the file hash nor the destination.
	 */
	public boolean isPermitted(PartialKey key) {
		if (ArrayUtil.contains(receiverKeys, key) || ArrayUtil.contains(grantedKeys, key)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Verifies whether a put is permitted.
	 * @throws InvalidDataException 
	 */
	public void verifyReceiver(Address sender, ContentKey key, Address dest) throws InvalidDataException{
		// Checks run in order: valid signature, sender is the owner, key is a permitted receiver
		// key of this file, dest is that key's paired address; with receiverKeys [k0, k1] and
		// addresses [a0, a1], a put of (k1, fileHash) to a1 passes and to a0 throws.
		throwIfInvalid();
		checkAddress(sender);
		int index = indexOfPermitted(receiverKeys, key);
		if (!receiverAddresses[index].isSameAs(dest)) {
			throw new InvalidDataException("Receiver mismatch: "+ownerAddress+", "+sender);
		}
		
	}
	
	public int indexOfPermitted(PartialKey[] keys, ContentKey key) throws InvalidDataException{
		int index = ArrayUtil.indexOf(keys, key.getPartialKey());
		if (index == -1) {
			throw new InvalidDataException("Hash "+key.getPartialKey()+" not found in permission");
		}
		// Rebuilding the content key from the matched partial key and this certificate's file hash
		// makes a key of another file fail here even when its partial key is listed.
		if (!key.equals(new ContentKey(keys[index], fileHash))) {
			throw new InvalidDataException("Filehash "+key+" did not match permitted "+fileHash);
		}
		return index;
	}
	
	private void throwIfInvalid() throws InvalidDataException{
		if(signatureException != null){
			throw new InvalidDataException(signatureException);
		}
	}
	
	/**
	 * Throws an InvalidDataException if this certificate is not valid 
	 * for the given address
	 * @throws InvalidDataException
	 */
	private void checkAddress(Address a) throws InvalidDataException{
		if(!a.isSameAs(ownerAddress))
			throw new InvalidDataException(new InvalidCertificateAddressException(toString() +"\n"+ a + "\t"+ ownerAddress));
	}
	
	
	/**
	 * Writes the certificate to buffer.
	 */
	public void toBytes(ByteBuffer buffer){
		
		// A parsed certificate is written back byte for byte; slice leaves the position of
		// cachedBytes untouched, so it can be written any number of times.
		if(cachedBytes == null){
			int certStart = buffer.position();
			
			buffer.put((byte)2);
			
			ownerAddress.toBytes(buffer);
			fileHash.toBytes(buffer);
			buffer.put((byte) grantedKeys.length);
			for (PartialKey pkey : grantedKeys) {
				pkey.toBytes(buffer);
			}
			

			buffer.put((byte)receiverKeys.length);
			for(int i = 0; i < receiverKeys.length; i++){
				receiverKeys[i].toBytes(buffer);
				receiverAddresses[i].toBytes(buffer);
			}
			
			// The signature covers the bytes from the version byte to sigStart, the same region
			// the parsing constructor verifies.
			int oldLimit = buffer.limit();
			int sigStart = buffer.position();
			buffer.position(certStart);
			buffer.limit(sigStart);
			byte[] signature = signer.decryptBuffer(buffer);
			buffer.limit(oldLimit);
			
			buffer.putShort((short) signature.length);
			buffer.put(signature);
		}else{
			buffer.put(cachedBytes.slice());
		}
		
	}
	
	/**
	 * Reads the certificate from buffer
	 */
	public static PermissionCertificate fromBytes(ByteBuffer buffer) {
		return new PermissionCertificate(buffer);
	}

	public Address[] getReceiverAddresses() {
		return receiverAddresses;
	}

	public Address getReceiverAddress(PartialKey receiv) {
		int index = ArrayUtil.indexOf(receiverKeys, receiv);
		if (index < 0) {
			return null;
		}
		return receiverAddresses[index];
	}

	public HashKey getFileHash() {
		return fileHash;
	}

	
	
}
