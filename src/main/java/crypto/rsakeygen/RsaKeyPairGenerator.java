/*
 * Generates an RSA key pair with CRT private parameters. It searches for two primes whose product
 * has exactly the requested bit length, keeps the primes apart by at least a third of that length,
 * and requires each prime minus one to be coprime to the public exponent. init must be called
 * before generateKeyPair.
 */
package crypto.rsakeygen;


import java.math.BigInteger;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

public class RsaKeyPairGenerator
{
    private static final BigInteger ONE = BigInteger.valueOf(1);

    private RSAKeyGenerationParameters keyParams;

    public void init(KeyGenerationParameters params)
    {
        this.keyParams = (RSAKeyGenerationParameters) params;
    }

    public AsymmetricCipherKeyPair generateKeyPair() {
        int strength = keyParams.getStrength();
        // The bits are split between the primes with p taking the extra bit, e.g. strength 2048
        // gives 1024 and 1024, and 1025 gives 513 and 512.
        int pbitlength = (strength + 1) / 2;
        int qbitlength = strength - pbitlength;
        // For 2048 bits the two primes must differ by a value at least 682 bits long.
        int minDiffBits = strength / 3;
        BigInteger e = keyParams.getPublicExponent();

        // generate p, prime and (p-1) relatively prime to e
        BigInteger p = null;
        for (;;)
        {
            p = new BigInteger(pbitlength, 1, keyParams.getRandom());

            // Candidates with p ≡ 1 (mod e) are rejected cheaply, before the costlier primality
            // test.
            if (p.mod(e).equals(ONE))
            {
                continue;
            }

            if (!p.isProbablePrime(keyParams.getCertainty()))
            {
                continue;
            }

            // e must be invertible modulo p-1, otherwise no private exponent exists.
            if (!e.gcd(p.subtract(ONE)).equals(ONE))
            {
                continue;
            }

            break;
        }

        // generate a modulus of the required length
        for (;;)
        {
            // generate q, prime and (q-1) relatively prime to e,
            // and far enough from p
            BigInteger q = new BigInteger(qbitlength, 1, keyParams.getRandom());

            if ((q.subtract(p).abs().bitLength() < minDiffBits)
                    || (q.mod(e).equals(ONE)))
            {
                continue;
            }

            if (!q.isProbablePrime(keyParams.getCertainty()))
            {
                continue;
            }

            if (!e.gcd(q.subtract(ONE)).equals(ONE))
            {
                continue;
            }

            /*
             * calculate the modulus
             */
            BigInteger n = p.multiply(q);

            // The product of two primes of these sizes can come out one bit short, so the length
            // is checked explicitly.
            if (n.bitLength() == keyParams.getStrength())
            {
                /*
                 * calculate the private exponent
                 */
                if (p.compareTo(q) < 0)
                {
                    BigInteger tmp = p;
                    p = q;
                    q = tmp;
                }

                BigInteger pSub1 = p.subtract(ONE);
                BigInteger qSub1 = q.subtract(ONE);
                BigInteger phi = pSub1.multiply(qSub1);

                BigInteger d = e.modInverse(phi);

                // Reducing d modulo p-1 and q-1 gives the CRT exponents used for faster private
                // operations.
                BigInteger dP = d.remainder(pSub1);
                BigInteger dQ = d.remainder(qSub1);
                BigInteger qInv = q.modInverse(p);

                AsymmetricCipherKeyPair result = new AsymmetricCipherKeyPair(
                        new RSAKeyParameters(false, n, e),
                        new RSAPrivateCrtKeyParameters(n, e, d, p, q, dP, dQ, qInv));

                return result;
            }

            /*
             * modulus has the wrong length: keep the larger prime and pick a new q
             */
            p = p.max(q);
        }
    }
}
