/*
 * Wraps an ASN.1 sequence of two integers, p then g, exposes them as BigInteger and re-encodes
 * them as a DER sequence in the same order.
 */
package crypto.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;
import java.util.Enumeration;

public class DhParameters extends ASN1Object
{
	ASN1Integer primeP, generatorG;

	public DhParameters(ASN1Sequence sequence)
	{
		// Only the first two elements are read. Extra ones are ignored, a missing one throws
		// NoSuchElementException, and a non-integer throws ClassCastException.
		Enumeration e = sequence.getObjects();
		primeP = (ASN1Integer) e.nextElement();
		generatorG = (ASN1Integer) e.nextElement();
	}

	public BigInteger getP()
	{
		return primeP.getValue();
	}

	public BigInteger getG()
	{
		return generatorG.getValue();
	}

	@Override
	public ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(primeP);
		vector.add(generatorG);

		return new DERSequence(vector);
	}
}
