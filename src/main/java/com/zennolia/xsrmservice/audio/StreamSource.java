package com.zennolia.xsrmservice.audio;

import synth.engine.b_2;
import synth.engine.c_2;
import synth.engine.e;
import synth.engine.f;
import synth.engine.i;
import synth.engine.p;

import java.io.InputStream;

public class StreamSource implements AudioSource
{
    protected b_2 decoder;
    protected i header;
    protected e frameReader;
    
    
    /**
     * Reads the first header at once, so a stream whose first header has s equal to zero fails
     * here with code 261.
     */
    public StreamSource(InputStream stream) throws c_2
        {
        
        decoder = new b_2(stream);
        frameReader = new e();
        header = decoder.d();
        if (header.s == 0)
            throw new c_2(261, null);
        
        }
    
    @Override
    public float getPositionSeconds(long offset)
        {
        return header.a((int) offset);
        }
    
    @Override
    public int getChannelCount()
        {
        // f() values 0, 1 and 2 report stereo; 3 and any other value report mono.
        int fh = header.f();
        if (fh == 0 || fh == 1 || fh == 2)
            return 2;
        else if (fh == 3)
            return 1;
        return 1;
        }
    
    @Override
    public int getSampleRate()
        {
        return header.c();
        }
    
    @Override
    public boolean hasHeader()
        {
        return header != null;
        }
    
    @Override
    public void close() throws c_2
        {
        
        decoder.a();
        
        }
    
    /**
     * Returns null when the reader yields anything other than p. The decoder is then advanced and
     * the next header read, so hasHeader() reflects what follows this frame.
     */
    @Override
    public short[] readFrame() throws c_2, f
        {
        short[] sa = null;
        Object output = frameReader.a(header, decoder);
        if (output instanceof p)
            {
            p buf = (p) output;
            short[] saf = buf.b();
            int length = buf.c();
            // Copies only the first c() entries, so the returned length equals the sample count.
            sa = new short[length];
            System.arraycopy(saf, 0, sa, 0, length);
            }
        
        decoder.b();
        header = decoder.d();
        return sa;
        
        }
    
    }
