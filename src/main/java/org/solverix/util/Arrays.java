package org.solverix.util;

/**
 * General array utilities.
 */
public final class Arrays
{
    private Arrays()
    {
	}
	
    /**
     * Are two arrays equal.
     * 
     * @param a Left side.
     * @param b Right side.
     * @return True if equal.
     */
    public static boolean areEqual(
        byte[]  a,
        byte[]  b)
    {
        // The same reference counts as equal, including both arguments being null.
        if (a == b)
        {
            return true;
        }
        if (a == null || b == null)
        {
            return false;
        }

        if (a.length != b.length)
        {
            return false;
        }

        for (int i = 0; i != a.length; i++)
        {
            if (a[i] != b[i])
            {
                return false;
            }
        }
        return true;
    }   
    
    /**
     * Computes a hash code over the contents of the array.
     * 
     * @param data the array, may be null
     * @return the hash code, 0 for null.
     */
    public static int hashCode(
        byte[]  data)
    {
        if (data == null)
        {
            return 0;
        }

        // Seeding with length + 1 keeps an empty array (hash 1) apart from null (hash 0).
        int value = data.length + 1;

        for (int i = data.length - 1; i >= 0; i--)
        {
            // Bytes are sign-extended before the XOR, so 0xFF contributes -1. Example: {1} gives
            // (2 * 257) ^ 1 = 515.
            value = (value * 257) ^ data[i];
        }

        return value;
    }  
	
    /**
	 * int array cloning.
	 * 
	 * @param p
	 *            ints to clone.
	 * @return cloned ints.
	 */
	public static int[] cloneInts(int[] p) {
		if (p == null) {
			return null;
		}
		int[] pc = new int[p.length];
		System.arraycopy(p, 0, pc, 0, p.length);
		return pc;
	}   
}
