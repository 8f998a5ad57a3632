/*
 * Contract for a source of decoded audio: check hasHeader before each readFrame, which returns one
 * frame of 16-bit samples, and call close when finished.
 */
package com.zennolia.xsrmservice.audio;

import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.DecoderException;

public interface AudioSource
{
    
    float getPositionSeconds(long offset);
    
    int getChannelCount();
    
    int getSampleRate();
    
    boolean hasHeader();
    
    void close() throws BitstreamException;
    
    short[] readFrame() throws BitstreamException, DecoderException;
    
}
