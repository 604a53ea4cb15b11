/*
 * Basic statistics and in-place corrections over double arrays. sum and mean accumulate in float,
 * and variance and stdDev build on that float mean. detrend and removeMean rewrite the leading
 * entries of the array in place. PowerSpectrum.transformBuffer calls them before windowing and
 * transforming.
 */
package app.dsp;

import android.util.Log;

public class Statistics {
    // Returns the sum of all values
    public static float sum(double[] input) {
        // The running total is a float, so each addition rounds to float precision.
        float result = 0;
        for (double value : input) {
            result += value;
        }
        return result;
    }

    // Returns the mean value
    public static float mean(double[] input) {
        // An empty array gives 0 instead of dividing by zero.
        if (input.length > 0) {
            return sum(input) / input.length;
        }
        return 0;
    }

    // Returns the sample variance
    public static double variance(double[] input) {
        double variance = 0;
        double mean = mean(input);
        for (double value : input) {
            variance += Math.pow((value - mean), 2);
        }
        // With zero or one value the variance is 0; otherwise the n - 1 divisor applies, e.g. {1,
        // 3} gives (1 + 1) / 1 = 2.
        if (input.length > 1) {
            variance /= (input.length - 1);
        } else {
            variance = 0;
        }
        return variance;
    }

    public static double stdDev(double[] a) {
        return Math.sqrt(variance(a));
    }

    // Returns the maximum value
    public static double max(double[] a) {
        // An empty array returns negative infinity.
        double max = Double.NEGATIVE_INFINITY;
        for (double value : a) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public static double[] normalizeByMax(double[] input) {
        int length = input.length;
        double[] output = new double[length];
        double max = Statistics.max(input);
        for (int i = 0; i < length; i++) {
            // When the maximum is zero or negative, every output stays 0; {2, 4} gives {0.5, 1}.
            if (max > 0) {
                output[i] = input[i] / max;
            }
        }
        return output;
    }

    // detrend data straight line in A (size n)
    public static void detrend(double[] a, int n) {
        double yi = 0.0, xy = 0.0, xx = 0.0, x = 0.0;
        //-----------------------------------------------------------------------------+
        // Linear regression																 |
        //-----------------------------------------------------------------------------+
        for (int j = 0; j < n; j++) {
            yi += a[j];
        }
        // x centres j on the block's middle: for n = 4 it runs -1.5, -0.5, 0.5, 1.5, summing to
        // zero, so xy / xx is the least-squares slope.
        for (int j = 0; j < n; j++) {
            x = (double) j - (double) n / 2.0 + 0.5;
            xx = xx + x * x;
            xy = xy + x * a[j];
        }
        double b = xy / xx; // slope
        // Intercept at j = 0 is the mean minus slope times the centre index (n - 1) / 2; n below 2
        // leaves xx at zero.
        double aa = yi / n - (n - 1) * b / 2; // offset

        for (int j = 0; j < n; j++) {
            a[j] = a[j] - (aa + b * j); // correcting for trend
        }
        // Only logs; the bound is on the slope in input units per sample.
        if ((b < -0.04) || (b > 0.04)) {
            Log.i("Statistics", "detrend (b < -0.04" + " || b > 0.04) possibly significant trend in input series");
        }
    }

    // subtract sum(input) / ln from the first ln values of input
    public static void removeMean(double[] input, int ln) {
        // The float sum runs over the whole array; ln must be positive.
        double meanValue = sum(input) / ln;
        for (int i = 0; i < ln; i++) {
            input[i] -= meanValue;
        }
    }

} // end class Statistics
