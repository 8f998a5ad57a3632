/*
 * Fixed ToneCurve values for a piano profile, always enabled; only getIndex and getOffset depend
 * on their argument.
 */
package com.zennolia.xsrmservice.metrics;

public class PianoToneCurve
    implements ToneCurve
{
    public PianoToneCurve()
    {
        new PitchTable();
    }

    @Override
    public double getFrequency()
    {
        return 4186D;
    }

    /**
     * Rises from 6 at 0 to 12 at 10 (integer division), holds 12 through 45, falls from 10 at 46
     * to 5 at 53, then is 0.
     */
    @Override
    public int getIndex(int i)
    {
        if (i < 11)
            return (i * 3 + 30) / 5;
        if (i < 46)
            return 12;
        if (i < 54)
            return (-5 * (i - 46) + 70) / 7;
        else
            return 0;
    }

    @Override
    public double getDecay()
    {
        return 27.5D;
    }

    /**
     * 16 below 35, 1 above 74, otherwise 158.085 times e to the power -0.06 i, rounded: i = 50
     * gives 8.
     */
    @Override
    public int getOffset(int i)
    {
        if (i < 35)
            return 16;
        if (i > 74)
        {
            return 1;
        } else
        {
            double d = Math.pow(2.718281828459D, (double)i * -0.06D);
            return (int)(158.085D * d + 0.5D);
        }
    }

    @Override
    public int getCount()
    {
        return 10;
    }

    @Override
    public double getLimit()
    {
        return 4186D;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
