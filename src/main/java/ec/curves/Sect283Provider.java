/*
 * Supplies parameters for a degree-283 binary-field elliptic curve. The X9ECParametersHolder base
 * builds them on first use and holds the result.
 */
package ec.curves;

import java.math.BigInteger;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECParametersHolder;
import org.bouncycastle.asn1.x9.X9ECPoint;

class Sect283Provider extends X9ECParametersHolder {

	@Override
	protected X9ECParameters createParameters() {
		// binary-field curve: degree m, reduction terms k, coefficients a and b, order n, cofactor h
		int m = 283, k1 = 5, k2 = 7, k3 = 12;
		BigInteger a = org.bouncycastle.math.ec.ECConstants.ZERO, b = BigInteger.valueOf(1);
		byte seed[] = null;
		BigInteger n = CurveHex.fromHex("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE9AE2ED07577265DFF7F94451E061E163C61");
		BigInteger h = BigInteger.valueOf(4);
		// The three k values form the pentanomial x^283 + x^12 + x^7 + x^5 + 1. BouncyCastle needs
		// them in increasing order, as given.
		org.bouncycastle.math.ec.ECCurve secp283r1 = new org.bouncycastle.math.ec.ECCurve.F2m(m, k1, k2, k3, a, b, n, h);
		// The hex starts with 04, the uncompressed marker, followed by the x and y coordinates.
		org.bouncycastle.math.ec.ECPoint g = secp283r1
				.decodePoint(org.bouncycastle.util.encoders.Hex
						.decode("04"
								+ "0503213F78CA44883F1A3B8162F188E553CD265F23C1567A16876913B0C2AC24"
								+ "5849283601CCDA380F1C9E318D90F95D07E5426FE87E45C0E8184698E459623"
								+ "64E34116177DD2259"));
		// No seed is attached. false selects uncompressed encoding for the generator.
		return new X9ECParameters(secp283r1, new X9ECPoint(g, false), n, h, seed);
	}
}
