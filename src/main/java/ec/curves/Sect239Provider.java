/*
 * Supplies parameters for a degree-239 binary-field elliptic curve. The X9ECParametersHolder base
 * creates them lazily when they are first requested.
 */
package ec.curves;

import java.math.BigInteger;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECParametersHolder;
import org.bouncycastle.asn1.x9.X9ECPoint;

class Sect239Provider extends X9ECParametersHolder {

	@Override
	protected X9ECParameters createParameters() {
		// binary-field curve: degree m, reduction terms k, coefficients a and b, order n, cofactor h
		int m = 239, k1 = 158;
		BigInteger a = org.bouncycastle.math.ec.ECConstants.ZERO, b = BigInteger.valueOf(1);
		byte seed[] = null;
		BigInteger n = CurveHex.fromHex("2000000000000000000000000000005A79FEC67CB6E91F1C1DA800E478A5");
		BigInteger h = BigInteger.valueOf(4);
		// One k gives the trinomial reduction x^239 + x^158 + 1. With a zero, the curve equation
		// has no x^2 term.
		org.bouncycastle.math.ec.ECCurve secp239r1 = new org.bouncycastle.math.ec.ECCurve.F2m(m, k1, a, b, n, h);
		// 04 introduces an uncompressed point, so the hex holds x and then y.
		org.bouncycastle.math.ec.ECPoint g = secp239r1.decodePoint(org.bouncycastle.util.encoders.Hex.decode("04"
				+ "29A0B6A887A983E9730988A68727A8B2D126C44CC2CC7B2A6555193035DC"
				+ "76310804F12E549BDB011C103089E73510ACB275FC312A5DC6B76553F0CA"));
		// The seed is null, and false asks for the generator to be encoded uncompressed.
		return new X9ECParameters(secp239r1, new X9ECPoint(g, false), n, h, seed);
	}
}
