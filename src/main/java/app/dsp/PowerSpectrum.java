package app.dsp;

/**
 * Results are read through getFrequencies and getPower, at indices stepped by 2*stride; the other
 * entries stay 0.
 */
public final class PowerSpectrum {

    int fftLength;
    int n;
    int index;
    double[] buffer;
    double frequencyStep;
    double normalization;
    private double[] frequencies;
    private double[] power;
    private double[] work;
    /**
     * requestedLength is rounded to a power of two starting from this value; larger requests keep
     * doubling past it.
     */
    int maxLength = 16384;
    int stride = 1;
    int requestedLength = 16384;
    int mode = 1;
    boolean isPower = false;
    int channelCount = 1;
    boolean detrend = false;
    boolean removeMean = false;
    double[] input;
    double sampleRate;
    int segmentCount;
    String windowName;
    //-----------------------------------------------------------------------------+
    //	double[] input				input waveform array			   		   |
    //  int sampleRate			input waveform sample rate				   |
    //	int requestedLength			requested FFT length (0: input length)	   |
    //	int segmentCount			number of short term FFTs (0: one block)   |
    //	int segmentLength			samples per short term FFT				   |
    //	int start					offset between short term FFTs  			   |
    //  boolean isPower			power density instead of amplitude   	   |
    //  int channelCount		number of channels to process				   |
    //  int stride				interlace stride of the channels				   |
    //	String windowName				name of window to apply (empty: none)  |
    //  boolean removeMean		subtract mean from input array			   |
    //  boolean detrend				detrend input array						   |
    //-----------------------------------------------------------------------------+
    public PowerSpectrum(double[] input, int sampleRate, int requestedLength, int segmentCount, int segmentLength,
                         int start, boolean isPower, int channelCount, int stride, String windowName, boolean removeMean, boolean detrend) { // constructor
        // windowName must not be null; an empty name means no window.
        this.input = input;
        this.sampleRate = sampleRate;
        this.requestedLength = requestedLength;
        this.segmentCount = segmentCount;
        this.isPower = isPower;
        this.channelCount = channelCount;
        this.stride = stride;
        this.removeMean = removeMean;
        this.detrend = detrend;
        this.windowName = windowName;
        //-----------------------------------------------------------------------------+
        // fill the input buffer for the FFT, with zeros if there are not enough samples	 |
        //-----------------------------------------------------------------------------+
        prepareBuffer();
        // Transforms segmentLength-sample blocks of the input one by one and averages their spectra.
        if (segmentCount != 0) { // several FFTs
            double[] yMean = new double[buffer.length]; // accumulated sum
            n = segmentLength; // mean, trend, FFT length and normalization follow the block length
            //-----------------------------------------------------------------------------+
            // loop for all short term FTs														 
            //-----------------------------------------------------------------------------+
            for (int k = 0; k < segmentCount; k++) { // loop FTs
                //-----------------------------------------------------------------------------+
                // loop in buffer and fill with zeros or signal								 |
                //-----------------------------------------------------------------------------+
                for (int m2 = 0; m2 < buffer.length; m2 += 2) {
                    buffer[m2] = 0.0;
                    buffer[m2 + 1] = 0.0; // set buffer to zero
                }
                // input must hold at least (segmentCount-1)*start + segmentLength samples. Block k starts at k*start.
                for (int ni = 0; ni < segmentLength; ni++) {
                    if (k == 0) { // use area on the left side
                        buffer[ni] = input[ni + 0];
                    } else if (k == 1) { // use area in the middle
                        buffer[ni] = input[ni + start];
                    } else { // use area on the right side
                        buffer[ni] = input[ni + k * start];
                    }
                }
                transformBuffer(); // complex FFT
                if (mode == 0) {
                    computePower(); // computes the spectrum of the buffer
                }
                //-----------------------------------------------------------------------------+
                // accumulate 	 																 |
                //-----------------------------------------------------------------------------+
                if (isPower) { // take power into account
                    for (int u = 0; u < buffer.length; u++) {
                        yMean[u] += buffer[u] * buffer[u];
                    }
                } else { // straight moduli report
                    for (int u = 0; u < buffer.length; u++) {
                        yMean[u] += buffer[u];
                    }
                }
            }
            //-----------------------------------------------------------------------------+
            // number of short term transforms are done, we have the sum in yMean		 |
            //-----------------------------------------------------------------------------+
            if (mode <= 0) {
                // Mode 0 or below ends here; at mode 0 the results are those of the last block.
                return;
            }
            for (int m3 = 0; m3 < buffer.length; m3++) {
                buffer[m3] = 0.0; // set buffer to zero
            }
            //-----------------------------------------------------------------------------+
            // average the sums into the buffer													 |
            //-----------------------------------------------------------------------------+
            if (isPower) {
                for (int h = 0; h < buffer.length; h++) {
                    if (yMean[h] != 0.0) {
                        // The root of the mean square: two blocks holding 3 and 4 give
                        // sqrt(25/2); the other path gives (3+4)/2 = 3.5.
                        buffer[h] = Math.sqrt(yMean[h] / segmentCount);
                    }
                }
            } else {
                for (int h = 0; h < buffer.length; h++) {
                    if (yMean[h] != 0.0) {
                        buffer[h] = yMean[h] / segmentCount;
                    }
                }
            }
        }
        // Averaged blocks are already transformed.
        if (segmentCount == 0) {
            transformBuffer(); // complex FFT
        }
        computePower(); // computes the spectrum of the buffer
    } //--------- constructor PowerSpectrum ends

