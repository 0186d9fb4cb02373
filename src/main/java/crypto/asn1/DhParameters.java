package crypto.asn1;

import P.B_2;
import P.V_2;
import P.ag_2;
import P.an_2;
import P.e_2;
import P.u_2;

import java.math.BigInteger;
import java.util.Enumeration;

public class DhParameters extends B_2
{
	u_2 primeP, generatorG;

	/**
	 * The first element is taken as p and the second as g; any further elements are ignored.
	 */
	public DhParameters(e_2 sequence)
	{
		Enumeration e = sequence.cd();
		primeP = (u_2) e.nextElement();
		generatorG = (u_2) e.nextElement();
	}

	public BigInteger getP()
	{
		return primeP.lQ();
	}

	public BigInteger getG()
	{
		return generatorG.lQ();
	}

	@Override
	public an_2 hS()
	{
		// p goes before g, the same order the constructor reads.
		V_2 vector = new V_2();
		vector.c(primeP);
		vector.c(generatorG);

		return new ag_2(vector);
	}
}
