/*
 * Checks edge cases of the Statistics helpers: empty and single-value input, in-place detrending
 * and normalization by the maximum.
 */
package app.dsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void emptyAndSingleInputs() {
        // Empty input gives a mean of 0 and a maximum of negative infinity.
        assertEquals(0f, Statistics.mean(new double[0]), 0f);
        assertEquals(Double.NEGATIVE_INFINITY, Statistics.max(new double[0]), 0);
        assertEquals(0.0, Statistics.variance(new double[] {5}), 0);
        // The squared deviations 1, 0, 1 sum to 2, and dividing by n − 1 = 2 gives 1.
        assertEquals(1.0, Statistics.variance(new double[] {1, 2, 3}), 1e-9);
    }

    @Test
    public void detrendRemovesAStraightLine() {
        double[] line = {3, 5, 7, 9, 11};
        Statistics.detrend(line, line.length);
        // 3, 5, ..., 11 is a straight line of slope 2, so detrending in place leaves all zeros.
        assertArrayEquals(new double[5], line, 1e-9);
    }

    @Test
    public void normalizeByMaxLeavesZerosWhenTheMaximumIsNotPositive() {
        assertArrayEquals(new double[] {0.5, 1}, Statistics.normalizeByMax(new double[] {2, 4}), 1e-9);
        assertArrayEquals(new double[] {0, 0}, Statistics.normalizeByMax(new double[] {0, 0}), 0);
        assertArrayEquals(new double[] {0, 0}, Statistics.normalizeByMax(new double[] {-2, -1}), 0);
    }
}
