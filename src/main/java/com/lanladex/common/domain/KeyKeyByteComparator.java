/*
 * Orders byte arrays of equal length by their first differing byte, compared as signed values;
 * arrays with no differing byte compare as 0.
 */
package com.lanladex.common.domain;

import java.io.Serializable;
import java.util.Comparator;

public class KeyKeyByteComparator implements Serializable, Comparator {
    
    private static final long serialVersionUID = 1L;
    
    public KeyKeyByteComparator() {
    }

    public int compare(byte[] b1, byte[] b2) {
        assert(b1.length == b2.length);

    int i = 0;
        while (i < b1.length) {
            // Bytes are signed, so 0x7F sorts after 0x80: 127 - (-128) = 255.
            if ((b1[i] != b2[i])) return ((int)(b1[i])) - ((int)(b2[i]));
            i++;
        }
     return 0;
	}

	public int compare(Object o1, Object o2) {
		return compare((byte[])o1,(byte[])o2);
	}
}
