/*
 * Holds a fixed private and public key pair parsed once when the class initializes, and builds
 * signers that sign with that private key under an anonymous access policy.
 */
package crypto2;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.common.rmi.signature.KeyAccessor;
import com.lanladex.common.tools.FormatUtils;

import java.nio.ByteBuffer;

public class SignatureKeys {
	/**
	 * Parsed during class initialization, so any parsing error surfaces as an initialization
	 * failure the first time the class is used.
	 */
	public static final PrivateKey privateKey = new PrivateKey(ByteBuffer.wrap(FormatUtils.hexToBytes("PRIVATE_KEY_HEX_PLACEHOLDER")));
	public static final PublicKey publicKey = new PublicKey(ByteBuffer.wrap(FormatUtils.hexToBytes("014801012630820122300D06092A864886F70D01010105000382010F003082010A0282010100857F25A1F7ED3A5320B0A9F50EE000ADDC42014B9805DE230F218C88DD5806D909C7ABDE2F689EB4B6FE31C0A5B24AADBA7C7B99B32B476202B51F7C5C8079E3C4ECA43745C448A883394D0F026EF76B516316A3792CBE459199C4F294AA7D0DBEFF88E9BA60EF12A2E5DF4DAE1017110DD857700D0A18FFA13C713FA3AD0973BD7091CACB91E99566086E2B9BDCE0B5488027E7819647B0557E95BC5B23D5CAE871F5291FA9F4F8E2DC217FA016A9259DEF49C6C714B0C8B65B12F59841DC708C8ACF2A4F80036A27E4FB5197354D00BA9718EBBB858B639CB33E7B862A9C25BBB366CEFBFC207B6BE0C819E7AC0A09D660F42F27BE832DE5AFDE8D542868A30203010001")));
	

	/**
	 * Each call returns a new DeferredSignedMessage with a fresh AnonymousAccessPolicy.
	 */
	public static AbstractSignedMessage createSigner() {
		return new DeferredSignedMessage(createAccessPolicy(), privateKey);
	}

	public static KeyAccessor createAccessPolicy() {
		return new AnonymousAccessPolicy();
	}

}
