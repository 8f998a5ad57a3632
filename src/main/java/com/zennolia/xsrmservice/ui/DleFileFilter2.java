/*
 * Accepts directory entries whose names start with the given prefix and end in .dle, rejecting any
 * that are directories.
 */
package com.zennolia.xsrmservice.ui;

import java.io.File;
import java.io.FilenameFilter;

class DleFileFilter2 implements FilenameFilter {
    File tempFile;
    final String prefix;

    DleFileFilter2(ScorePlayView2 ownerClass, String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Overwritten on each call, so it holds only the last entry checked.
        this.tempFile = new File(dir.getAbsolutePath() + "/" + name);

        return name.startsWith(this.prefix) && name.endsWith(".dle") &&
                !tempFile.isDirectory();
    }
}
