package com.zennolia.xsrmservice.ui;

import android.media.SoundPool;

/**
 * Registered by buildTracks; it takes no action when a sample finishes loading.
 */
class SoundLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    final HomeworkPracticeView host;

    SoundLoadCompleteListener(HomeworkPracticeView host) {
        this.host = host;
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        // Loaded samples are played on demand; nothing to do here.
    }
}
