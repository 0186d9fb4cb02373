package machine;

import static org.junit.Assert.assertEquals;

import cipher.SymmetricKey;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.tools.FormatUtils;

import crypto2.KeyPairHolder;
import crypto2.SignedCertificate;

import io.bytes.IoUtils;

import java.nio.ByteBuffer;

import org.junit.Test;

public class SealedMessageTest {

	@Test
	public void sealedInfoOpensWithItsCipher() {
		KeyPairHolder server = new KeyPairHolder();
		ByteBuffer key = ByteBuffer.allocate(1000);
		server.getPublicKey().toBytes(key);
		key.flip();
		// MachineInfo checks its certificate against the server key, which local test mode reads from here
		System.setProperty("lanladex.serverkey", FormatUtils.bytesToHex(IoUtils.toBytes(key)));
		ByteBuffer certificate = ByteBuffer.allocate(256);
		new SignedCertificate(server.getPrivateKey()) {
			@Override
			protected void fillPayload(ByteBuffer payload) {
				payload.put((byte) 1);
				new app.net.address.SimpleAddress(new SimpleAddress(new byte[4], 0), (byte) 4).toBytes(payload);
				// flags, then three empty node ids
				payload.put(new byte[4]);
				new MachineId(7).toBytes(payload);
				payload.putLong(0);
			}
		}.toBytes(certificate);
		certificate.flip();
		MachineInfo info = MachineInfo.fromBuffer(certificate);
		SymmetricKey cipher = SymmetricKey.newDefaultKey();

		ByteBuffer sent = ByteBuffer.allocate(256);
		new SealedMessage(info, cipher).toBytes(sent);
		sent.flip();
		assertEquals(info, SealedMessage.fromBuffer(sent).decrypt(cipher));
	}
}
