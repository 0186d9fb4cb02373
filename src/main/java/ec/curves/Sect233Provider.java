/*
 * Supplies parameters for a degree-233 binary-field elliptic curve. They are created once, lazily,
 * through the X9ECParametersHolder base.
 */
package ec.curves;

import java.math.BigInteger;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECParametersHolder;
import org.bouncycastle.asn1.x9.X9ECPoint;

class Sect233Provider extends X9ECParametersHolder {

	@Override
	protected X9ECParameters createParameters() {
		// binary-field curve: degree m, reduction terms k, coefficients a and b, order n, cofactor h
		int m = 233, k1 = 74;
		BigInteger a = org.bouncycastle.math.ec.ECConstants.ZERO, b = BigInteger.valueOf(1);
		byte seed[] = null;
		BigInteger n = CurveHex.fromHex("8000000000000000000000000000069D5BB915BCD46EFB1AD5F173ABDF");
		BigInteger h = BigInteger.valueOf(4);
		// A single k selects the trinomial reduction x^233 + x^74 + 1. Here coefficient a is zero.
		org.bouncycastle.math.ec.ECCurve secp233r1 = new org.bouncycastle.math.ec.ECCurve.F2m(m, k1, a, b, n, h);
		// The 04 prefix tells decodePoint that both coordinates follow, uncompressed.
		org.bouncycastle.math.ec.ECPoint g = secp233r1.decodePoint(org.bouncycastle.util.encoders.Hex.decode("04"
				+ "017232BA853A7E731AF129F22FF4149563A419C26BF50A4C9D6EEFAD6126"
				+ "01DB537DECE819B7F70F555A67C427A8CD9BF18AEB9B56E0C11056FAE6A3"));
		// There is no seed. The generator's X9ECPoint is set to encode without compression.
		return new X9ECParameters(secp233r1, new X9ECPoint(g, false), n, h, seed);
	}
}
