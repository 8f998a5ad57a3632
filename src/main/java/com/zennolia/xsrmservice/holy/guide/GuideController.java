package com.zennolia.xsrmservice.holy.guide;

/**
 * The guide as the practice screens hold it.
 */
public class GuideController extends Guide {
    GuideController(GuideBuilder params) {
        super(params);
    }
}
