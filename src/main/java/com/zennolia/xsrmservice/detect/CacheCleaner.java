/*
 * Removes files older than a fixed age from a directory tree. cleanPath reads the clock once and
 * passes that instant down through the recursive cleanDirectory, so every file is judged against
 * the same time. Subdirectories are walked but never deleted.
 */
package com.zennolia.xsrmservice.detect;

import com.zennolia.xsrmservice.AppConfig;

import java.io.File;

public class CacheCleaner {

    /**
     * Shared by all calls. Each deletion lowers it and nothing here restores it, so once it
     * reaches 0 every later clean returns true without deleting anything.
     */
    public static int maxDeletions = 10;

    /**
     * 21 days, or 1,814,400,000 ms, which is still within int range before it is widened to long.
     */
    public static long maxAgeMillis = 21 * 24 * 3600000;

    public static String getCachePath() {
        return AppConfig.filesDir + "/" + AppConfig.appName;
    }

    // Recursively deletes files older than maxAgeMillis until maxDeletions is used up.
    private static boolean cleanDirectory(File dir, long t) {
        if (maxDeletions == 0) {
            return true;
        }

        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }

        File[] files = dir.listFiles();
        if(files==null||files.length==0){
            return true;
        }

        for (File f : files) {
            if (f.isFile()) {
                if (t - f.lastModified() > maxAgeMillis) {
                    // The first failed delete returns false through every level of the recursion,
                    // leaving the remaining files untouched.
                    if (!f.delete()) {
                        return false;
                    }

                    maxDeletions--;
                    if (maxDeletions == 0) {
                        return true;
                    }
                }
            } else if (f.isDirectory()) {
                if (!cleanDirectory(f, t)) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean cleanPath(String path) {
        long t = System.currentTimeMillis();
        return cleanDirectory(new File(path), t);
    }
}
