/*
 * Fixed-size window of int samples with two uses. add keeps a running sum and, once the window has
 * filled, sets value to its integer mean. addWithDelta sets value to the newest sample minus the
 * one stored capacity - 1 additions earlier. Both methods share index and filled, but addWithDelta
 * leaves sum alone.
 */
package com.zennolia.xsrmservice.detect;

public class IntSlidingWindow {
    private int[] samples = null;
    private int index = 0;
    private int capacity = 0;
    private int sum = 0;
    private boolean filled = false;
    public int value;

    public IntSlidingWindow(int size) {
        capacity = size;
        samples = new int[capacity];
    }

    public boolean add(int sample) {
        if (filled) {
            sum -= samples[index];
            samples[index] = sample;
            sum += sample;
            index++;
            value = sum / capacity;
        } else {
            samples[index] = sample;
            sum += sample;
            index++;
            if (index == capacity) {
                filled = true;
            }
            if (filled) {
                value = sum / capacity;
            }
        }

        if (index == capacity) {
            index = 0;
        }

        return filled;
    }

    public boolean addWithDelta(int sample) {
        if (filled) {
            samples[index] = sample;
            index++;

            if (index == capacity) {
                index = 0;
            }

            // The index has already moved on, so this slot holds the oldest stored sample.
            int delta = samples[index];
            value = sample - delta;
        } else {
            samples[index] = sample;
            index++;
            if (index == capacity) {
                index = 0;
                filled = true;
            }

            // Right after wrapping, index points at the oldest sample. Example: capacity 3 fed 2,
            // 5, 9 wraps here and sets value to 9 - 2 = 7.
            if (filled) {
                int delta = samples[index];
                value = sample - delta;
            }
        }

        return filled;
    }
}