    //-----------------------------------------------------------------------------+
    // transformBuffer ()															 |
    //--------------------------------------------------- make FFT at current buffer |
    void transformBuffer() {
        // Mean removal runs before detrending, and both act only on the first n samples.
        if (removeMean) {
            Statistics.removeMean(buffer, n);
        }
        if (detrend) {
            Statistics.detrend(buffer, n);
        }
        //-----------------------------------------------------------------------------+
        // halve the requested length until it is below n, then double it once		 |
        //-----------------------------------------------------------------------------+
        fftLength = requestedLength;
        // Gives the smallest power of two not below n while n is at most requestedLength: with a
        // request of 1024, n=1000 gives 1024 and n=300 gives 512.
        while (fftLength >= n && fftLength > 1) {
            fftLength >>= 1;
        }
        fftLength <<= 1;
        //-----------------------------------------------------------------------------+
        // windowing and scaling																 |
        //-----------------------------------------------------------------------------+
        double windowSum;
        // Without a window, the weight sum is taken as fftLength, as for all-ones weights.
        if (!windowName.equals("")) {
            windowSum = WindowFunction.apply(buffer, fftLength, windowName);
        } else {
            windowSum = fftLength;
        }
        // Scales the squared moduli in computePower, so it depends on both n and the window sum.
        normalization = Math.sqrt(2.0 / (n * windowSum));
        // This is the spacing per array index. Bins sit at even indices, so bin k lies at
        // k*sampleRate/fftLength; at 8000 Hz and 1024 points that is 7.8125 Hz apart.
        frequencyStep = sampleRate / (2.0 * fftLength);
        //-----------------------------------------------------------------------------+
        // fill buffer																	 |
        //-----------------------------------------------------------------------------+
        double[] sb = new double[buffer.length];
        // Shifts the data up by one because realFft indexes from 1; fftLength/2 complex points
        // there cover fftLength real samples.
        sb[0] = 0.0;
        for (int k = 1; k < (buffer.length - 1); k++) { // one off
            sb[k] = buffer[k - 1];
        }
        //-----------------------------------------------------------------------------+
        // and transform																 |
        //-----------------------------------------------------------------------------+
        FourierTransform.realFft(sb, fftLength / 2, 1);
        //-----------------------------------------------------------------------------+
        // copy back without the leading element										 |
        //-----------------------------------------------------------------------------+
        for (int k = 0; k < (sb.length - 1); k++) {
            buffer[k] = sb[k + 1];
        }
    }

