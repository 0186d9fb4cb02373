package crypto.oid;

import asn1.ObjectId;

/**
 * Interface fields are implicitly public static final, so these objects are built once and shared
 * by every implementing class.
 */
public interface OidRegistry {

	//NIST_ALGS
	ObjectId digestOid_2_1 = new ObjectId("2.16.840.1.101.3.4.2.1");
	/**
	 * The number in each field name is the last two arcs of its value.
	 */
	ObjectId digestOid_2_2 = new ObjectId("2.16.840.1.101.3.4.2.2");
	ObjectId digestOid_2_3 = new ObjectId("2.16.840.1.101.3.4.2.3");
	ObjectId digestOid_2_4 = new ObjectId("2.16.840.1.101.3.4.2.4");

	//NIST_ALGS
	ObjectId aesOid_1_1 = new ObjectId("2.16.840.1.101.3.4.1.1");
	ObjectId aesOid_1_2 = new ObjectId("2.16.840.1.101.3.4.1.2");
	ObjectId aesOid_1_3 = new ObjectId("2.16.840.1.101.3.4.1.3");
	ObjectId aesOid_1_4 = new ObjectId("2.16.840.1.101.3.4.1.4");
	ObjectId aesOid_1_5 = new ObjectId("2.16.840.1.101.3.4.1.5");
	ObjectId aesOid_1_21 = new ObjectId("2.16.840.1.101.3.4.1.21");
	ObjectId aesOid_1_22 = new ObjectId("2.16.840.1.101.3.4.1.22");
	ObjectId aesOid_1_23 = new ObjectId("2.16.840.1.101.3.4.1.23");
	ObjectId aesOid_1_24 = new ObjectId("2.16.840.1.101.3.4.1.24");
	ObjectId aesOid_1_25 = new ObjectId("2.16.840.1.101.3.4.1.25");
	ObjectId aesOid_1_41 = new ObjectId("2.16.840.1.101.3.4.1.41");
	ObjectId aesOid_1_42 = new ObjectId("2.16.840.1.101.3.4.1.42");
	ObjectId aesOid_1_43 = new ObjectId("2.16.840.1.101.3.4.1.43");
	ObjectId aesOid_1_44 = new ObjectId("2.16.840.1.101.3.4.1.44");
	ObjectId aesOid_1_45 = new ObjectId("2.16.840.1.101.3.4.1.45");

	//SIGALG
	ObjectId signatureOidBase = new ObjectId("2.16.840.1.101.3.4.3");
	/**
	 * Built by string concatenation, so this relies on ObjectId.toString() giving the dotted form.
	 */
	ObjectId signatureOid_3_1 = new ObjectId(signatureOidBase+".1");
	ObjectId signatureOid_3_2 = new ObjectId(signatureOidBase+".2");
	ObjectId signatureOid_3_3 = new ObjectId(signatureOidBase+".3");
	ObjectId signatureOid_3_4 = new ObjectId(signatureOidBase+".4");

}
