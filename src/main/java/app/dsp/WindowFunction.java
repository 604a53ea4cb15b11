/*
 * Static helper that tapers a sample buffer in place with a Hann, Hamming or Blackman window and
 * returns the sum of the weights it applied.
 */
package app.dsp;

/**
 * Window functions applied to a sample buffer before its transform.
 */
public class WindowFunction {

    private WindowFunction() {
    }

    /**
     * Weights the first length samples of buffer with the named window (Hann, Hamming or Blackman;
     * any other name weights every sample with 1).
     *
     * @return the sum of the weights
     */
    public static double apply(double[] buffer, int length, String name) {
        double sum = 0.0;
        // Weighting is clipped to the buffer, so a length past its end never indexes out of range.
        int n = Math.min(length, buffer.length);
        for (int i = 0; i < n; i++) {
            // The phase runs from 0 at the first sample to 2π at the last. For n=5, Hann gives 0,
            // 0.5, 1, 0.5, 0 with a sum of 2. With one sample the phase is 0, so Hann and Blackman
            // (0.42-0.5+0.08) give 0 and Hamming gives 0.08.
            double phase = n > 1 ? 2.0 * Math.PI * i / (n - 1) : 0.0;
            double weight;
            switch (name) {
                case "Hann":
                    weight = 0.5 - 0.5 * Math.cos(phase);
                    break;
                case "Hamming":
                    weight = 0.54 - 0.46 * Math.cos(phase);
                    break;
                case "Blackman":
                    weight = 0.42 - 0.5 * Math.cos(phase) + 0.08 * Math.cos(2.0 * phase);
                    break;
                default:
                    weight = 1.0;
            }
            buffer[i] *= weight;
            sum += weight;
        }
        return sum;
    }
}
