/*
 * Plays a clip's note list through a synthesizer loaded from an asset and reports progress to a
 * Handler. load checks the clip and starts a worker thread that runs prepareMidi, which builds a
 * two-track sequence and a new sequencer and then posts message 10 with the result. isPlaying or
 * isActive then calls startPlayback, which attaches a listener that forwards note events to the
 * synth's writer and copies the sequencer's position into tickPosition and positionMillis. These
 * volatile fields are shared by the caller, the worker and the listener. trySeek, stop and
 * setChannel keep positionMillis at twice tickPosition.
 */
package com.zennolia.xsrmservice.midi;

import a.a.a.a.a.a.h0;
import a.a.a.a.a.a.k1;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.audio.PlaybackControl;
import com.zennolia.xsrmservice.model.NoteEvent2;
import com.zennolia.xsrmservice.ui.PracticeView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls go in this order: construct (this loads the synth), setHandler, load, then wait for
 * message 10 before calling isPlaying (start from zero) or isActive (resume), because
 * startPlayback refuses to run until the worker has set sequence.
 */
public class MidiPlayer implements PlaybackControl{

    /**
     * 音频源
     */
    AudioClip song;
    /**
     * 播放线程
     */
    Thread worker;
    /**
     * MIDI对象
     */
    b.a.a.a_2 sequence;
    /**
     * 序列器对象
     */
    b.a.a.d.c_2 sequencer;
    /**
     * 暂停 标识
     */
    volatile boolean pausePending;
    /**
     * 消息处理器
     */
    WeakReference<Handler> handlerRef;
    /**
     * 音频上下文
     */
    WeakReference<Context> contextRef;
    /**
     * 播放位置（tick）
     */
    volatile double tickPosition;
    /**
     * 音频位置 - 毫秒
     */
    volatile long positionMillis;
    /**
     * 播放标识
     */
    volatile boolean playing;
    /**
     * Only setRepeatMode changes it after construction; its value comes back as the first argument
     * of the NoteEvent2 in message 3 when playback finishes.
     */
    int tempo;
    /**
     * 音序合成器
     */
    k1 synth;
    /**
     * Gain applied to each note-on velocity in the listener, capped at 127; prepareMidi derives it
     * from the clip's average velocity and resets it to 1.0 on failure.
     */
    protected double velocityScale;

    /**
     * The synth is loaded here on the caller's thread; if that fails synth stays null and
     * startPlayback returns false. The Context is held weakly, so asset checks in load reject the
     * clip once it has been collected.
     */
    public MidiPlayer(Context context){
        worker = null;
        tickPosition = 0.0;
        positionMillis = 0;
        playing = false;
        tempo = 100;
        velocityScale = 1.0;
        contextRef = new WeakReference<Context>(context);
        // 加载音序合成器 SF2
        loadSoundFont(context);
    }

