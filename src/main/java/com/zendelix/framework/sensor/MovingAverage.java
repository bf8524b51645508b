/*
 * Keeps a running average over a fixed window using a circular buffer and a running sum, so each
 * sample costs constant work.
 */
package com.zendelix.framework.sensor;

/**
 * Average of the last {@code size} samples.
 */
public class MovingAverage {

    /**
     * next is the slot written next; once the window is full, it holds the oldest sample. size
     * must be at least 1.
     */
    private final float[] samples;
    private int count;
    private int next;
    private float sum;

    public MovingAverage(int size) {
        samples = new float[size];
    }

    /**
     * Adds a sample, dropping the oldest once the window is full.
     *
     * @return the average of the samples in the window
     */
    public float addSample(float sample) {
        // Once the window is full, the oldest value leaves the sum before it is overwritten. With
        // size 3 and samples 1, 2 and 3, adding 4 gives a sum of 6 - 1 + 4 = 9 and an average of
        // 3.
        if (count == samples.length) {
            sum -= samples[next];
        } else {
            count++;
        }
        samples[next] = sample;
        sum += sample;
        next = (next + 1) % samples.length;
        // Before the window fills, dividing by count averages only the samples seen so far: a
        // first sample of 5 returns 5.
        return sum / count;
    }

    /**
     * Whether the window holds {@code size} samples.
     */
    public boolean isFilled() {
        return count == samples.length;
    }
}
