/*
 * Holds object identifier constants as interface fields. Java makes these public, static and final
 * and builds them once, when the interface is initialized. They form three groups under the shared
 * 2.16.840.1.101.3.4 prefix, with sub-arcs 2, 1 and 3 as the labels mark them. The last group is
 * derived from a base constant. A malformed string would make its constructor throw during
 * initialization, so every string must stay a valid dotted form.
 */
package crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidRegistry {

	//NIST_ALGS
	ASN1ObjectIdentifier digestOid_2_1 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");
	ASN1ObjectIdentifier digestOid_2_2 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.2");
	ASN1ObjectIdentifier digestOid_2_3 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.3");
	ASN1ObjectIdentifier digestOid_2_4 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.4");

	//NIST_ALGS
	ASN1ObjectIdentifier aesOid_1_1 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.1");
	ASN1ObjectIdentifier aesOid_1_2 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.2");
	ASN1ObjectIdentifier aesOid_1_3 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.3");
	ASN1ObjectIdentifier aesOid_1_4 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.4");
	ASN1ObjectIdentifier aesOid_1_5 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.5");
	/**
	 * The numbering jumps from 5 to 21 and from 25 to 41. Each constant name repeats its final
	 * arc, so aesOid_1_41 ends in .41.
	 */
	ASN1ObjectIdentifier aesOid_1_21 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.21");
	ASN1ObjectIdentifier aesOid_1_22 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.22");
	ASN1ObjectIdentifier aesOid_1_23 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.23");
	ASN1ObjectIdentifier aesOid_1_24 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.24");
	ASN1ObjectIdentifier aesOid_1_25 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.25");
	ASN1ObjectIdentifier aesOid_1_41 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.41");
	ASN1ObjectIdentifier aesOid_1_42 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.42");
	ASN1ObjectIdentifier aesOid_1_43 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.43");
	ASN1ObjectIdentifier aesOid_1_44 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.44");
	ASN1ObjectIdentifier aesOid_1_45 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.45");

	//SIGALG
	ASN1ObjectIdentifier signatureOidBase = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.3");
	/**
	 * Built by string concatenation, so this relies on ASN1ObjectIdentifier.toString() giving the dotted form.
	 */
	ASN1ObjectIdentifier signatureOid_3_1 = new ASN1ObjectIdentifier(signatureOidBase+".1");
	/**
	 * Each suffix appends an arc to the base's dotted string: 2.16.840.1.101.3.4.3 plus .2 gives
	 * 2.16.840.1.101.3.4.3.2. signatureOidBase is declared above these, so it is already set when
	 * they are built.
	 */
	ASN1ObjectIdentifier signatureOid_3_2 = new ASN1ObjectIdentifier(signatureOidBase+".2");
	ASN1ObjectIdentifier signatureOid_3_3 = new ASN1ObjectIdentifier(signatureOidBase+".3");
	ASN1ObjectIdentifier signatureOid_3_4 = new ASN1ObjectIdentifier(signatureOidBase+".4");

}
