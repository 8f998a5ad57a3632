/*
 * Keeps a fixed-size ring of recent samples and their running sum. average is updated only once
 * the ring has filled, and add reports whether it has.
 */
package com.zennolia.xsrmservice.detect;

public class DoubleRunningAverage {
    private double[] samples = null;
    private int index = 0;
    private int capacity = 0;
    private double sum = 0.0;
    private boolean filled = false;
    public double average;

    public DoubleRunningAverage(int size) {
        capacity = size;
        samples = new double[capacity];
    }

    public boolean add(double sample) {
        // Once the ring is full, the overwritten oldest sample leaves the sum. Example: capacity 3
        // holding 1, 2, 3 has average 2.0; adding 6 drops 1, giving sum 11 and average 11/3.
        if (filled) {
            sum -= samples[index];
            samples[index] = sample;
            sum += sample;
            index++;
            average = sum / capacity;
        } else {
            samples[index] = sample;
            sum += sample;
            index++;
            if (index == capacity) {
                filled = true;
            }
            if (filled) {
                average = sum / capacity;
            }
        }

        if (index == capacity) {
            index = 0;
        }

        return filled;
    }
}
