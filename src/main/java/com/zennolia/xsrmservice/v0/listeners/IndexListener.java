/*
 * Listener interface with one method that receives an int state.
 */
package com.zennolia.xsrmservice.v0.listeners;

public interface IndexListener {

    public void onIndex(int state);
}
