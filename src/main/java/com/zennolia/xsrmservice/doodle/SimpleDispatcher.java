/*
 * Passes each dispatched Glyph straight to the listener it was built with. reset clears that
 * listener, so dispatch must not be called afterwards.
 */
package com.zennolia.xsrmservice.doodle;

public class SimpleDispatcher extends Dispatcher {

    private Listener listener;

    SimpleDispatcher(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void dispatch(Glyph glyph) {
        listener.onResult(glyph);
    }

    @Override
    protected void reset() {
        listener = null;
    }
}
