package server;

import app.cache2.LoginSessions;
import app.net.address.Address;
import app.net.address.SimpleAddress;
import app.sync.DeviceRecord;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CountryCode;
import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.internal.server.exceptions.UsernameHasBeenTakenException;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.users.Quota;
import com.lanladex.domain.identity.users.UserProfile;
import com.lanladex.domain.identity.users.UserQuota;

import crypto2.PrivateKey;
import crypto2.PublicKey;
import crypto2.SignedCertificate;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import messages3.CountryElementMessage;
import messages3.ElementKeyMessage2;
import messages3.ElementKeyPairMessage;
import messages3.ElementKeysStatusMessage;
import messages3.EmptyMessage;
import messages3.EmptyNotifyMessage;
import messages3.RelationArrayMessage;
import messages3.RelationMessage2;
import messages3.RunMessage;
import messages3.UserInfoMessage;
import messages3.UserQuotaMessage3;

import app.wire2.MessageFactory;

import protocol.codec.ByteWritable;
import protocol.codec.Message;

import serialization.SerializerRegistry;

/**
 * Stand-in (not the service's code) for the IDENTITY server (messages3 family). It keeps the
 * accounts registered with it in memory and answers from them: registration (UserInfoMessage2,
 * 120 -> CountryElementMessage, 121; a name or email that is taken fails with
 * UsernameHasBeenTakenException), the lookup by email or name at login (StringKeyPairMessage,
 * 10 -> ElementKeyPairMessage, 11: root and account key, both null for an unknown user), the
 * login grant (ElementKeyListMessage, 66 -> UserInfoMessage, 67: a UserCertificate signed with the
 * stand-in's server key, the account's quota, its device record), the quota (SignedMessage,
 * 122 -> UserQuotaMessage3, 123), the device record (GlobalPreferencesMessage, 26 -> EmptyMessage,
 * 27), the name lookup (FilenameMessage, 84 -> ElementKeyMessage2, 85), the email (LabelSignatureMessage,
 * 34 -> EmptyNotifyMessage, 35), the address of each session (AddressMessage, 98 -> RunMessage, 99,
 * kept per account beside the addresses its other sessions registered; read back by ElementKeysMessage2,
 * 96 -> ElementKeysStatusMessage, 97, the registered sessions of each account key) and the
 * relations between users (RelationSignatureMessage, 64 -> RelationMessage2, 65, stores one;
 * RelationListMessage, 74 -> RelationArrayMessage, 75, lists the signer's). The quota holds no
 * purchase: nothing here is ever paid. Signatures are not checked; the signing key names the account.
 */
public class IdentityServer implements ServerHandler
{
	/** How long a granted certificate is valid. */
	private static final long CERTIFICATE_VALIDITY = 24L * 60 * 60 * 1000;

	private final StandInServer server;
	private final List<Account> accounts = new ArrayList<Account>();
	private final List<ElementRelation> relations = new ArrayList<ElementRelation>();

	public IdentityServer(StandInServer server)
	{
		this.server = server;
		// the records in the requests (UserProfile, DeviceRecord) are read as the client registers them
		MessageFactory.register();
		SerializerRegistry.register();
		app.registry.SerializerRegistry.register();
	}

	/** One registered account. */
	static class Account
	{
		final int number;
		final UserProfile profile;
		final ElementKey rootKey;
		final PublicKey publicKey;
		final Quota quota = new Quota(UserQuota.INITIAL_CAPACITY);
		DeviceRecord settings = new DeviceRecord(true);
		String email;
		/** the address each of its sessions registered (98), with the time it did */
		final LoginSessions sessions = new LoginSessions();

		Account(int number, UserProfile profile, ElementKey rootKey, PublicKey publicKey)
		{
			this.number = number;
			this.profile = profile;
			this.rootKey = rootKey;
			this.publicKey = publicKey;
			this.email = profile.getEmail();
		}
	}

	/** The user certificate (int user number, long expiration, permission byte, address), signed with the server key. */
	static class Certificate extends SignedCertificate
	{
		private final int userNumber;
		private final long expiration;
		private final SimpleAddress address;

		Certificate(PrivateKey serverKey, int userNumber, long expiration, SimpleAddress address)
		{
			super(serverKey);
			this.userNumber = userNumber;
			this.expiration = expiration;
			this.address = address;
		}

		@Override
		protected void fillPayload(ByteBuffer buffer)
		{
			buffer.putInt(userNumber);
			buffer.putLong(expiration);
			// 1: may upload
			buffer.put((byte) 1);
			address.toBytes(buffer);
		}
	}

