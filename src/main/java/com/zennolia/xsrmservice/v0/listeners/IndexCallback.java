/*
 * Callback interface with one method that receives an int state.
 */
package com.zennolia.xsrmservice.v0.listeners;

public interface IndexCallback {

    public void onIndex(int state);
}
