package com.zennolia.xsrmservice.audio;

import synth.engine.c_2;
import synth.engine.f;

/**
 * A source of 16-bit sample frames; hasHeader() tells whether readFrame() may be called again.
 */
public interface AudioSource
{
    
    float getPositionSeconds(long offset);
    
    int getChannelCount();
    
    int getSampleRate();
    
    boolean hasHeader();
    
    void close() throws c_2;
    
    short[] readFrame() throws c_2, f;
    
}
