package ec.curves;

import java.math.BigInteger;

/**
 * Curve constants given in hex.
 */
class CurveHex {

	static BigInteger fromHex(String hex) {
		return new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode(hex));
	}
}
