/*
 * There are two ways to read. The path constructor with load reads the header and all samples and
 * keeps them. The stream constructor parses the header at once and leaves readSamples to the
 * caller. The getters report what the last header parse found. writeHeader is static and needs no
 * instance.
 */
package com.zennolia.xsrmservice.audio2;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 16-bit PCM WAV files: reads one (its header, then its samples) and writes the 44-byte header
 * before the data of a new one. Lengths count 16-bit samples over all channels.
 */
public class WavHeaderWriter {
    private String path;
    private DataInputStream in;
    private boolean valid;
    private int sampleRate;
    private int channels;
    private int dataBytes;
    private short[] samples;

    public WavHeaderWriter(String path) {
        this.path = path;
    }

    /** Reads the header at once; readSamples reads the data after it. */
    public WavHeaderWriter(InputStream stream) throws IOException {
        in = new DataInputStream(new BufferedInputStream(stream));
        // valid is false on a tag or format mismatch; when true, the stream sits at the first data
        // byte.
        valid = readHeader();
    }

    /** Reads the whole file named at construction; false when it is not 16-bit PCM WAV. */
    public boolean load() {
        // The file closes when load returns, so the samples must be read here inside the try.
        try (InputStream stream = new FileInputStream(path)) {
            in = new DataInputStream(new BufferedInputStream(stream));
            valid = readHeader();
            if (valid) {
                samples = readSamples();
            }
        } catch (IOException e) {
            e.printStackTrace();
            valid = false;
        }
        return valid;
    }

    public boolean isValid() {
        return valid;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getLength() {
        // This comes from the header's data size, so it can exceed getSampleCount for a cut-short
        // file: a header of 1000 bytes with only 600 present gives 500 here and 300 there.
        return dataBytes / 2;
    }

    public int getSampleCount() {
        return samples != null ? samples.length : 0;
    }

    public short[] getSamples() {
        return samples;
    }

    /** The data chunk's samples; a file cut short gives the samples that are there. */
    public short[] readSamples() throws IOException {
        // An odd byte count leaves the last byte unread.
        short[] out = new short[dataBytes / 2];
        int n = 0;
        try {
            for (; n < out.length; n++) {
                int lo = in.readUnsignedByte();
                // Samples are little-endian. The high byte is read signed so the sign carries:
                // bytes 0x00 then 0xFF give -256.
                int hi = in.readByte();
                out[n] = (short) ((hi << 8) | lo);
            }
        } catch (EOFException e) {
            short[] cut = new short[n];
            System.arraycopy(out, 0, cut, 0, n);
            return cut;
        }
        return out;
    }

    private boolean readHeader() throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            return false;
        }
        // The RIFF size is ignored; the walk below stops at the data chunk instead.
        readIntLE();
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) {
            return false;
        }
        boolean pcm16 = false;
        // Chunks are visited in file order. fmt must come before data, or pcm16 is still false
        // when data returns.
        while (true) {
            try {
                in.readFully(id);
            } catch (EOFException e) {
                return false;
            }
            String chunk = new String(id, "US-ASCII");
            int size = readIntLE();
            if (chunk.equals("fmt ")) {
                int format = readShortLE();
                channels = readShortLE();
                sampleRate = readIntLE();
                readIntLE();
                readShortLE();
                int bits = readShortLE();
                // A fmt chunk longer than 16 bytes has its extra bytes skipped.
                in.skipBytes(size - 16);
                pcm16 = format == 1 && bits == 16;
            } else if (chunk.equals("data")) {
                dataBytes = size;
                return pcm16;
            } else {
                // RIFF chunks are padded to even length, so an odd size skips one more byte.
                in.skipBytes(size + (size & 1));
            }
        }
    }

    private int readIntLE() throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8 | in.readUnsignedByte() << 16
                | in.readUnsignedByte() << 24;
    }

    private int readShortLE() throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    /** The RIFF/WAVE header for dataLength bytes of PCM in a file of fileLength bytes. */
    public static void writeHeader(OutputStream out, int dataLength, int fileLength, int sampleRate, int channels,
            int byteRate) throws IOException {
        // The header is fixed at 44 bytes: a 16-byte fmt chunk with format 1 (PCM), 16 bits per
        // sample and block align channels*2.
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        // The RIFF size leaves out its own tag and size field: a 1044-byte file stores 1036.
        putInt(h, 4, fileLength - 8);
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * 2);
        putShort(h, 34, 16);
        put(h, 36, "data");
        putInt(h, 40, dataLength);
        out.write(h);
    }

    private static void put(byte[] h, int at, String s) {
        // Only the first four characters are written, each cast to one byte.
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] h, int at, int v) {
        // The int is stored as two little-endian halves, low half first.
        putShort(h, at, v);
        putShort(h, at + 2, v >>> 16);
    }

    private static void putShort(byte[] h, int at, int v) {
        // Low byte first; bits above 16 are dropped by the casts.
        h[at] = (byte) v;
        h[at + 1] = (byte) (v >>> 8);
    }
}
