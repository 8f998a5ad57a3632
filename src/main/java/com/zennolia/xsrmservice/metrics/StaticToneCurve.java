/*
 * ToneCurve made only of constants: getIndex and getOffset ignore their argument and return 0 and
 * 8, getCount is 1, and isEnabled reports false.
 */
package com.zennolia.xsrmservice.metrics;

public class StaticToneCurve
    implements ToneCurve
{

    @Override
    public double getFrequency()
    {
        return 1271.3557132311544D;
    }

    @Override
    public int getIndex(int i)
    {
        return 0;
    }

    @Override
    public double getDecay()
    {
        return 60.40795601162838D;
    }

    @Override
    public int getOffset(int i)
    {
        return 8;
    }

    @Override
    public int getCount()
    {
        return 1;
    }

    @Override
    public double getLimit()
    {
        return 2000D;
    }

    @Override
    public boolean isEnabled()
    {
        return false;
    }

    public StaticToneCurve()
    {
    }
}