    public double[] getFrequencies() {
        return frequencies;
    }

    public double[] getPower() {
        return power;
    }

    //-----------------------------------------------------------------------------+
    // prepareBuffer ()																 |
    //--------------------------------------------------- make buffer array arrangement |
    void prepareBuffer() {
        // Rounds requestedLength up to a power of two: 1000 gives 1024, 1024 stays 1024, 20000
        // gives 32768, and 0 means the input length.
        fftLength = maxLength; // start at the maximal block length
        //-----------------------------------------------------------------------------+
        // check request																	 |
        //-----------------------------------------------------------------------------+
        if (requestedLength == 0) {
            requestedLength = input.length; // whole input as one block
        }
        if (requestedLength <= fftLength) {
            while (fftLength >= requestedLength && fftLength > 1) {
                fftLength >>= 1;
            }
            fftLength <<= 1; // double it again
        } else {
            do {
                fftLength <<= 1; // try double size
            } while (fftLength < requestedLength);
        }
        requestedLength = fftLength;
        //-----------------------------------------------------------------------------+
        // define the FT buffer																 |
        //-----------------------------------------------------------------------------+
        int nC = requestedLength + 2;
        // The two extra slots take the highest-frequency bin that computePower moves to index
        // fftLength.
        buffer = new double[nC];
        //-----------------------------------------------------------------------------+
        // setting buffer to zero, then copy the input; n ends as the copied count		 |
        //-----------------------------------------------------------------------------+
        for (n = 0; n < buffer.length; n++) {
            buffer[n] = 0.0; // set buffer to zero
        }
        // Copies at most requestedLength samples; shorter input leaves zero padding after them.
        for (n = 0; n < input.length && n < requestedLength; n++) {
            try {
                buffer[n] = input[n];
            } catch (Exception mie) {
                System.out.println(mie.getMessage());
            }
        }
    } // prepareBuffer ends

    //-----------------------------------------------------------------------------+
    // computePower ()																 |
    //--------------------------------------------------- compute power on buffer 	 |
    void computePower() {
        // realFft packs the highest-frequency real part into index 1. It is moved to the end, and
        // the imaginary parts of both end bins are set to 0, so every bin becomes a (real,
        // imaginary) pair.
        buffer[fftLength] = buffer[1];
        buffer[fftLength + 1] = 0;
        buffer[1] = 0;
        frequencies = new double[buffer.length];
        power = new double[buffer.length];
        work = new double[buffer.length];

        // Each step covers 2*stride slots; the channels lie side by side within that step.
        for (index = 0; index <= fftLength; index += (2 * stride)) { // for stereo interlace both channels
            double sigm1 = 0.0;
            frequencies[index] = (index * frequencyStep);
            for (int k = 0; k < (2 * channelCount); k += 2) {
                try {
                    double sigmx = (buffer[index + k] * buffer[index + k])
                            + (buffer[index + k + 1] * buffer[index + k + 1]);
                    sigm1 += (sigmx * normalization * normalization);
                } catch (Exception mie) {
                    System.out.println(mie.getMessage());
                }
            }
            // One channel at stride 1 and two channels at stride 2 both divide by 1; one channel at
            // stride 2 by 0.5.
            double abs = sigm1 / ((double) channelCount / stride);
            //-----------------------------------------------------------------------------+
            // adding all and report it															 |
            //-----------------------------------------------------------------------------+
            if (isPower) { // power density spectrum
                // Divides by the Nyquist frequency, sampleRate/2; the amplitude path takes the
                // square root of that density.
                power[index] = abs / (sampleRate / 2.0);
            } else {
                power[index] = Math.sqrt(abs / (sampleRate / 2.0));
            }
        }
    } // end computePower

} // end PowerSpectrum 								                  class
