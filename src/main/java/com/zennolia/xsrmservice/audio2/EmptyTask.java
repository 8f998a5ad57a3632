/*
 * A Runnable whose run does nothing, usable as a no-op task.
 */
package com.zennolia.xsrmservice.audio2;

class EmptyTask implements Runnable{

    @Override
    public void run() {

    }
}
