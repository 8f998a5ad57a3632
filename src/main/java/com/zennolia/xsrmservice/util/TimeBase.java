package com.zennolia.xsrmservice.util;

import java.util.Date;

/**
 * When the SDK's timing classes were first used.
 */
public class TimeBase {
    public static Date baseDate = new Date();
}
