package app.dsp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerSpectrumTest {

    private static double peakFrequency(String window, boolean power) {
        double[] sine = new double[1024];
        for (int i = 0; i < sine.length; i++) {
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
    public void windowWeightsTheFirstSamplesAndReturnsTheirSum() {
        double[] buffer = {1, 1, 1, 1, 1, 7};
        assertEquals(2.0, WindowFunction.apply(buffer, 5, "Hann"), 1e-9);
        assertEquals(0.0, buffer[0], 1e-9);
        assertEquals(1.0, buffer[2], 1e-9);
        assertEquals(7.0, buffer[5], 1e-9);
    }
}
