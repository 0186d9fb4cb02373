/*
 * Turns a DER-encoded SubjectPublicKeyInfo into a Bouncy Castle public key parameter object,
 * mirroring PrivateKeyFactory with public values. fromInfo selects a branch by the algorithm OID,
 * accepting two OIDs each for RSA, DH and DSA, one for ElGamal and one for EC. Domain parameters
 * come from the algorithm identifier and the key value from the public key bit string; an
 * unmatched OID raises a RuntimeException.
 */
package keyfactory;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.pkcs.DHParameter;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x9.X962NamedCurves;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;

import crypto.asn1.AlgorithmOids;
import crypto.asn1.DhParameters;

import java.io.IOException;
import java.math.BigInteger;

public class PublicKeyFactory {
	/**
	 * Create a public key from a DER-encoded byte array.
	 * 
	 * @param input
	 *            a byte array containing a DER-encoded SubjectPublicKeyInfo
	 *            structure.
	 * @return a public key
	 * @throws IOException
	 *             if the input can't be parsed.
	 */
	public static AsymmetricKeyParameter decode(
		byte[]  input)
		throws IOException
	{
		// Malformed bytes surface as IOException from the ASN.1 parser.
		return fromInfo(SubjectPublicKeyInfo.getInstance(ASN1Primitive.fromByteArray(input)));
	}

	/**
	 * Create a public key from a subjectPublicKeyInfo structure.
	 * 
	 * @param info
	 *            a subjectPublicKeyInfo encoded as an object.
	 * @return a public key.
	 * @throws IOException
	 *             on an error decoding the key.
	 */
	public static AsymmetricKeyParameter fromInfo(
		SubjectPublicKeyInfo info)
		throws IOException
	{
		AlgorithmIdentifier algId = info.getAlgorithm();

		//
		// RSA public key handlers
		//
		if (algId.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)
            || algId.getAlgorithm().equals(X509ObjectIdentifiers.id_ea_rsa))
		{
			// The bit string holds a sequence of modulus and public exponent.
			RSAPublicKeyStructure pub = new RSAPublicKeyStructure((ASN1Sequence)info.parsePublicKey());

			// false marks the parameters as a public key.
			return new RSAKeyParameters(false, pub.getModulus(), pub.getPublicExponent());
		}

		//
		// DH public key handlers
		//
		if (algId.getAlgorithm().equals(PKCSObjectIdentifiers.dhKeyAgreement)
	            || algId.getAlgorithm().equals(X9ObjectIdentifiers.dhpublicnumber))
		{
			DHParameter params = DHParameter.getInstance(info.getAlgorithm().getParameters());
			ASN1Integer key = (ASN1Integer)info.parsePublicKey();

			BigInteger J = params.getL();

			int jV = (J == null) ? 0 : J.intValue();
			// An absent L becomes 0 and q is null, as in PrivateKeyFactory; both DH OIDs share
			// this PKCS#3 parameter parsing.
			DHParameters valParams = new DHParameters(params.getP(), params.getG(), null, jV);
			
			return new DHPublicKeyParameters(key.getValue(), valParams);
		}

		if (algId.getAlgorithm().equals(AlgorithmOids.elGamal))
		{
			DhParameters params = new DhParameters((ASN1Sequence)info.getAlgorithm().getParameters());
			// The public value y is a plain integer inside the bit string.
			ASN1Integer derY = (ASN1Integer)info.parsePublicKey();

			return new ElGamalPublicKeyParameters(derY.getValue(),
						new ElGamalParameters(params.getP(), params.getG()));			
		}
		
		// dsaWithSha1 from AlgorithmOids is accepted alongside id_dsa, with the same parameter
		// handling.
		if (algId.getAlgorithm().equals(X9ObjectIdentifiers.id_dsa) || algId.getAlgorithm().equals(AlgorithmOids.dsaWithSha1))
		{
			ASN1Integer derY = (ASN1Integer)info.parsePublicKey();
			ASN1Encodable params = info.getAlgorithm().getParameters();
			
			DSAParameters dp = null;
			// Without parameters dp stays null and the key carries no domain parameters.
			if (params != null)
			{
				DSAParameter dhp = DSAParameter.getInstance(params);
				
				dp = new DSAParameters(dhp.getP(), dhp.getQ(), dhp.getG());
			}
			return new DSAPublicKeyParameters(derY.getValue(), dp);
		}
		
		if (algId.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey))
		{
			X962Parameters params = X962Parameters.getInstance(info.getAlgorithm().getParameters());
			X9ECParameters cp;
			ECDomainParameters ep;
			// Named curves are searched in the X9.62, SEC, NIST and TeleTrusT tables in that order
			// and the first non-null result wins; explicit parameters are decoded otherwise.
			if (params.isNamedCurve())
			{
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)params.getParameters();
				cp = X962NamedCurves.getByOID(oid);

				if (cp == null)
				{
					cp = SECNamedCurves.getByOID(oid);
					if (cp == null)
					{
						cp = NISTNamedCurves.getByOID(oid);
						if (cp == null)
						{
							cp = TeleTrusTNamedCurves.getByOID(oid);
						}
					}
				}
				
				ep = new ECDomainParameters(cp.getCurve(), cp.getG(), cp.getN(), cp.getH(), cp.getSeed());
			}
			else
			{
				cp = X9ECParameters.getInstance(params.getParameters());
				ep = new ECDomainParameters(cp.getCurve(), cp.getG(), cp.getN(), cp.getH(), cp.getSeed());
			}
			
			// The bit string's raw bytes are the encoded point itself, so they are wrapped as an
			// octet string for X9ECPoint to decode against the curve.
			byte[] keyBytes = info.getPublicKeyData().getBytes();
			DEROctetString keyOctets = new DEROctetString(keyBytes);
			// For a 256-bit curve an uncompressed point is 65 bytes: a 0x04 prefix followed by the
			// 32-byte x and y coordinates.
			X9ECPoint parser = new X9ECPoint(ep.getCurve(), keyOctets);
			
			return new ECPublicKeyParameters(parser.getPoint(), ep);
		}
		
		throw new RuntimeException("algorithm identifier in key not recognised");
	}
}
