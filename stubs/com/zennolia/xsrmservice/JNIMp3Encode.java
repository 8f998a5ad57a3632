package com.zennolia.xsrmservice;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import de.sciss.jump3r.lowlevel.LameEncoder;

/*
 * Stand-in for the SDK's native MP3 encoder (a JNI library, not in the first commit and served by no
 * registry): the same static calls, handed on to jump3r, a Java port of the LAME encoder.
 */
public class JNIMp3Encode {
    private static LameEncoder encoder;

    public static void init(int channels, int inRate, int outRate, int kbps) {
        AudioFormat source = new AudioFormat(inRate, 16, channels, true, false);
        AudioFormat target = new AudioFormat(LameEncoder.MPEG2L3, outRate, AudioSystem.NOT_SPECIFIED, channels,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false,
                Collections.<String, Object>singletonMap(LameEncoder.P_BITRATE, kbps));
        encoder = new LameEncoder(source, target);
    }

    public static byte[] encode(short[] pcm, int count) {
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        for (int off = 0, step = encoder.getPCMBufferSize(); off < bytes.length; off += step) {
            mp3.write(buffer, 0, encoder.encodeBuffer(bytes, off, Math.min(step, bytes.length - off), buffer));
        }
        return mp3.toByteArray();
    }

    public static byte[] flush() {
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        int n = encoder.encodeFinish(buffer);
        byte[] mp3 = new byte[n];
        System.arraycopy(buffer, 0, mp3, 0, n);
        return mp3;
    }

    public static void destroy() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
