/*
 * Serves an in-memory list of AudioChunk sample arrays through the AudioSource contract, one chunk
 * per readFrame, with readIndex as the cursor.
 */
package com.zennolia.xsrmservice.audio;

import com.zennolia.xsrmservice.model.AudioChunk;

import java.util.List;

public class BufferedSource implements AudioSource
{
    protected int readIndex;
    protected List<AudioChunk> frames;
    protected int channelCount;
    protected int sampleRate;
    
    public BufferedSource(int sampleRate, int channelCount, List<AudioChunk> audioChunks)
        {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        frames = audioChunks;
        }
    
    @Override
    public float getPositionSeconds(long offset)
        {
        int size = frames.size();
        long length = 0;
        for (int i = 0; i < size; i++)
            {
            length += frames.get(i).samples.length;
            }
        // Adds up every chunk, ignoring readIndex and offset, and yields milliseconds. Example:
        // 88200 samples, 2 channels, 44100 Hz gives 44100 * 1000 / 44100 = 1000.0.
        float position = length / channelCount * 1000.0F / sampleRate;
        return position;
        }
    
    @Override
    public int getChannelCount()
        {
        return channelCount;
        }
    
    @Override
    public int getSampleRate()
        {
        return sampleRate;
        }
    
    @Override
    public boolean hasHeader()
        {
        return readIndex < frames.size();
        }
    
    @Override
    public void close()
        {
        // Only rewinds the cursor, so the same chunks can be read again.
        readIndex = 0;
        }
    
    @Override
    public short[] readFrame()
        {
        // There is no bounds check, so call this only while hasHeader() is true. The chunk's own
        // array is returned.
        short[] sa = frames.get(readIndex).samples;
        readIndex++;
        return sa;
        }
    
    
}
