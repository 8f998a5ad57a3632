package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.detect.CacheCleaner;

import java.io.File;

/**
 * The decoding side of test-case replay: the replayed sound file is read from CacheCleaner's folder.
 */
class AudioDecoder {
    /** Makes the folder the replayed sound file is read from, as exportTestCase does before writing there. */
    static void prepare() {
        File dir = new File(CacheCleaner.getCachePath());
        if (!dir.exists()) dir.mkdirs();
    }
}
