/*
 * Supplies parameters for a degree-163 binary-field elliptic curve. The X9ECParametersHolder base
 * builds them lazily on first request.
 */
package ec.curves;

import java.math.BigInteger;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECParametersHolder;
import org.bouncycastle.asn1.x9.X9ECPoint;

class Sect163Provider extends X9ECParametersHolder {

	@Override
	protected X9ECParameters createParameters() {
		// binary-field curve: degree m, reduction terms k, coefficients a and b, order n, cofactor h
		int m = 163, k1 = 3, k2 = 6, k3 = 7;
		BigInteger a = BigInteger.valueOf(1), b = BigInteger.valueOf(1);
		byte seed[] = null;
		BigInteger n = CurveHex.fromHex("04000000000000000000020108A2E0CC0D99F8A5EF");
		BigInteger h = BigInteger.valueOf(2);
		// Three k values select the pentanomial reduction x^163 + x^7 + x^6 + x^3 + 1. F2m
		// requires k1 < k2 < k3.
		org.bouncycastle.math.ec.ECCurve secp163r1 = new org.bouncycastle.math.ec.ECCurve.F2m(m, k1, k2, k3, a, b, n, h);
		// The leading 04 marks an uncompressed point encoding: x followed by y.
		org.bouncycastle.math.ec.ECPoint g = secp163r1.decodePoint(org.bouncycastle.util.encoders.Hex.decode("04"
				+ "02FE13C0537BBC11ACAA07D793DE4E6D5E5C94EEE80289070FB05D38"
				+ "FF58321F2E800536D538CCDAA3D9"));
		// A null seed records no generation seed. false keeps the generator encoded uncompressed.
		return new X9ECParameters(secp163r1, new X9ECPoint(g, false), n, h, seed);
	}
}
