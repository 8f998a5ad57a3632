/*
 * Callback that receives each Glyph a SimpleDispatcher forwards from dispatch.
 */
package com.zennolia.xsrmservice.doodle;

public interface Listener {
    void onResult(Glyph glyph);
}