    /**
     * 加载音频设置
     * @param song
     * @return
     */
    public boolean load(AudioClip song) {
        // 播放中 - 停止
        if (worker != null) {
            // A previous worker is interrupted and joined before song is replaced, because
            // prepareMidi reads song from that thread.
            try {
                worker.interrupt();
                worker.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 设置音频源
        this.song = song;
        // A null clip counts as success, but no worker starts, so sequence keeps whatever the last
        // successful parse built.
        if (song == null){
            return true;
        }

        // 参数验证
        if(song.path != null && !song.path.isEmpty()){
            // A non-empty path must be the marker "@midi" or end in a dot plus the suffix returned
            // by b.a.a.d.d_2.a("mid"), compared in lower case.
            boolean midi = song.path.equals("@midi");
            if(!midi && !song.path.toLowerCase().endsWith("." + b.a.a.d.d_2.a("mid"))){
                return false;
            }
        }

        // An empty path skips the suffix test above and is not null, so it falls through to the
        // asset or file check below.
        if (song.path == null) {
            return false;
        }
        if (!song.path.equals("@midi")) {
            // An asset clip must equal a top-level asset name after its path is trimmed;
            // assets.list("") lists only the root of the assets folder, so a path with a subfolder
            // never matches.
            if (song.inAssets) {
                // 检查资源目录中是否存在该文件
                Context context = contextRef == null ? null : contextRef.get();
                // With no live Context the search is skipped and the clip is rejected.
                boolean findAsset = false;
                if (context != null) {
                    AssetManager assets = context.getAssets();
                    try {
                        String[] names = assets.list("");
                        for (int i = 0; i < names.length; i++) {
                            if (names[i].equals(song.path.trim())) {
                                findAsset = true;
                                break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!findAsset) {
                    if (AppConfig.logEnabled) {
                        String traceInfo = "Assets doesn't contain " + song.path;
                    }
                    return false;
                }
            } else {
                // For a clip outside the assets, only existence on the file system is tested.
                File checkFile = new File(song.path);
                if(!checkFile.exists()){
                    if (AppConfig.logEnabled) {
                        String traceInfo = "File " + song.path + " does not exist";
                    }

                    return false;
                }
            }
        }
        // Parsing runs off the caller's thread, and its outcome arrives later as message 10; a
        // true from load means only that the checks passed.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                prepareMidi();
            }
        });
        worker.start();
        return true;
    }

    /**
     * Full teardown: joins the worker, calls sequencer.e() only while sequencer.a() is true, then
     * calls synth.a().
     */
    public void release3(){
        // 需要停止后台任务
        if(worker != null){
            try{
                worker.interrupt();
                worker.join();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        // 与音序合成器断开
        if(sequencer != null && sequencer.a()){
            sequencer.e();
        }
        // 关闭并释放工作对象
        if(synth != null){
            synth.a();
        }
    }

    @Override
    public void setMode(int mode) {

    }

    /**
     * 加载音序合成器 SF2
     * @param context
     */
    protected void loadSoundFont(Context context) {
        // Reads the asset xsgp.sf2 into h0, builds k1 with it and calls a(0) and a(1) on the first
        // two entries of synth.b(). If any step throws, synth becomes null; the stream is closed
        // in finally either way.
        InputStream stream = null;
        try {
            stream = context.getAssets().open("xsgp.sf2");
            h0 soundFont = new h0(stream);
            synth = new k1();
            synth.k();
            synth.a(soundFont);
            d.a.b.a.a.c_2[] channels = synth.b();
            channels[0].a(0);
            channels[1].a(1);
        } catch (Exception e) {
            e.printStackTrace();
            // Setting synth to null makes startPlayback refuse to play rather than use a synth
            // whose setup stopped partway.
            synth = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected boolean prepareMidi() {
        if (song.path.equals("@midi")) {
            boolean successful;
            try {
                b.a.a.b_2 track = new b.a.a.b_2();
                b.a.a.b_2 inputTrack = new b.a.a.b_2();
                // Add the time signature event to the new track.
                b.a.a.c.k.q timeSigEvt = new b.a.a.c.k.q();
                timeSigEvt.a(4, 4, 24, 8);
                // Add the tempo event to the new track.
                b.a.a.c.k.n tempoEvt = new b.a.a.c.k.n(0L, 0L, 500000);
                tempoEvt.a(song.speed * 62.5F);
                track.a(timeSigEvt);
                track.a(tempoEvt);

                // A null events list throws here and is reported as failure. An empty list still
                // builds a sequence holding the meta track and an empty note track.
                List<MidiEvent> events = song.events;
                int eventCount = events.size();

                if (eventCount > 0) {
                    long offset = events.get(0).timestamp;
                    double velocitySum = 0.0;
                    int velocityCount = 0;

                    for (int i = 0; i < eventCount; i++) {
                        MidiEvent evt = events.get(i);
                        // Ticks count from the first event's timestamp and are halved, so
                        // timestamps 1000, 1240 and 1960 become ticks 0, 120 and 480.
                        long tick = (long) ((double) (evt.timestamp - offset) / 2.0);
                        // Only 144 and 128, the MIDI note-on and note-off status values for
                        // channel 0, are copied into the note track; other types are dropped.
                        if (evt.type == 144) {
                            NoteOnEvent onEvent = (NoteOnEvent) evt;
                            int velocity = onEvent.velocity;

                            // With a factor of 1.5, velocity 80 becomes 120, and 100 becomes 150,
                            // which is capped at 127.
                            if (song.velocityFactor != 1.0) {
                                velocity = (int) ((double) velocity * song.velocityFactor);
                                if (velocity > 127) {
                                    velocity = 127;
                                }
                            }
                            // The sum uses the scaled, capped velocity, so the average below
                            // reflects what was written to the track.
                            velocitySum += (double) velocity;
                            velocityCount++;
                            b.a.a.c.g noteOn = new b.a.a.c.g(
                                    tick, 0, onEvent.note, velocity);
                            // The clip's note id travels in field k; the playback listener returns
                            // it in the NoteEvent2 of message 19.
                            noteOn.k = onEvent.id;
                            inputTrack.a(noteOn);
                        } else if (evt.type == 128) {
                            NoteOffEvent offEvent = (NoteOffEvent) evt;
                            // Note-off velocities are copied unscaled.
                            b.a.a.c.f noteOff = new b.a.a.c.f(
                                    tick, 0, offEvent.note, offEvent.velocity);
                            inputTrack.a(noteOff);
                        }
                    }

                    // Quiet clips are boosted toward an average of 95.25. An average of 63.5 gives
                    // a scale of 1.5; an average of 100 leaves it at 1.0. The listener applies the
                    // boost at playback time.
                    velocityScale = 1.0;

                    if (velocityCount > 0) {
                        double average = velocitySum / (double) velocityCount;
                        if (average < 95.25) {
                            velocityScale = 95.25 / average;
                        }
                    }
                }

                // The meta track with time signature and tempo goes first and the notes second.
                // The 480 passed to the sequence is the same value used in the length formula and
                // returned by getFrameCount.
                ArrayList<b.a.a.b_2> tracks = new ArrayList<b.a.a.b_2>();
                tracks.add(track);
                tracks.add(inputTrack);
                sequence = new b.a.a.a_2(480, tracks);
                if (song.updateLength) {
                    // Length in ms is sequence.a() * 60000 / 480 / 62.5, so 9600 gives 19200 ms.
                    PracticeView.pieceLengthMs = (long) (sequence.a() * 60000.0 / 480.0 / 62.5);
                }
                if (sequencer != null) {
                    sequencer.g();
                }

                // sequence and sequencer are set together on success, so sequencer is non-null
                // whenever sequence is.
                sequencer = new b.a.a.d.c_2(sequence);
                successful = true;
            } catch (Exception e) {
                // On failure sequence becomes null, so startPlayback returns false until a later
                // parse succeeds.
                e.printStackTrace();
                sequence = null;
                if (sequencer != null) {
                    sequencer.g();
                }
                velocityScale = 1.0;
                successful = false;
            }
            // Ready to send messages to Handler
            if (!worker.isInterrupted()) {
                // Reached only if the worker was not interrupted, so a parse that load or release3
                // cut short does not report. The field still names this thread because load joins
                // before reassigning it.
                Handler handler = getHandler();
                if (handler != null) {
                    Message msg = handler.obtainMessage(10, new Boolean(
                            successful));
                    handler.sendMessage(msg);
                }
            }

            return successful;
        }
        // A checked .mid file or asset is not parsed here. sequence is cleared and nothing is
        // posted.
        sequence = null;
        boolean inAssets = song.inAssets;
        return false;
    }

    /**
     * 获取消息处理器
     *
     * @return
     */
    protected Handler getHandler() {
        // Returns null both when setHandler was never called and when the Handler has been
        // collected; each caller checks for null before sending.
        if (handlerRef == null) {
            return null;
        }
        Handler handler = handlerRef.get();

        return handler;
    }

    /**
     * Returns tickPosition doubled, the same millisecond scale that trySeek, stop and setChannel
     * keep in positionMillis; tick 250 gives 500.
     */
    @Override
    public double getSpeed() {
        return tickPosition * 2;
    }

    /**
     * The Handler is held weakly, so the caller must keep its own reference or messages stop
     * without error.
     */
    public void setHandler(Handler handler) {
        handlerRef = new WeakReference<Handler>(handler);
    }

    /**
     * repeat is ignored; param is stored as tempo and reported back in message 3 at the end of
     * playback.
     */
    @Override
    public void setRepeatMode(boolean repeat, int param) {
        tempo = param;
    }

    /**
     * 设置到指定的位置
     * @param milli
     * @param paused
     * @return
     */
    @Override
    public boolean trySeek(double milli, boolean paused) {
        // Must seek inside track
        int thisTickPosition = (int) (milli * 1000.0 / 2.0);

        // milli is scaled by 1000 and halved, so 0.3 gives 150, stored as tick 149 (clamped at 0).
        // When not paused, only values below 480 are accepted: 1.0 gives 500, nothing changes and
        // false is returned.
        if (paused) {
            tickPosition = thisTickPosition - 1;
            if (tickPosition < 0) {
                tickPosition = 0;
            }
        } else if (thisTickPosition < 480) {
            tickPosition = thisTickPosition - 1;
            if (tickPosition < 0) {
                tickPosition = 0;
            }
        } else {
            return false;
        }
        // The fraction is truncated, so tick 149 gives 298.
        positionMillis = (long) (tickPosition * 2.0);
        return true;
    }

    @Override
    public void setPaused(boolean paused) {

    }

    /**
     * Absolute mode sets both fields; relative mode adds milliseconds, with tick moving by half.
     * Adding 300 to tick 100 / 200 ms gives tick 250 / 500 ms.
     */
    @Override
    public void setChannel(boolean absolute, int milliseconds) {
        if (absolute) {
            positionMillis = milliseconds;
            tickPosition = (double) milliseconds / 2.0;
        } else {
            positionMillis += milliseconds;
            tickPosition += (double) milliseconds / 2.0;
        }
    }

    /**
     * 播放
     * @param resume true - 继续播放；false - 开始播放
     * @return
     */
    protected boolean startPlayback(boolean resume) {
        // playing is cleared first so that every early return leaves isReady reporting false.
        playing = false;
        if (song == null) {
            return false;
        }
        if (synth == null) {
            return false;
        }

        final d.a.b.a.a.g writer;
        try {
            // The writer is obtained before the sequencer is touched, so a failure here leaves the
            // sequencer state unchanged.
            writer = synth.h();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Must have midi
        if (sequence == null) {
            return false;
        }
        // g() runs on every start. A fresh start then calls c(), while a resume calls
        // a(tickPosition, positionMillis), so resuming depends on the values kept by pause, seek
        // or setChannel.
        sequencer.g();
        if (!resume) {
            sequencer.c();
        } else {
            sequencer.a(tickPosition, positionMillis);
        }
        // The callbacks registered here write the volatile position fields that getPosition and
        // getProgress read.
        sequencer.a(new b.a.a.d.b_2() {

            @Override
            public void b(boolean finished) {
                if (pausePending) {
                    tickPosition = 0;
                    pausePending = false;
                }
                // 获取handle
                Handler handler = null;

                // When finished, the position returns to 0 and messages 3 and 12 are sent in that
                // order. Otherwise the sequencer's values are copied and message 32 is sent. In
                // both cases the positions are updated before the Handler check.
                if (finished) {
                    tickPosition = 0;
                    handler = getHandler();
                    if (handler == null) {
                        return;
                    }
                    Message msg = handler.obtainMessage(3, new NoteEvent2(
                            tempo, sequence.a()));
                    handler.sendMessage(msg);

                    msg = handler.obtainMessage(12, null);
                    handler.sendMessage(msg);
                } else {
                    tickPosition = sequencer.f();
                    positionMillis = sequencer.b();
                    // fire off a message
                    handler = getHandler();
                    if (handler == null) {
                        return;
                    }
                    Message msg = handler.obtainMessage(32, null);
                    handler.sendMessage(msg);
                }

            }

            /**
             * 向合成器发送事件
             * @param evt
             * @param milliseconds
             */
            @Override
            public void a(b.a.a.c.d_2 evt, long milliseconds) {
                // Matching uses exact getClass equality, so only the two classes prepareMidi built
                // for types 144 and 128 are forwarded to the writer on channel 0, at the time the
                // sequencer passes.
                int note = 0;
                int velocity = 0;
                if (evt.getClass() == b.a.a.c.g.class) {
                    b.a.a.c.g noteOnEvent = (b.a.a.c.g) evt;// 转为开音事件
                    try {
                        d.a.b.a.a.h midiEvent = new d.a.b.a.a.h();
                        note = noteOnEvent.f();
                        velocity = noteOnEvent.g();
                        // Velocity 90 with a scale of 1.5 becomes 135, then is capped to 127.
                        velocity = (int) ((double) velocity * velocityScale);
                        if (velocity > 127) {
                            velocity = 127;
                        }
                        midiEvent.a(144, 0, note, velocity);
                        writer.a(midiEvent, milliseconds);
                        // 记录音符
                        Handler handler = getHandler();
                        if (handler != null) {
                            // milliseconds is turned into seconds, and the NoteEvent2 carries the
                            // clip id from field k; marker is set before message 19 is sent.
                            NoteEvent2 nev2 = new NoteEvent2(true, milliseconds / 1000.0, noteOnEvent.k);
                            nev2.marker = true;
                            Message msg = handler.obtainMessage(19, nev2);
                            handler.sendMessage(msg);
                        }
                    } catch (d.a.b.a.a.b_2 e) {
                        // A failed write drops this note, and its message 19 is skipped as well
                        // because the message is sent after the write.
                        e.printStackTrace();
                    }
                } else if (evt.getClass() == b.a.a.c.f.class) {
                    b.a.a.c.f noteOffEvent = (b.a.a.c.f) evt;
                    try {
                        d.a.b.a.a.h midiEvent = new d.a.b.a.a.h();
                        // Note-offs use the unscaled velocity and send no Handler message.
                        midiEvent.a(128, 0,
                                noteOffEvent.f(), noteOffEvent.g());
                        writer.a(midiEvent, milliseconds);
                    } catch (d.a.b.a.a.b_2 e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void a(boolean loop) {

            }

        }, b.a.a.c.d_2.class);

        // playing takes the value of sequencer.a() right after d(); this is what isPlaying,
        // isActive and isReady report.
        sequencer.d();
        playing = sequencer.a();
        return playing;

    }

    /**
     * When playing, sets pausePending and calls sequencer.e() while keeping the positions for a
     * later isActive. When not playing, resets both positions to 0. Either way playing ends false.
     */
    @Override
    public void start3() {
        // Pause playback
        if (playing) {
            pausePending = true;
            if (sequencer != null) {
                sequencer.e();
            }
        } else {
            // Rewind - make sure pausepending is false
            tickPosition = 0;
            pausePending = false;
            positionMillis = 0;
        }
        playing = false;
    }

    /**
     * Calls startPlayback(false), so each call restarts from the beginning; the result is the new
     * value of playing.
     */
    @Override
    public boolean isPlaying() {
        // Try to start playback
        return startPlayback(false);
    }

    /**
     * Reports the flag that startPlayback sets and that start3 and rewind clear.
     */
    @Override
    public boolean isReady() {
        return playing;
    }

    /**
     * Truncates the tick position.
     */
    @Override
    public int getPosition() {
        return (int) tickPosition;
    }

    /**
     * Steps forward one tick and resyncs positionMillis without touching the sequencer: tick 149
     * becomes 150 and 300 ms.
     */
    @Override
    public void stop() {
        tickPosition = tickPosition + 1;
        positionMillis = (long) (tickPosition * 2.0);
    }

    /**
     * Resumes from the stored tickPosition and positionMillis.
     */
    @Override
    public boolean isActive() {
        // Try to resume playback
        return startPlayback(true);
    }

    /**
     * Calls sequencer.e() only while sequencer.a() is true; unlike rewind it leaves playing
     * unchanged, and unlike release3 it keeps the worker and synth.
     */
    @Override
    public void release() {
        // Stop play
        if (sequencer != null && sequencer.a()) {
            sequencer.e();
        }
    }

    /**
     * Returns 0 until a parse succeeds; the same sequence.a() value feeds message 3 and the length
     * formula.
     */
    @Override
    public long getDuration() {
        if (sequence != null) {
            return sequence.a();
        }
        return 0;
    }

    /**
     * 获取播放进度
     * @return
     */
    @Override
    public double getProgress() {
        // Tick 150 gives 298; at tick 0 the result is -2.
        return (tickPosition - 1) * 2.0;
    }

    /**
     * Clears playing without resetting the positions, so a following isActive resumes from them.
     */
    @Override
    public void rewind() {
        playing = false;
        if (sequencer != null) {
            sequencer.e();
        }
    }

    /**
     * The same 480 that prepareMidi passes to the sequence constructor.
     */
    @Override
    public int getFrameCount() {
        return 480;
    }
}
