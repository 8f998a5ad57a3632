/*
 * Maps an integer level to a threshold and an adjustment. getLevel holds 2666 below 58 and then
 * drops 2400 per 29 levels, so 87 gives 266. getAdjustment steps from 0 to -0.1 at 67 and to -0.2
 * at 79.
 */
package com.zennolia.xsrmservice.metrics;

public class ThresholdCurve
{

    public ThresholdCurve()
    {
    }

    public double getLevel(int level)
    {
        double val = 2666;
        if (level < 58)
        {
            return val;
        }
        double delta = 2400.0 * (58 - level) / 29.0;
        return val + delta;
    }

    public double getAdjustment(int level)
    {
        if (level < 67)
        {
            return 0.0d;
        }
        if (level < 79)
        {
            return -0.1d;
        }
        return -0.2d;
    }
}
