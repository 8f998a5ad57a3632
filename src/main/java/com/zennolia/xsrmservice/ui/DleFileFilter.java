/*
 * Accepts only entries whose names start with the given prefix, end in ".dle" and are not
 * directories; the host view passed to the constructor is not kept.
 */
package com.zennolia.xsrmservice.ui;

import java.io.File;
import java.io.FilenameFilter;

class DleFileFilter implements FilenameFilter {

final String prefix;   // 前缀
       File candidateFile;   // 文件对象

       DleFileFilter(ScorePlayView host, String prefix) {
            this.prefix = prefix;
       }

        @Override
        public boolean accept(final File dir, final String name) {
            candidateFile = new File(dir.getAbsolutePath() + "/" + name);
            return name.startsWith(prefix) && name.endsWith(".dle") && !candidateFile.isDirectory();
        }
};
