/*
 * Small replacement of the unserved Onion Networks FEC library (com.onionnetworks.fec), written for
 * this project from its callers. A systematic Reed-Solomon erasure code (Vandermonde construction):
 * packets 0..k-1 are the source packets, packets k..n-1 are repair packets, and any k distinct
 * packets rebuild the source. Packet i is the value at point x(i) of the polynomial of degree < k
 * through the source packets, with x(0) = 0 and x(i) = alpha^(i-1) in the field of the subclass.
 */
package com.onionnetworks.fec;

import com.onionnetworks.util.Buffer;

public abstract class FECCode {

    protected final int k;
    protected final int n;
    private final GaloisField field;
    /** Lagrange weights of the source points: 1 / prod_{j != i} (x(i) - x(j)) */
    private final int[] sourceWeights;

    protected FECCode(GaloisField field, int k, int n) {
        if (k < 1 || n < k || n > field.size())
            throw new IllegalArgumentException("invalid code k=" + k + ", n=" + n + " for a field of " + field.size());
        this.field = field;
        this.k = k;
        this.n = n;
        int[] points = new int[k];
        for (int i = 0; i < k; i++)
            points[i] = point(i);
        this.sourceWeights = weights(points);
    }

    public int getK() {
        return k;
    }

    public int getN() {
        return n;
    }

    private int point(int index) {
        return index == 0 ? 0 : field.exp(index - 1);
    }

    private int[] weights(int[] points) {
        int[] w = new int[points.length];
        for (int i = 0; i < points.length; i++) {
            int prod = 1;
            for (int j = 0; j < points.length; j++)
                if (j != i)
                    prod = field.mul(prod, points[i] ^ points[j]);
            w[i] = field.inv(prod);
        }
        return w;
    }

    /** Coefficients c with P(x) = sum c[i] * value(points[i]) (x not among the points). */
    private int[] coefficients(int[] points, int[] w, int x) {
        int prod = 1;
        for (int j = 0; j < points.length; j++)
            prod = field.mul(prod, x ^ points[j]);
        int[] c = new int[points.length];
        for (int i = 0; i < points.length; i++)
            c[i] = field.mul(field.mul(w[i], prod), field.inv(x ^ points[i]));
        return c;
    }

    /**
     * Computes the packets named by index (0..n-1) from the k source packets into repair.
     */
    public void encode(Buffer[] src, Buffer[] repair, int[] index) {
        if (src.length != k)
            throw new IllegalArgumentException("need " + k + " source packets, got " + src.length);
        if (repair.length != index.length)
            throw new IllegalArgumentException("repair and index differ in length");
        int len = src[0].len;
        checkLength(src, len);
        checkLength(repair, len);
        int[] points = null;
        for (int r = 0; r < index.length; r++) {
            int idx = index[r];
            if (idx < 0 || idx >= n)
                throw new IllegalArgumentException("index " + idx + " out of 0.." + (n - 1));
            Buffer out = repair[r];
            if (idx < k) {
                System.arraycopy(src[idx].b, src[idx].off, out.b, out.off, len);
                continue;
            }
            if (points == null) {
                points = new int[k];
                for (int i = 0; i < k; i++)
                    points[i] = point(i);
            }
            int[] c = coefficients(points, sourceWeights, point(idx));
            java.util.Arrays.fill(out.b, out.off, out.off + len, (byte) 0);
            for (int i = 0; i < k; i++)
                field.addMul(out.b, out.off, src[i].b, src[i].off, c[i], len);
        }
    }

    /**
     * Rebuilds the source from any k packets with distinct indexes. On return pkts[i] holds source
     * packet i and index[i] == i; the packets' buffers are overwritten in place.
     *
     * @throws IllegalArgumentException if fewer than k packets or a repeated or invalid index is given
     */
    public void decode(Buffer[] pkts, int[] index) {
        if (pkts.length != index.length)
            throw new IllegalArgumentException("pkts and index differ in length");
        if (pkts.length < k)
            throw new IllegalArgumentException("need " + k + " packets to decode, got " + pkts.length);
        int len = pkts[0].len;
        checkLength(pkts, len);
        boolean[] seen = new boolean[n];
        byte[][] data = new byte[k][];
        int[] points = new int[k];
        for (int m = 0; m < k; m++) {
            int idx = index[m];
            if (idx < 0 || idx >= n)
                throw new IllegalArgumentException("index " + idx + " out of 0.." + (n - 1));
            if (seen[idx])
                throw new IllegalArgumentException("packet " + idx + " given twice");
            seen[idx] = true;
            points[m] = point(idx);
            data[m] = new byte[len];
            System.arraycopy(pkts[m].b, pkts[m].off, data[m], 0, len);
        }
        int[] w = null;
        for (int i = 0; i < k; i++) {
            Buffer out = pkts[i];
            if (seen[i]) {
                int m = 0;
                while (index[m] != i)
                    m++;
                System.arraycopy(data[m], 0, out.b, out.off, len);
            } else {
                if (w == null)
                    w = weights(points);
                int[] c = coefficients(points, w, point(i));
                java.util.Arrays.fill(out.b, out.off, out.off + len, (byte) 0);
                for (int m = 0; m < k; m++)
                    field.addMul(out.b, out.off, data[m], 0, c[m], len);
            }
        }
        for (int i = 0; i < k; i++)
            index[i] = i;
    }

    private void checkLength(Buffer[] bufs, int len) {
        for (int i = 0; i < bufs.length; i++) {
            if (bufs[i].len != len)
                throw new IllegalArgumentException("packets differ in length");
            if (len % field.symbolBytes() != 0)
                throw new IllegalArgumentException("packet length " + len + " is no multiple of " + field.symbolBytes());
        }
    }

    public String toString() {
        return getClass().getName() + "(k=" + k + ", n=" + n + ")";
    }
}
