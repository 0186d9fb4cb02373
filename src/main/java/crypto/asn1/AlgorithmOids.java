/*
 * Shared ASN.1 object identifier constants built with Bouncy Castle. Interface fields are
 * implicitly public static final, so implementers and callers read them directly without an
 * instance.
 */
package crypto.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface AlgorithmOids
{
	/**
	 * Each constant is named after its own dotted string. The ASN1ObjectIdentifier constructor
	 * checks the string's format, so a malformed string fails when the interface is initialised.
	 */
	final ASN1ObjectIdentifier oid_1_3_14_3_2_2 = new ASN1ObjectIdentifier("1.3.14.3.2.2");
	final ASN1ObjectIdentifier oid_1_3_14_3_2_3 = new ASN1ObjectIdentifier("1.3.14.3.2.3");
	final ASN1ObjectIdentifier oid_1_3_14_3_2_4 = new ASN1ObjectIdentifier("1.3.14.3.2.4");
	final ASN1ObjectIdentifier oid_1_3_14_3_2_6 = new ASN1ObjectIdentifier("1.3.14.3.2.6");
	final ASN1ObjectIdentifier oid_1_3_14_3_2_7 = new ASN1ObjectIdentifier("1.3.14.3.2.7");
	final ASN1ObjectIdentifier oid_1_3_14_3_2_8 = new ASN1ObjectIdentifier("1.3.14.3.2.8");
	final ASN1ObjectIdentifier oid_1_3_14_3_2_9 = new ASN1ObjectIdentifier("1.3.14.3.2.9");
	final ASN1ObjectIdentifier oid_1_3_14_3_2_17 = new ASN1ObjectIdentifier("1.3.14.3.2.17");
	final ASN1ObjectIdentifier oid_1_3_14_3_2_26 = new ASN1ObjectIdentifier("1.3.14.3.2.26");
	final ASN1ObjectIdentifier oid_1_3_14_3_2_27 = new ASN1ObjectIdentifier("1.3.14.3.2.27");
	final ASN1ObjectIdentifier oid_1_3_14_3_2_29 = new ASN1ObjectIdentifier("1.3.14.3.2.29");
	final ASN1ObjectIdentifier oid_1_3_14_7_2_1_1 = new ASN1ObjectIdentifier("1.3.14.7.2.1.1");

	/**
	 * These aliases are the very same instances as the numbered constants above, so equals or
	 * identity comparisons give the same answer for either name.
	 */
	final ASN1ObjectIdentifier dsaWithSha1 = oid_1_3_14_3_2_27;
	final ASN1ObjectIdentifier elGamal = oid_1_3_14_7_2_1_1;
}
