/*
 * Small replacement of the unserved Onion Networks FEC library (com.onionnetworks.fec), written for
 * this project from its callers: the pure Java erasure code over GF(2^8), at most 256 packets.
 */
package com.onionnetworks.fec;

public class PureCode extends FECCode {

    public PureCode(int k, int n) {
        super(GaloisField.GF256, k, n);
    }

    protected PureCode(GaloisField field, int k, int n) {
        super(field, k, n);
    }
}
