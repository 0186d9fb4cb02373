/*
 * Small replacement of the unserved Onion Networks FEC library (com.onionnetworks.fec), written for
 * this project from its callers. This replacement has no native library, so the native GF(2^8)
 * code fails to load the way its callers expect and they fall back to the pure Java code.
 */
package com.onionnetworks.fec;

public class Native8Code extends FECCode {

    public Native8Code(int k, int n) {
        super(unavailable(), k, n);
    }

    private static GaloisField unavailable() {
        throw new UnsatisfiedLinkError("no native FEC library");
    }
}
