/*
 * Holds a user certificate checked against the server key as soon as it is parsed, whose payload
 * carries a user number, an expiration time, a permission byte and a plain address. Address checks
 * and the upload permission are answered from these payload fields; getDefault gives one built-in
 * certificate shared by all callers.
 */
package com.lanladex.data.misc.certificates;

import app.net.address.Address;
import app.net.address.SimpleAddress;

import com.lanladex.common.security.exception.InvalidCertificateAddressException;
import com.lanladex.common.security.exception.InvalidCertificateException;
import com.lanladex.common.tools.FormatUtils;

import crypto2.PublicKey;
import crypto2.SignedCertificate;

import java.nio.ByteBuffer;

/**
 * This could be a signed server certificate
 * It will be needed to connect to other nodes
 *
 */
public class UserCertificate extends SignedCertificate {

	private int userNumber;

	private long expiration;

	private byte permission;

	private SimpleAddress address;
	
	

	public UserCertificate(ByteBuffer data) {
		super(data);
		verify(PublicKey.getServerKey());
	}

	@Override
	protected void onVerified(ByteBuffer data) {
		
		// Payload layout is a 4-byte user number, an 8-byte expiration and one permission byte,
		// then the address; fillPayload writes the same order.
		userNumber = data.getInt();
		expiration = data.getLong();
		permission = data.get();
		address = SimpleAddress.readPlain(data);
	}

	@Override
	protected void fillPayload(ByteBuffer buffer) {
		buffer.putInt(userNumber);
		buffer.putLong(expiration);
		buffer.put(permission);
		
		address.toBytes(buffer);
	}
	
	public static UserCertificate fromBuffer(ByteBuffer buffer){
		return new UserCertificate(buffer);
	}
	
	
	/**
	 * First lets the base certificate throw if it is invalid, then rejects any address other than
	 * the certified one.
	 */
	public void verifyAddress(Address a) throws InvalidCertificateException{
		super.throwIfInvalid();
		if(!isValidFor(a))
			throw new InvalidCertificateAddressException(toString() +"\n"+ a + "\t"+ isRevoked());
	}
	

	public boolean isValidFor(Address a){
		if(isRevoked())
			return false;
		return address.isSameAs(a);
	}

	private boolean isRevoked(){
		return false;
	}
	
	public boolean hasUploadPermission(){
		if(isRevoked())
			return false;
		// Only the permission value 1 grants uploads; any other byte denies them.
		return permission == 1;
	}
	
	@Override
	public String toString() {
		return "Usercertificate\t" +
		"User " + userNumber + "\t" +
		"Permission " + permission + "\t" +
		address + "\t"+
		FormatUtils.formatTime(expiration);
	}

	
	private static UserCertificate cachedInstance;
	/**
	 * Parses the built-in certificate on the first call and returns the same instance afterwards.
	 */
	public static UserCertificate getDefault(){
		if(cachedInstance== null){
		 cachedInstance =  UserCertificate.fromBuffer(ByteBuffer.wrap(FormatUtils.hexToBytes("1050DD5CE57C32898CBA5A9DD81585395EBDB44C373B7DB5441E15A2EFB5333B50F22B7170C388BE2C7E6B9233A546C67E5DA771CA4ACE4C3090951BC6CEBC1989DE6F8D302EF20A9101B16971D90BDF87F2F4AB1143B32D5FDCDA48DE2011322BC0B83F866508D39A7EFD5AE328C6749454F57F57D210A504077DAEEF6ED6492175678EAC89BBDC8C4140A44037B0C6E4FB753EFB11AAEAD057EE32C1CEBFDB6A7B1CA4866A4CF0B3D51684FCE49DBAA697DD77968FD8F0196DE1EB4FABB033B5254F71496BA266D135F0ECFB488C9EEC74027C52FF1066CC4144381A26EC8E91634DBEDD3EBE07AE461D77593476AEE090D9307978215A18A73A6C406484B6")));
		}
		return cachedInstance;
	}
}
