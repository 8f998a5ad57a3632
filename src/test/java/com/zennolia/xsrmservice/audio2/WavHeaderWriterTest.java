/*
 * Builds a mono 16-bit WAV in memory with WavHeaderWriter.writeHeader, can splice a foreign chunk
 * between the fmt and data chunks, and reads the result back through a WavHeaderWriter made on a
 * stream. One test checks that the rate, sample count and samples survive an extra LIST chunk. The
 * other changes the bits-per-sample byte and expects isValid to be false.
 */
package com.zennolia.xsrmservice.audio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The click sounds and recordings are WAV files written by writeHeader and read back here. */
public class WavHeaderWriterTest {
    /**
     * Each sample is written little-endian, low byte first, so the five samples below become ten
     * body bytes; rate * 2 as the last header argument fits one channel of two-byte samples.
     */
    private static byte[] wav(short[] samples, int rate, byte[] extraChunk) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (short s : samples) {
            body.write(s & 0xff);
            body.write((s >> 8) & 0xff);
        }
        WavHeaderWriter.writeHeader(out, body.size(), 44 + body.size(), rate, 1, rate * 2);
        byte[] h = out.toByteArray();
        out.reset();
        // an extra chunk between "fmt " and "data", as other writers put LIST there
        out.write(h, 0, 36);
        out.write(extraChunk);
        out.write(h, 36, 8);
        body.writeTo(out);
        return out.toByteArray();
    }

    @Test
    public void writtenFileReadsBackPastOtherChunks() throws Exception {
        short[] samples = {0, 1000, -1000, 32767, -32768};
        // A RIFF chunk is its id, a little-endian size (3 here), then the bytes padded to an even
        // length, which is why a zero follows "abc".
        byte[] list = {'L', 'I', 'S', 'T', 3, 0, 0, 0, 'a', 'b', 'c', 0};
        WavHeaderWriter reader = new WavHeaderWriter(new ByteArrayInputStream(wav(samples, 16000, list)));
        assertTrue(reader.isValid());
        assertEquals(16000, reader.getSampleRate());
        // The length is counted in samples: 10 data bytes / 2 bytes each = 5.
        assertEquals(5, reader.getLength());
        assertArrayEquals(samples, reader.readSamples());
    }

    @Test
    public void otherThanSixteenBitPcmIsNotValid() throws Exception {
        byte[] file = wav(new short[]{1, 2}, 48000, new byte[0]);
        // In the 44-byte header, offset 34 is the bits-per-sample field (12 bytes of RIFF header,
        // 8 of fmt chunk header, 14 into the fmt body).
        file[34] = 8; // bits per sample
        assertFalse(new WavHeaderWriter(new ByteArrayInputStream(file)).isValid());
    }
}
