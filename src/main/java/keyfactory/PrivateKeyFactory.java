/*
 * Turns a DER-encoded PKCS#8 PrivateKeyInfo into a Bouncy Castle private key parameter object.
 * decode parses the bytes and hands the structure to fromInfo, which picks a branch by the
 * algorithm OID for RSA, DH, ElGamal, DSA or EC. Each branch reads domain parameters from the
 * algorithm identifier and the key value from the private key octets, and an OID matching no
 * branch raises a RuntimeException.
 */
package keyfactory;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.pkcs.DHParameter;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x9.X962NamedCurves;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPrivateKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import crypto.asn1.AlgorithmOids;
import crypto.asn1.DhParameters;

import java.io.IOException;
import java.math.BigInteger;

public class PrivateKeyFactory
{
	/**
	 * Create a private key from a DER-encoded byte array.
	 * 
	 * @param input
	 *            a byte array containing a DER-encoded PrivateKeyInfo
	 *            structure.
	 * @return a private key
	 * @throws IOException
	 *             if the input can't be parsed.
	 */
	public static AsymmetricKeyParameter decode(byte[] input) 
		throws IOException
	{
		// Malformed bytes surface as IOException from the ASN.1 parser.
		return fromInfo(PrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(input)));
	}

	/**
	 * Create a private key from a PrivateKeyInfo structure.
	 * 
	 * @param info
	 *            the keyInfo object containing the key material
	 * @return a private key
	 */
	public static AsymmetricKeyParameter fromInfo(PrivateKeyInfo info) throws IOException
	{
		AlgorithmIdentifier algId = info.getPrivateKeyAlgorithm();
		
		//
		// RSA private key handlers
		//
		if (algId.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption))
		{
			// The private key octets hold the full PKCS#1 structure, so every CRT component is
			// available and passed on in order.
			RSAPrivateKey str = RSAPrivateKey.getInstance(info.parsePrivateKey());
			
			return new RSAPrivateCrtKeyParameters(
				str.getModulus(), str.getPublicExponent(), str.getPrivateExponent(),
				str.getPrime1(), str.getPrime2(),
				str.getExponent1(), str.getExponent2(), str.getCoefficient());
		}
		
		//
		// DH private key handlers
		//
		if (algId.getAlgorithm().equals(PKCSObjectIdentifiers.dhKeyAgreement))
		{
			DHParameter params = DHParameter.getInstance(info.getPrivateKeyAlgorithm().getParameters());
			ASN1Integer key = (ASN1Integer)info.parsePrivateKey();

			// L is the optional private-value length in PKCS#3 parameters.
			BigInteger J = params.getL();

			// An absent L becomes 0; q is passed as null because these parameters carry only p, g
			// and L.
			int jV = (J == null) ? 0 : J.intValue();
			DHParameters valParams = new DHParameters(params.getP(), params.getG(), null, jV);
			
			
			return new DHPrivateKeyParameters(key.getValue(), valParams);
		}
		
		if (algId.getAlgorithm().equals(AlgorithmOids.elGamal))
		{
			// ElGamal parameters must be encoded as a sequence holding p and g; the key value is
			// the integer x.
			DhParameters params = new DhParameters((ASN1Sequence)info.getPrivateKeyAlgorithm().getParameters());
			ASN1Integer derX = (ASN1Integer)info.parsePrivateKey();

			return new ElGamalPrivateKeyParameters(derX.getValue(), new ElGamalParameters(params.getP(), params.getG()));
		}

		if (algId.getAlgorithm().equals(X9ObjectIdentifiers.id_dsa))
		{
			ASN1Integer derX = (ASN1Integer)info.parsePrivateKey();
			
			ASN1Encodable params = info.getPrivateKeyAlgorithm().getParameters();
			DSAParameters dp = null;
			
			// When the parameters are absent, dp stays null and the key carries no domain
			// parameters.
			if (params != null)
			{
				DSAParameter dhp = DSAParameter.getInstance(params);
				dp = new DSAParameters(dhp.getP(), dhp.getQ(), dhp.getG());
			}
			return new DSAPrivateKeyParameters(derX.getValue(), dp);
		}

		//
		// EC private key handler
		//
		if (algId.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey))
		{
			X962Parameters params = X962Parameters.getInstance(info.getPrivateKeyAlgorithm().getParameters());
			X9ECParameters cp;
			// Named curves are looked up in the X9.62, SEC, NIST and TeleTrusT tables in that
			// order, and the first non-null result is used; otherwise the explicit curve
			// parameters are decoded.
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
			}
			else
			{
				cp = X9ECParameters.getInstance(params.getParameters());
			}
			
			// Curve, base point G, order n, cofactor h and seed are copied into the domain
			// parameters.
			ECDomainParameters ecSpec = new ECDomainParameters(cp.getCurve(), cp.getG(), cp.getN(), cp.getH(), cp.getSeed());
			
			// The private key octets hold an SEC 1 ECPrivateKey structure whose key is the scalar
			// d.
			ECPrivateKey ec = ECPrivateKey.getInstance(info.parsePrivateKey());
			
			return new ECPrivateKeyParameters(ec.getKey(), ecSpec);
		}
		
		// Reached for any OID not matched above, such as a PKCS#8 key of another algorithm.
		throw new RuntimeException("algorithm identifier in key not recognised");
	}
}
