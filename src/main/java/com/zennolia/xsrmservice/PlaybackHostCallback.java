/*
 * Keeps its PlaybackHost for PlaybackHost.Listener and declares no methods of its own.
 */
package com.zennolia.xsrmservice;

class PlaybackHostCallback implements PlaybackHost.Listener {
    final PlaybackHost owner;

    PlaybackHostCallback(PlaybackHost owner) {
        this.owner = owner;
    }

}
