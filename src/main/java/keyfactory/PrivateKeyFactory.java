package keyfactory;

import asn1.ExtraState;
import asn1.SequenceElement;
import asn1.Asn1Object;
import asn1.Asn1Stream;
import asn1.ObjectId;
import asn1.PublicKeyBits;

import keyparams.DhDomainParams;
import keyparams.DhPrivateKey;
import keyparams.DsaDomainParams;
import keyparams.DsaPrivateKey;
import keyparams.DsaPrivateKeyWithParams;
import keyparams.DsaValidationParams;
import keyparams.EcDomainParams;
import keyparams.EcPrivateKey;
import keyparams.RSAPrivateKey;
import keyparams.AsymmetricKey;

import x9.AlgorithmParams;
import x9.EcCurveParams;
import x9.NamedCurveRegistry;
import x9.OidConstants;

import keyinfo.AlgorithmId;
import keyinfo.DhParamsHolder;

import sec.EcCurveLookup;
import sec.EcPrivateKeyStruct;

import pkcs.DsaParamsStruct;
import pkcs.PkcsOids;
import pkcs.PrivateKeyInfo;
import pkcs.RsaPrivateKeyStruct;

import teletrust.FallbackCurveRegistry;

import crypto.asn1.AlgorithmOids;
import crypto.asn1.DhParameters;
import nist.CurveRegistry;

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
	public static AsymmetricKey decode(byte[] input) 
		throws IOException
	{
		return fromInfo(PrivateKeyInfo.parse(Asn1Stream.parse(input)));
	}

	/**
	 * Create a private key from a PrivateKeyInfo structure.
	 * 
	 * @param info
	 *            the keyInfo object containing the key material
	 * @return a private key
	 */
	public static AsymmetricKey fromInfo(PrivateKeyInfo info)
	{
		AlgorithmId algId = info.getAlgorithm();
		
		//
		// RSA private key handlers
		//
		if (algId.getOid().equals(PkcsOids.rsaEncryption))
		{
			// The private key bits hold the full CRT form: modulus, both exponents, both primes,
			// both prime exponents and the coefficient.
			RsaPrivateKeyStruct str = new RsaPrivateKeyStruct((Asn1Object)info.getPrivateKeyBits());
			
			return new RSAPrivateKey(
				str.getModulus(), str.getPublicExponent(), str.getPrivateExponent(),
				str.getP(), str.getQ(),
				str.getDP(), str.getDQ(), str.getQInv());
		}
		
		//
		// DH private key handlers
		//
		if (algId.getOid().equals(PkcsOids.dhKeyAgreement))
		{
			DsaParamsStruct params = new DsaParamsStruct((Asn1Object)info.getAlgorithm().getParameters());
			// The private value is read through the same bit-string type used for public keys.
			PublicKeyBits key = (PublicKeyBits)info.getPrivateKeyBits();

			BigInteger J = params.getJ();

			// J is optional; when absent, 0 is passed in its place.
			int jV = (J == null) ? 0 : J.intValue();
			DsaValidationParams valParams = new DsaValidationParams(params.getP(), params.getG(), null, jV);
			
			
			return new DsaPrivateKeyWithParams(key.getBytes(), valParams);
		}
		
		if (algId.getOid().equals(AlgorithmOids.elGamal))
		{
			DhParameters params = new DhParameters((Asn1Object)info.getAlgorithm().getParameters());
			PublicKeyBits derX = (PublicKeyBits)info.getPrivateKeyBits();

			return new DhPrivateKey(derX.getBytes(), new DhDomainParams(params.getP(), params.getG()));
		}

		// Only the plain DSA OID is matched here; dsaWithSha1 is not.
		if (algId.getOid().equals(OidConstants.dsa))
		{
			PublicKeyBits derX = (PublicKeyBits)info.getPrivateKeyBits();
			
			ExtraState params = info.getAlgorithm().getParameters();
			DsaDomainParams dp = null;
			
			// Without parameters the key carries null domain parameters.
			if (params != null)
			{
				DhParamsHolder dhp = DhParamsHolder.parse(params.getEncoded());
				dp = new DsaDomainParams(dhp.getP(), dhp.getQ(), dhp.getG());
			}
			return new DsaPrivateKey(derX.getBytes(), dp);
		}

		//
		// EC private key handler
		//
		if (algId.getOid().equals(OidConstants.ecPublicKey))
		{
			AlgorithmParams params = new AlgorithmParams((SequenceElement)info.getAlgorithm().getParameters());
			EcCurveParams cp;
			if (params.isNamedCurve())
			{
				ObjectId oid = (ObjectId)params.getCurveOrParams();
				// Same lookup order as for public keys, so both factories resolve an OID to the
				// same curve.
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
			}
			else
			{
				cp = new EcCurveParams((Asn1Object)params.getCurveOrParams());
			}
			
			// Built once after the branch, for both named and explicit curves.
			EcDomainParams ecSpec = new EcDomainParams(cp.getCurve(), cp.getG(), cp.getN(), cp.getH(), cp.getSeed());
			
			// Only D is read from the encoded EC private key structure.
			EcPrivateKeyStruct ec = new EcPrivateKeyStruct((Asn1Object) info.getPrivateKeyBits());
			
			return new EcPrivateKey(ec.getD(), ecSpec);
		}
		
		throw new RuntimeException("algorithm identifier in key not recognised");
	}
}
