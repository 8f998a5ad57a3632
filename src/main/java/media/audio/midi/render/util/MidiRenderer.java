package media.audio.midi.render.util;

import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.ChartUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Renders a MIDI file (as ChartUtils.writeMidiFile writes a played take) to a WAV file beside it, same name with
 * ".wav": each note a decaying tone at its pitch, loudness from its velocity, mono 16-bit at 22050 Hz.
 */
public class MidiRenderer {
    static final int RATE = 22050;
    /** A note's sound dies away over this many seconds after its key is released. */
    static final double RELEASE = 0.3;

    public static File render(File midiFile) throws IOException {
        b.a.a.a_2 midi;
        try (InputStream in = new FileInputStream(midiFile)) {
            midi = new b.a.a.a_2(in);
        }
        // Tempo changes by tick (microseconds a quarter note), 120 bpm until the first.
        TreeMap<Long, Integer> tempos = new TreeMap<>();
        tempos.put(0L, 500000);
        List<long[]> notes = new ArrayList<>(); // start tick, end tick, key, velocity
        Map<Integer, long[]> sounding = new java.util.HashMap<>();
        for (b.a.a.b_2 track : midi.c()) {
            for (b.a.a.c.d_2 event : track.a()) {
                if (event instanceof b.a.a.c.k.n) {
                    tempos.put(event.h(), ((b.a.a.c.k.n) event).getMpqn());
                } else if (event instanceof b.a.a.c.g && ((b.a.a.c.g) event).g() > 0) {
                    b.a.a.c.g on = (b.a.a.c.g) event;
                    long[] note = {on.h(), -1, on.f(), on.g()};
                    sounding.put(on.f(), note);
                    notes.add(note);
                } else if (event instanceof b.a.a.c.g || event instanceof b.a.a.c.f) {
                    int key = event instanceof b.a.a.c.g ? ((b.a.a.c.g) event).f() : ((b.a.a.c.f) event).f();
                    long[] note = sounding.remove(key);
                    if (note != null)
                        note[1] = event.h();
                }
            }
        }
        double end = 0;
        for (long[] note : notes) {
            if (note[1] < 0)
                note[1] = midi.a();
            end = Math.max(end, seconds(note[1], tempos, midi.b()) + RELEASE);
        }
        float[] mix = new float[(int) (end * RATE) + 1];
        for (long[] note : notes) {
            double start = seconds(note[0], tempos, midi.b());
            double stop = seconds(note[1], tempos, midi.b());
            double frequency = 440.0 * Math.pow(2, (note[2] - 69) / 12.0);
            double gain = 0.25 * note[3] / 127.0;
            int from = (int) (start * RATE);
            int to = Math.min(mix.length, (int) ((stop + RELEASE) * RATE));
            for (int i = from; i < to; i++) {
                double t = (i - from) / (double) RATE;
                double envelope = Math.exp(-3.0 * t) * (i / (double) RATE < stop ? 1.0 : Math.max(0, 1 - (i / (double) RATE - stop) / RELEASE));
                double phase = 2 * Math.PI * frequency * t;
                mix[i] += (float) (gain * envelope * (Math.sin(phase) + 0.5 * Math.sin(2 * phase) + 0.25 * Math.sin(3 * phase)) / 1.75);
            }
        }
        short[] samples = new short[mix.length];
        for (int i = 0; i < mix.length; i++)
            samples[i] = (short) (Math.max(-1f, Math.min(1f, mix[i])) * 32767);
        List<AudioChunk> audio = new ArrayList<>();
        audio.add(new AudioChunk(samples));
        String name = midiFile.getName();
        int dot = name.lastIndexOf('.');
        String wavName = (dot < 0 ? name : name.substring(0, dot)) + ".wav";
        // writeWavFile writes into the cache directory, where the takes are saved.
        ChartUtils.writeWavFile(wavName, audio, RATE);
        return new File(midiFile.getParentFile(), wavName);
    }

    /** Seconds from the start to a tick, through the tempo changes before it. */
    static double seconds(long tick, TreeMap<Long, Integer> tempos, int resolution) {
        double time = 0;
        long last = 0;
        int mpqn = tempos.get(0L);
        for (Map.Entry<Long, Integer> change : tempos.headMap(tick, true).entrySet()) {
            time += (change.getKey() - last) * (mpqn / 1e6) / resolution;
            last = change.getKey();
            mpqn = change.getValue();
        }
        return time + (tick - last) * (mpqn / 1e6) / resolution;
    }
}
