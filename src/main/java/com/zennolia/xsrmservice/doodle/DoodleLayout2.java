package com.zennolia.xsrmservice.doodle;

import android.app.Activity;

import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;

import java.util.Collections;

/**
 * The free-standing doodle surface the facade hands out (XSRMService.createDoodleView): one page
 * named after the session, a viewport over the whole view, and the shared dispatcher, so strokes
 * can be drawn, undone and cleared without a score view around it. Nothing is reported to the
 * delegate.
 */
public class DoodleLayout2 extends DoodleLayout implements DoodleLayout.DoodleListener {
    public DoodleLayout2(Activity activity, String sessionName, XSRMPracticeResultDelegate delegate) {
        super(activity);
        setPageNames(Collections.singletonList(sessionName));
        setViewport(new Style(0f, 0f, 1f, 1f));
        setActionCallback(Dispatcher.getOrCreate(new Listener() {
            @Override
            public void onResult(Glyph glyph) {
            }
        }));
        setDoodleControllerListener(this);
    }

    @Override
    public void onAction(Glyph action) {
    }
}
