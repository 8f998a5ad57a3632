/*
 * Averages the most recent samples, up to the array size, using integer division. Until the array
 * is full it divides by the number added so far; e.g. size 3 after adding 4 and 5 gives 9 / 2 = 4.
 */
package com.zennolia.xsrmservice.detect;

public class IntRunningAverage {
    private int[] samples = null;
    private int index = 0;
    private int count = 0;
    private int sum = 0;
    public int average;

    public IntRunningAverage(int size) {
        samples = new int[size];
    }

    public void add(int sample) {
        // 将下标的位置的去掉，然后总数也减掉
        int popedSample = samples[index];
        sum -= popedSample;
        if (count == samples.length)
            count--;
        samples[index] = sample;
        // 将总数片加上
        sum += sample;
        count++;
        index++;

        average = sum / count;

        if (index == samples.length)
            index = 0;
    }
}
