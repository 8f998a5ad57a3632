package com.zennolia.xsrmservice.audio;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import java.io.InputStream;

public class StreamSource implements AudioSource
{
    protected Bitstream decoder;
    protected Header header;
    protected Decoder frameReader;
    
    
    /**
     * Reads the first header at once, so a stream whose first header has framesize equal to zero fails
     * here with code 261.
     */
    public StreamSource(InputStream stream) throws BitstreamException
        {
        
        decoder = new Bitstream(stream);
        frameReader = new Decoder();
        header = decoder.readFrame();
        if (header == null || header.framesize == 0)
            throw new BitstreamException(261, null);
        
        }
    
    @Override
    public float getPositionSeconds(long offset)
        {
        return header.total_ms((int) offset);
        }
    
    @Override
    public int getChannelCount()
        {
        // mode() values 0, 1 and 2 report stereo; 3 and any other value report mono.
        int fh = header.mode();
        if (fh == 0 || fh == 1 || fh == 2)
            return 2;
        else if (fh == 3)
            return 1;
        return 1;
        }
    
    @Override
    public int getSampleRate()
        {
        return header.frequency();
        }
    
    @Override
    public boolean hasHeader()
        {
        return header != null;
        }
    
    @Override
    public void close() throws BitstreamException
        {
        
        decoder.close();
        
        }
    
    /**
     * Returns null when the reader yields anything other than a SampleBuffer. The decoder is then advanced and
     * the next header read, so hasHeader() reflects what follows this frame.
     */
    @Override
    public short[] readFrame() throws BitstreamException, DecoderException
        {
        short[] sa = null;
        Object output = frameReader.decodeFrame(header, decoder);
        if (output instanceof SampleBuffer)
            {
            SampleBuffer buf = (SampleBuffer) output;
            short[] saf = buf.getBuffer();
            int length = buf.getBufferLength();
            // Copies only the first getBufferLength() entries, so the returned length equals the sample count.
            sa = new short[length];
            System.arraycopy(saf, 0, sa, 0, length);
            }
        
        decoder.closeFrame();
        header = decoder.readFrame();
        return sa;
        
        }
    
    }
