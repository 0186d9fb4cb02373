/*
 * Small replacement of the unserved Onion Networks FEC library (com.onionnetworks.fec), written for
 * this project from its callers: the pure Java erasure code over GF(2^16), at most 65536 packets.
 */
package com.onionnetworks.fec;

public class Pure16Code extends PureCode {

    public Pure16Code(int k, int n) {
        super(GaloisField.gf65536(), k, n);
    }
}
