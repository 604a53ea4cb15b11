/*
 * Tests PowerSpectrum with sines that complete whole cycles in each 1024-sample block, so the
 * expected peak and block powers can be worked out by hand. It also tests WindowFunction on a
 * short buffer.
 */
package app.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerSpectrumTest {

    /**
     * Takes the index of the largest value, keeping the first on ties since the comparison is
     * strict, and maps it to its frequency.
     */
    private static double peakFrequency(String window, boolean power) {
        double[] sine = new double[1024];
        for (int i = 0; i < sine.length; i++) {
            // 64 whole cycles over 1024 samples.
            sine[i] = Math.sin(2 * Math.PI * 64 * i / 1024.0);
        }
        PowerSpectrum spectrum = new PowerSpectrum(sine, 1024, 1024, 0, 1024, 0, power, 1, 1, window, false, false);
        double[] values = spectrum.getPower();
        int peak = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > values[peak]) {
                peak = i;
            }
        }
        return spectrum.getFrequencies()[peak];
    }

    @Test
    public void sampledSinePeaksAtItsFrequency() {
        assertEquals(64.0, peakFrequency("", false), 1e-9);
        assertEquals(64.0, peakFrequency("", true), 1e-9);
        assertEquals(64.0, peakFrequency("Hann", false), 1e-9);
        assertEquals(64.0, peakFrequency("Blackman", true), 1e-9);
    }

    @Test
    public void segmentAveragingGivesTheMeanPowerOfItsBlocks() {
        // Four 1024-sample blocks of one sine, its amplitude 1 to 4 from block to block.
        double[] in = new double[4096];
        for (int i = 0; i < in.length; i++) {
            // Integer division gives the block number 0 to 3, so the amplitude steps 1, 2, 3, 4.
            in[i] = (1 + i / 1024) * Math.sin(2 * Math.PI * 64 * i / 1024.0);
        }
        double[] one = new PowerSpectrum(Arrays.copyOf(in, 1024), 1024, 1024, 0, 1024, 0, true, 1, 1, "", false, false).getPower();
        double[] mean = new PowerSpectrum(in, 1024, 0, 4, 1024, 1024, true, 1, 1, "", false, false).getPower();
        // Power goes with the square of amplitude, so the block mean is (1 + 4 + 9 + 16) / 4 = 7.5
        // times the first block's power. It is checked at index 128 to a relative 1e-9.
        assertEquals(7.5 * one[128], mean[128], 1e-9 * one[128]);
    }

    @Test
    public void wholeInputRequestsRoundUpToAPowerOfTwo() throws InterruptedException {
        // Runs on a daemon thread with a 10 second join, so a hang on empty input fails the test
        // instead of stalling the run.
        Thread empty = new Thread(() -> new PowerSpectrum(new double[0], 1024, 0, 0, 0, 0, false, 1, 1, "", false, false));
        empty.setDaemon(true);
        empty.start();
        empty.join(10000);
        assertFalse(empty.isAlive());
        // 40000 rounds up to 65536, and the power array holds two entries more than that.
        assertEquals(65538, new PowerSpectrum(new double[40000], 40000, 0, 0, 0, 0, false, 1, 1, "", false, false).getPower().length);
    }

    @Test
    public void oneChannelAtStrideTwoKeepsFinitePowers() {
        double[] power = new PowerSpectrum(new double[] {1, 0, 1, 0}, 4, 4, 0, 4, 0, true, 1, 2, "", false, false).getPower();
        assertEquals(0.5, power[0], 1e-9);
    }

    @Test
    public void windowWeightsTheFirstSamplesAndReturnsTheirSum() {
        double[] buffer = {1, 1, 1, 1, 1, 7};
        // A 5-point Hann window weights the first five samples 0, 0.5, 1, 0.5, 0, which sum to 2,
        // and leaves the sixth at 7.
        assertEquals(2.0, WindowFunction.apply(buffer, 5, "Hann"), 1e-9);
        assertEquals(0.0, buffer[0], 1e-9);
        assertEquals(1.0, buffer[2], 1e-9);
        assertEquals(7.0, buffer[5], 1e-9);
    }
}
