/*
 * Computes discrete Fourier transforms in place on 1-based double arrays, and index 0 is never
 * read or written. fft runs a radix-2 complex transform over interleaved real and imaginary pairs,
 * so nn must be a power of two. realFft treats 2n reals as n complex values and transforms them
 * with fft. It then separates the two interleaved half-length spectra with a twiddle recurrence.
 * The inverse path runs those two steps in the opposite order.
 */
package app.dsp;

public class FourierTransform {
    // in-place complex FFT on data[1..2*nn] (interleaved real/imaginary)
    private static void fft(double[] data, int nn, int isign) {
        // n counts doubles, two per complex value; j tracks the bit-reversed position of i, and
        // both point at a real part.
        int n = nn << 1;
        int j = 1;
        // bit-reversal reordering
        for (int i = 1; i < n; i += 2) {
            // Swapping only when j > i exchanges each pair once: with nn = 4, data[3] and data[5]
            // (complex 1 and 2) trade places and complex 0 and 3 stay.
            if (j > i) {
                double temp = data[j];
                data[j] = data[i];
                data[i] = temp;
                temp = data[j + 1];
                data[j + 1] = data[i + 1];
                data[i + 1] = temp;
            }
            // Increments j as a reversed counter: each set high bit is cleared as a carry, then m
            // adds the first clear one.
            int m = n >> 1;
            while (m >= 2 && j > m) {
                j -= m;
                m >>= 1;
            }
            j += m;
        }
        // mmax is the span in doubles of the blocks being merged; it doubles from 2 until one
        // block covers all n.
        int mmax = 2;
        while (n > mmax) {
            int istep = mmax * 2;
            double theta = 2 * Math.PI / (isign * mmax);
            double wtemp = Math.sin(0.5d * theta);
            // wpr is -2 sin²(θ/2), which equals cos θ - 1, so the recurrence below rotates w by θ
            // without subtracting nearly equal numbers.
            double wpr = -2.0d * wtemp * wtemp;
            double wpi = Math.sin(theta);
            double wr = 1.0d;
            double wi = 0.0d;
            for (int m = 1; m < mmax; m += 2) {
                for (int i = m; i <= n; i += istep) {
                    j = i + mmax;
                    try {
                        // Butterfly: temp is w times the element at j, then the pair becomes
                        // (data[i] - temp, data[i] + temp).
                        double tempr = data[j] * wr - data[j + 1] * wi;
                        double tempi = data[j + 1] * wr + data[j] * wi;
                        data[j] = data[i] - tempr;
                        data[j + 1] = data[i + 1] - tempi;
                        data[i] += tempr;
                        data[i + 1] += tempi;
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }
                wtemp = wr * wpr - wi * wpi + wr;
                wi = wi * wpr + wr * wpi + wi;
                wr = wtemp;
            }
            mmax = istep;
        }
    }

    // FFT of a real array of 2*n values stored from data[1]; isign -1 gives the inverse
    static void realFft(double[] data, int n, int isign) {
        // theta is the angle step for the n complex points; forward transforms first and then
        // separates, inverse separates first and transforms last.
        double theta = Math.PI / n;
        double c2;
        if (isign == 1) {
            c2 = -0.5d;
            fft(data, n, 1);
        } else {
            theta = -theta;
            c2 = 0.5d;
        }
        double wtemp = Math.sin(theta * 0.5d);
        double wpr = -2.0d * wtemp * wtemp;
        double wpi = Math.sin(theta);
        double wr = 1.0d + wpr;
        double wi = wpi;
        int np3 = n * 2 + 3;
        // Pairs each bin with its mirror: with n = 8, i = 2 gives i1 = 3, i2 = 4, i3 = 19 - 4 =
        // 15, i4 = 16.
        for (int i = 2; i <= n / 2; i++) {
            int i1 = i + i - 1;
            int i2 = i1 + 1;
            int i3 = np3 - i2;
            int i4 = i3 + 1;
            try {
                double h1r = (data[i1] + data[i3]) * 0.5d;
                double h1i = 0.5d * (data[i2] - data[i4]);
                double h2r = -c2 * (data[i2] + data[i4]);
                double h2i = (data[i1] - data[i3]) * c2;
                data[i1] = h1r + wr * h2r - wi * h2i;
                data[i2] = h1i + h2i * wr + h2r * wi;
                data[i3] = h1r - wr * h2r + wi * h2i;
                data[i4] = -h1i + h2i * wr + h2r * wi;
                wtemp = wr * wpr - wi * wpi + wr;
                wi = wi * wpr + wr * wpi + wi;
                wr = wtemp;
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }
        // The zero and Nyquist bins are both real, so forward packs them into data[1] and data[2]
        // and inverse unpacks them before fft.
        if (isign == 1) {
            double first = data[1];
            data[1] = data[2] + first;
            data[2] = first - data[2];
        } else {
            double first = data[1];
            data[1] = (data[2] + first) * 0.5d;
            data[2] = 0.5d * (first - data[2]);
            fft(data, n, -1);
        }
    }
}
