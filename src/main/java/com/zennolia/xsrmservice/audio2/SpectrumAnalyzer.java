/*
 * Turns a 2048-sample frame into 229 log band levels. The frame is windowed and transformed,
 * converted to per-bin power, and the power is summed through triangular filters whose edges are
 * 231 points spaced evenly on a mel scale. buildFilterBank fixes those edges once in the
 * constructor, and computeBands reuses the instance's buffers, so two threads must not share one
 * instance.
 */
package com.zennolia.xsrmservice.audio2;

import com.zennolia.xsrmservice.dsp.FFT;

import java.util.Arrays;

public class SpectrumAnalyzer{

    /**
     * Every array size is fixed for 2048-sample frames, so fftLen must be at least 2048 for the
     * window loop.
     */
    public SpectrumAnalyzer(int sampleRate, int fftLen, double lowFreq, double highFreq, int bands) {

        window = new double[fftLen];
        for (int i = 0; i < 2048; i++) {
            double n = 2048;
            window[i] = 0.50 - 0.5 * Math.cos(2.0 * Math.PI * (i * (n - 2.0) / (n - 1.0) + 1.0) / n);
        }

        fftBuffer = new double[4098];
        magnitudes = new double[5122];
        bitReversal = new int[100];
        bitReversal[0] = 0;

        bandEnergies = new double[2048];
        bandPower = new double[231];

        buildFilterBank();
    }

    /**
     * Mel values m = 1125·ln(1 + f/700) are spaced in 230 equal steps between two fixed ends. Each
     * of the 231 points is mapped back to Hz and then to bin floor(2047·hz/16000); for example,
     * 4000 Hz gives bin 511.
     */
    private void buildFilterBank() {
        int hzHigh = 16000;
        int lastBin = 2047;
        int bands = 230;
        double minMel = 1125.0 * Math.log(1.0467142857142857);
        double maxMel = 1125.0 * Math.log(12.428571428571429);
        double melStep = (maxMel - minMel) / bands;

        bandStarts = new int[bands+1];
        for (int bandIndex = 0; bandIndex < bands+1; bandIndex++) {
            double mel = minMel + melStep * bandIndex;
            double hz = 700.0 * (Math.exp(mel / 1125.0) - 1.0);
            int hzIndex = (int) Math.floor(lastBin * hz / hzHigh);
            bandStarts[bandIndex] = hzIndex;
        }
    }

    /**
     * audioData must hold at least 2048 samples, and bandLevels at least 229.
     */
    public void computeBands(float[] audioData, float[] bandLevels) {
        for (int i = 0; i < 2048; i++) {
            double v = audioData[i] * this.window[i];
            this.fftBuffer[0 + i*2] = v;
            this.fftBuffer[1 + i*2] = 0;
        }
        FFT.transform(
                4096,
                1,
                this.fftBuffer,
                this.bitReversal,
                this.magnitudes
        );

        Arrays.fill(bandPower, 0);
        int startIndex = 0;
        int endIndex = 0;
        int middleIndex = 0;
        int bands = 230;

        // Power is computed only up to the last band edge; higher bins are not used.
        endIndex = bandStarts[bands];
        for (int index = startIndex; index < endIndex; index++) {
            double re = this.fftBuffer[index*2+0];
            double im = this.fftBuffer[index*2+1];
            bandEnergies[index] = (re*re + im*im) / 30.0 / 0.8619528383577527;
        }

        // Band b uses edges b-1, b and b+1: weights rise linearly to 1 at the middle edge and fall
        // back again, and the start edge itself weighs 0. For example, edges 10, 14 and 20 weight
        // both bin 12 and bin 17 by 0.5.
        for (int bandIndex = 1; bandIndex < bands; bandIndex++) {
            startIndex = bandStarts[bandIndex - 1];
            middleIndex = bandStarts[bandIndex];
            endIndex = bandStarts[bandIndex + 1];

            for (int frequencyIndex = startIndex; frequencyIndex < endIndex; frequencyIndex++) {
                double energy = this.bandEnergies[frequencyIndex];
                double factor = 0;
                if (frequencyIndex == middleIndex)
                    factor = 1;
                else if (frequencyIndex > startIndex && frequencyIndex < middleIndex)
                {
                    factor = (double)(frequencyIndex - startIndex) / (middleIndex - startIndex);
                }
                else if (frequencyIndex > middleIndex && frequencyIndex < endIndex)
                {
                    factor = (double)(endIndex - frequencyIndex) / (endIndex - middleIndex);
                }
                bandPower[bandIndex - 1] += energy * factor;
            }
        }

        for (int i = 0; i < bands - 1; i++)
        {
            // A band with no power gives log10(0), which is -Infinity.
            double amplitude = 10 * Math.log10(bandPower[i]);
            bandLevels[i] = (float)amplitude;
        }
    }
    
    int[] bandStarts;
    double[] window;
    double[] fftBuffer;
    double[] magnitudes;
    int[] bitReversal;
    double[] bandEnergies;
    double[] bandPower;
}
