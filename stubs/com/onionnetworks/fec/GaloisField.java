/*
 * Small replacement of the unserved Onion Networks FEC library (com.onionnetworks.fec), written for
 * this project: arithmetic in GF(2^8) and GF(2^16) through log and exp tables.
 */
package com.onionnetworks.fec;

final class GaloisField {

    /** x^8 + x^4 + x^3 + x^2 + 1 */
    static final GaloisField GF256 = new GaloisField(8, 0x11D);
    /** x^16 + x^12 + x^3 + x + 1 */
    private static GaloisField gf65536;

    static synchronized GaloisField gf65536() {
        if (gf65536 == null)
            gf65536 = new GaloisField(16, 0x1100B);
        return gf65536;
    }

    private final int bits;
    private final int order; // 2^bits - 1
    private final int[] exp;
    private final int[] log;

    private GaloisField(int bits, int poly) {
        this.bits = bits;
        this.order = (1 << bits) - 1;
        exp = new int[2 * order];
        log = new int[order + 1];
        int x = 1;
        for (int i = 0; i < order; i++) {
            exp[i] = x;
            exp[i + order] = x;
            log[x] = i;
            x <<= 1;
            if ((x & (1 << bits)) != 0)
                x ^= poly;
            if (x == 1 && i < order - 1)
                throw new IllegalStateException("polynomial is not primitive");
        }
    }

    int size() {
        return order + 1;
    }

    int symbolBytes() {
        return bits / 8;
    }

    int exp(int i) {
        return exp[i % order];
    }

    int mul(int a, int b) {
        if (a == 0 || b == 0)
            return 0;
        return exp[log[a] + log[b]];
    }

    int inv(int a) {
        if (a == 0)
            throw new ArithmeticException("0 has no inverse");
        return exp[order - log[a]];
    }

    /** dst[dOff..] ^= c * src[sOff..] over len bytes (big-endian symbols for 16 bits) */
    void addMul(byte[] dst, int dOff, byte[] src, int sOff, int c, int len) {
        if (c == 0)
            return;
        int lc = log[c];
        if (bits == 8) {
            for (int i = 0; i < len; i++) {
                int s = src[sOff + i] & 0xff;
                if (s != 0)
                    dst[dOff + i] ^= (byte) exp[lc + log[s]];
            }
        } else {
            for (int i = 0; i < len; i += 2) {
                int s = ((src[sOff + i] & 0xff) << 8) | (src[sOff + i + 1] & 0xff);
                if (s != 0) {
                    int p = exp[lc + log[s]];
                    dst[dOff + i] ^= (byte) (p >>> 8);
                    dst[dOff + i + 1] ^= (byte) p;
                }
            }
        }
    }
}
