package com.zennolia.xsrmservice.dsp;

/**
 * In-place complex FFT over interleaved data (re, im, re, im, ...), radix 2.
 */
public class FFT {

    /**
     * Transforms the first n doubles of data (n/2 complex points, n/2 a power of two). isign &gt;= 0 gives the
     * forward transform (e^-2πijk/N), isign &lt; 0 the unscaled inverse. ip and w are the caller's work areas:
     * ip[0] records the size the twiddle table w (at least n/2 doubles) was built for, 0 meaning not yet.
     */
    public static void transform(int n, int isign, double[] data, int[] ip, double[] w) {
        int points = n / 2;
        if (points < 2)
            return;
        if (ip[0] != n) {
            for (int k = 0; k < points / 2; k++) {
                double angle = 2.0 * Math.PI * k / points;
                w[2 * k] = Math.cos(angle);
                w[2 * k + 1] = Math.sin(angle);
            }
            ip[0] = n;
        }
        // bit-reversal permutation
        for (int i = 1, j = 0; i < points; i++) {
            int bit = points >> 1;
            for (; (j & bit) != 0; bit >>= 1)
                j ^= bit;
            j ^= bit;
            if (i < j) {
                double re = data[2 * i], im = data[2 * i + 1];
                data[2 * i] = data[2 * j];
                data[2 * i + 1] = data[2 * j + 1];
                data[2 * j] = re;
                data[2 * j + 1] = im;
            }
        }
        double sign = isign >= 0 ? -1.0 : 1.0;
        for (int len = 2; len <= points; len <<= 1) {
            int half = len >> 1;
            int step = points / len;
            for (int start = 0; start < points; start += len) {
                for (int k = 0; k < half; k++) {
                    double wr = w[2 * k * step];
                    double wi = sign * w[2 * k * step + 1];
                    int a = 2 * (start + k);
                    int b = 2 * (start + k + half);
                    double tr = data[b] * wr - data[b + 1] * wi;
                    double ti = data[b] * wi + data[b + 1] * wr;
                    data[b] = data[a] - tr;
                    data[b + 1] = data[a + 1] - ti;
                    data[a] += tr;
                    data[a + 1] += ti;
                }
            }
        }
    }
}
