package keyfactory;

import asn1.ExtraState;
import asn1.SequenceElement;
import asn1.Asn1Object;
import asn1.Asn1Stream;
import asn1.ObjectId;
import asn1.OctetString;
import asn1.PublicKeyBits;

import keyparams.AsymmetricKey;
import keyparams.DhDomainParams;
import keyparams.DhPublicKey;
import keyparams.DsaDomainParams;
import keyparams.DsaPublicKey;
import keyparams.DsaPublicKeyWithParams;
import keyparams.DsaValidationParams;
import keyparams.EcDomainParams;
import keyparams.EcPublicKey;
import keyparams.RSAPublicKey;

import x9.AlgorithmParams;
import x9.EcCurveParams;
import x9.EcKeyParser;
import x9.NamedCurveRegistry;
import x9.OidConstants;

import keyinfo.AlgorithmId;
import keyinfo.DhParamsHolder;
import keyinfo.RsaOids;
import keyinfo.RsaPublicKeyStruct;
import keyinfo.SubjectKeyInfo;

import sec.EcCurveLookup;

import pkcs.DsaParamsStruct;
import pkcs.PkcsOids;

import teletrust.FallbackCurveRegistry;

import crypto.asn1.AlgorithmOids;
import crypto.asn1.DhParameters;
import nist.CurveRegistry;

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
	public static AsymmetricKey decode(
		byte[]  input)
		throws IOException
	{
		return fromInfo(SubjectKeyInfo.parse(Asn1Stream.parse(input)));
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
	public static AsymmetricKey fromInfo(
		SubjectKeyInfo info)
		throws IOException
	{
		// Dispatch is by algorithm OID only; an OID matched by no branch ends in a
		// RuntimeException, not an IOException.
		AlgorithmId algId = info.getAlgorithm();

		//
		// RSA public key handlers
		//
		if (algId.getOid().equals(PkcsOids.rsaEncryption)
            || algId.getOid().equals(RsaOids.rsa))
		{
			// For RSA the key bits hold an encoded structure with modulus and public exponent,
			// read through the Asn1Object cast.
			RsaPublicKeyStruct pub = new RsaPublicKeyStruct((Asn1Object)info.getPublicKeyBits());

			return new RSAPublicKey(false, pub.getModulus(), pub.getPublicExponent());
		}

		//
		// DH public key handlers
		//
		if (algId.getOid().equals(PkcsOids.dhKeyAgreement)
	            || algId.getOid().equals(OidConstants.dhPublicNumber))
		{
			DsaParamsStruct params = new DsaParamsStruct((Asn1Object)info.getAlgorithm().getParameters());
			PublicKeyBits key = (PublicKeyBits)info.getPublicKeyBits();

			// J is optional in the parameters; when absent, 0 is passed in its place.
			BigInteger J = params.getJ();

			int jV = (J == null) ? 0 : J.intValue();
			DsaValidationParams valParams = new DsaValidationParams(params.getP(), params.getG(), null, jV);
			
			return new DsaPublicKeyWithParams(key.getBytes(), valParams);
		}

		if (algId.getOid().equals(AlgorithmOids.elGamal))
		{
			// ElGamal parameters supply only P and G to the domain parameters.
			DhParameters params = new DhParameters((Asn1Object)info.getAlgorithm().getParameters());
			PublicKeyBits derY = (PublicKeyBits)info.getPublicKeyBits();

			return new DhPublicKey(derY.getBytes(),
						new DhDomainParams(params.getP(), params.getG()));			
		}
		
		if (algId.getOid().equals(OidConstants.dsa) || algId.getOid().equals(AlgorithmOids.dsaWithSha1))
		{
			PublicKeyBits derY = (PublicKeyBits)info.getPublicKeyBits();
			// DSA parameters are optional in the algorithm identifier; without them the key is
			// built with null domain parameters.
			ExtraState params = info.getAlgorithm().getParameters();
			
			DsaDomainParams dp = null;
			if (params != null)
			{
				// The parameters are re-encoded and parsed again to obtain P, Q and G.
				DhParamsHolder dhp = DhParamsHolder.parse(params.getEncoded());
				
				dp = new DsaDomainParams(dhp.getP(), dhp.getQ(), dhp.getG());
			}
			return new DsaPublicKey(derY.getBytes(), dp);
		}
		
		if (algId.getOid().equals(OidConstants.ecPublicKey))
		{
			AlgorithmParams params = new AlgorithmParams((SequenceElement)info.getAlgorithm().getParameters());
			EcCurveParams cp;
			EcDomainParams ep;
			// The curve is given either as a named-curve OID or as an explicit parameter
			// structure.
			if (params.isNamedCurve())
			{
				ObjectId oid = (ObjectId)params.getCurveOrParams();
				// Registries are tried in a fixed order and the first that knows the OID wins, so
				// an OID present in two registries resolves from the earlier one.
				cp = NamedCurveRegistry.lookup(oid);

				if (cp == null)
				{
					cp = EcCurveLookup.lookup(oid);
					if (cp == null)
					{
						cp = CurveRegistry.lookup(oid);
						if (cp == null)
						{
							cp = FallbackCurveRegistry.lookup(oid);
						}
					}
				}
				
				ep = new EcDomainParams(cp.getCurve(), cp.getG(), cp.getN(), cp.getH(), cp.getSeed());
			}
			else
			{
				cp = new EcCurveParams((Asn1Object)params.getCurveOrParams());
				ep = new EcDomainParams(cp.getCurve(), cp.getG(), cp.getN(), cp.getH(), cp.getSeed());
			}
			
			// The public point comes from the raw bit-string bytes, wrapped as an octet string so
			// the parser can decode it against the curve.
			byte[] keyBytes = info.getPublicKeyData().getBytes();
			OctetString keyOctets = new OctetString(keyBytes);
			EcKeyParser parser = new EcKeyParser(ep.getCurve(), keyOctets);
			
			return new EcPublicKey(parser.toPublicKey(), ep);
		}
		
		throw new RuntimeException("algorithm identifier in key not recognised");
	}
}
