/*
 * Integer ids for data-binding properties, each distinct, starting from zero.
 */
package com.sysavan.stugroup;

public class  BR {
    public static final int _all = 0;

    public static final int click = 1;

    public static final int viewModel = 2;

    public static final int viewmodel = 3;
}