	public synchronized ByteWritable handle(ByteBuffer request)
	{
		byte type = Message.peekType(request);
		request.get();
		switch (type) {
		case 120:
			return register(request);
		case 10: {
			String name = readString(request);
			Account account = find(name);
			return account == null ? new ElementKeyPairMessage(null, null) : new ElementKeyPairMessage(account.rootKey, account.profile.getAccountKey());
		}
		case 66:
			return grant(request);
		case 122: {
			AbstractSignedMessage signature = readSignature(request);
			return new UserQuotaMessage3(signer(signature).quota);
		}
		case 26: {
			AbstractSignedMessage signature = readSignature(request);
			DeviceRecord record = request.get() == 0 ? null : (DeviceRecord) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(request);
			if (record != null) {
				signer(signature).settings = record;
			}
			return new EmptyMessage();
		}
		case 84: {
			FileName name = request.get() == 0 ? null : FileName.read(request);
			Account account = name == null ? null : find(name.toString());
			return new ElementKeyMessage2(account == null ? null : account.profile.getAccountKey());
		}
		case 34: {
			Account account = signer(readSignature(request));
			String email = readString(request);
			if (email != null) {
				account.email = email;
			}
			return new EmptyNotifyMessage();
		}
		case 98: {
			// the signature is written around the address: a start marker before it, the keys after it
			readSignature(request);
			Address address = request.get() == 0 ? null : Address.readAddress(request);
			Account account = signer(readSignature(request));
			if (address != null) {
				account.sessions.addSessions(new Address[] { address }, new long[] { ClockSync.getTimeMillis() });
			}
			return new RunMessage();
		}
		case 96: {
			ElementKey[] keys = new ElementKey[request.get() == 0 ? 0 : BufferCodec.readCompactInt(request)];
			LoginSessions[] sessions = new LoginSessions[keys.length];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = ElementKey.createFromData(request);
				Account account = null;
				for (Account a : accounts) {
					if (a.profile.getAccountKey().equals(keys[i])) {
						account = a;
					}
				}
				sessions[i] = account == null ? new LoginSessions() : account.sessions;
			}
			return new ElementKeysStatusMessage(keys, sessions, ClockSync.getTimeMillis());
		}
		case 64: {
			signer(readSignature(request));
			ElementRelation relation = request.get() == 0 ? null : (ElementRelation) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(request);
			if (relation == null) {
				throw new RemoteException("no relation");
			}
			for (Iterator<ElementRelation> i = relations.iterator(); i.hasNext();) {
				ElementRelation stored = i.next();
				if (Arrays.equals(stored.getKeys(), relation.getKeys())) {
					i.remove();
				}
			}
			relations.add(relation);
			return new RelationMessage2(relation);
		}
		case 74: {
			ElementKey key = signer(readSignature(request)).profile.getAccountKey();
			List<ElementRelation> own = new ArrayList<ElementRelation>();
			for (ElementRelation relation : relations) {
				if (Arrays.asList(relation.getKeys()).contains(key)) {
					own.add(relation);
				}
			}
			return new RelationArrayMessage(own.toArray(new ElementRelation[own.size()]));
		}
		default:
			throw new RemoteException("IDENTITY stand-in does not answer type " + type);
		}
	}

	/** UserInfoMessage2 as its toBytes writes it: public key, root key, two strings, profile. */
	private ByteWritable register(ByteBuffer request)
	{
		PublicKey publicKey = request.get() == 0 ? null : PublicKey.fromBuffer(request);
		ElementKey rootKey = request.get() == 0 ? null : ElementKey.createFromData(request);
		readString(request);
		readString(request);
		UserProfile profile = request.get() == 0 ? null : (UserProfile) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(request);
		if (profile == null || rootKey == null || publicKey == null) {
			throw new RemoteException("incomplete registration");
		}
		if (find(profile.getName()) != null || find(profile.getEmail()) != null) {
			throw new RemoteException(new UsernameHasBeenTakenException(null));
		}
		accounts.add(new Account(accounts.size() + 1, profile, rootKey, publicKey));
		CountryCode country = profile.getCountry();
		return new CountryElementMessage(rootKey, country);
	}

	/** ElementKeyListMessage as its toBytes writes it: signature, invitee keys, machine id, signature. */
	private ByteWritable grant(ByteBuffer request)
	{
		AbstractSignedMessage signature = readSignature(request);
		Account account = signer(signature);
		// the stand-in serves this machine only
		SimpleAddress address = new SimpleAddress(new com.lanladex.common.data.SimpleAddress(InetAddress.getLoopbackAddress().getAddress(), 0), (byte) 0);
		Certificate certificate = new Certificate(server.getServerKeys().getPrivateKey(), account.number,
				ClockSync.getTimeMillis() + CERTIFICATE_VALIDITY, address);
		ByteBuffer signed = ByteBuffer.allocate(1024);
		certificate.toBytes(signed);
		signed.flip();
		return new UserInfoMessage(UserCertificate.fromBuffer(signed), account.quota, new PendingList[0], null, account.settings);
	}

	private Account signer(AbstractSignedMessage signature)
	{
		if (signature != null) {
			for (Account account : accounts) {
				ElementKey key = account.profile.getAccountKey();
				if (key.equals(signature.getPrimaryKey()) || key.equals(signature.getSecondaryKey())) {
					return account;
				}
			}
		}
		throw new RemoteException("unknown signer");
	}

	/** The account with this email or name, or null. */
	private Account find(String name)
	{
		if (name == null) {
			return null;
		}
		for (Account account : accounts) {
			if (name.equalsIgnoreCase(account.email) || name.equalsIgnoreCase(account.profile.getName())) {
				return account;
			}
		}
		return null;
	}

	/** A signed message behind its presence byte, or null; the other stand-ins read theirs with it too. */
	static AbstractSignedMessage readSignature(ByteBuffer request)
	{
		return request.get() == 0 ? null : AbstractSignedMessage.readMessage(request);
	}

	private static String readString(ByteBuffer request)
	{
		return request.get() == 0 ? null : BufferCodec.readUtf16String(request);
	}
}
