/*
 * Groups key presses that start close together and hands each group to a Handler. noteOn adds a
 * press to pending while it starts within 80 ms of the group's first press; a later press closes
 * the group, and unless realTime is set a NoteFlushTask closes it 80 ms after the last press. In
 * POST mode a closed group becomes a Frame from buildSnapshot and is sent as message 25, or 27
 * from flushPending; in other modes flushPendingNotes sends a TrackInfo as message 24. pending and
 * lastTime are shared with the timer thread and are locked on this object in noteOn and
 * NoteFlushTask.
 */
package com.zennolia.xsrmservice.midi;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.zennolia.xsrmservice.CalibrationSample;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.metrics.AudioRecorder.ChartPoint;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.FrameData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * 将按键事件分组并生成帧数据
 */
public class NoteRecorder {

    /**
     * 传递消息的处理器
     */
    protected Handler handler = null;

    /**
     * 发送消息标志（是否发送消息）
     */
    protected boolean notifyEnabled;
    /**
     * 计时器
     */
    protected Timer timer;
    /**
     * 刷新计时器
     */
    protected Timer flushTimer;
    /**
     * 为 true 时不使用延时刷新计时器
     */
    public boolean realTime;
    /**
     * 音高表
     */
    protected PitchTable synth;
    /**
     * 音频模式：实时 | 数据
     */
    protected XSServiceEnums.InstrumentType mode = XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST;
    private long gapMillis = 160;
    /**
     * Start time of the current group's first press; 0 means no group is open.
     */
    long lastTime = 0L;
    /**
     * Presses of the current group in arrival order; takeFrame and flushPendingNotes empty it.
     */
    protected List<NoteEvent> pending = new ArrayList<NoteEvent>();
    // 88个琴键，键值：由21-108
    protected NoteEvent[] slots = new NoteEvent[88];
    /**
     * Key indices currently held: noteOn adds and noteOff removes.
     */
    protected Set<Integer> activeKeys = new HashSet<Integer>();
    /**
     * 快速模式
     */
    public boolean quickMode = false;

    /**
     * 音符关闭时调用
     * @param noteNr MIDI音符号
     * @param milliseconds 时间戳
     */
    public void noteOff(int noteNr, long milliseconds) {
        // Clears only the slot and activeKeys; pending and the timer are untouched, so a release
        // never closes a group.
        int pos = noteNr - 21; // A0 starts at 21

        if (slots[pos] != null) {
            slots[pos] = null;
        } else {
            String s = "Not on for note: " + pos;
        }

        activeKeys.remove(pos);
    }

    /**
     * Closes the current group right away, for example at the end of input. In POST mode it sends
     * message 27 instead of 25; an empty pending sends nothing.
     */
    public void flushPending() {
        if (mode == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
            if (pending.size() > 0) {
                sendFrame(true);
            }
        } else {
            if (pending.size() > 0) {
                flushPendingNotes();
            }
        }
    }

    public void noteOn(int noteNr, int vel, long milliseconds, long id) {
        if (flushTimer != null) {
            flushTimer.cancel();
            flushTimer = null;
        }

        NoteEvent evt = new NoteEvent();

        int pos = noteNr - 21; // A0 starts at 21
        evt.key = pos;
        // vel 64 gives 5000 and vel 127 gives 9921.875; 128 would reach the 10000 fullScale that
        // buildSnapshot uses.
        evt.velocity = ((double) vel / 128.0) * 10000.0;
        evt.startTime = milliseconds;
        evt.duration = id;

        activeKeys.add(pos);

        NoteEvent prev = null;
        if (slots[pos] != null) {
            prev = slots[pos];
        }

        NoteEvent newEvt = evt;

        // A repeat press on a key still held replaces its slot entry.
        slots[pos] = newEvt;

        // 80毫秒内的按键归为同一组
        // Locked against NoteFlushTask, which closes groups from the timer thread.
        synchronized (this) {
            // With no group open, this press opens one at its own time, so delta is 0.
            if (lastTime == 0) {
                lastTime = evt.startTime;
            }

            long delta = evt.startTime - lastTime;

            // The gap is measured from the group's first press, not the previous one: starts 1000,
            // 1050 and 1079 share a group, while 1100 closes it and opens a new one although it is
            // only 21 ms after 1079.
            if (delta < 80) {
                pending.add(evt);
            } else {
                // The flush clears pending and lastTime, so the new press is added only
                // afterwards, as the first of the next group.
                if (mode == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
                    // 按帧回传数据
                    sendFrame(false);
                } else {
                    flushPendingNotes();
                }
                // 开始新的一组
                lastTime = evt.startTime;
                pending.add(evt);
            }
        }

        // Without realTime each press restarts an 80 ms timer, so a group also closes 80 ms after
        // its last press. A new Timer is built each time because a cancelled java.util.Timer
        // cannot schedule again.
        if (!realTime) {
            // 延时任务
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new NoteFlushTask(this), 80);
            } else {
                // Extend the wait...
                cancelTimer();
                timer = new Timer();
                timer.schedule(new NoteFlushTask(this), 80);
            }
        }
    }

    /**
     * synth supplies key frequencies to buildSnapshot and flushPendingNotes.
     */
    public NoteRecorder(PitchTable synth) {
        this.synth = synth;
    }

    /**
     * 由音符事件列表构建帧对象
     * @param record
     * @param synth
     * @return
     */
    public static Frame buildSnapshot(List<NoteEvent> record, PitchTable synth) {
        // Each distinct key gets one ChartPoint holding its frequency and the loudest velocity
        // seen for it; firstNotes keeps the earliest press per key. Both the frame and the chart
        // take the earliest start in the group, and maxForce is the loudest velocity overall.
        Frame f = new Frame();
        f.fromMidi = true;
        f.keyFrequencies = new SparseArray<>();
        f.firstNotes = new SparseArray<>();
        f.keys = new ArrayList<>();
        f.onsetKeys = new HashSet<>();
        f.keyWeights = new SparseArray<>();
        f.keyCounts = new SparseArray<>();

        FrameData chart = new FrameData();
            chart.points = new SparseArray<>();
            chart.keySet = new HashSet<>();
            chart.keys = new ArrayList<>();
        double maxVel = 0;

        // 最早的起始时间
        long cutOff = 0;

        for (int i = 0, len = record.size(); i < len; i++) {
            NoteEvent evt = record.get(i);

            int key = evt.key;
            // 音符
            Integer pitch = new Integer(key);

            // A negative index means this key has not appeared yet in the group.
            int pos = chart.points.indexOfKey(key);
            if (pos < 0) {
                ChartPoint point = new ChartPoint();
                // 默认使用满力度
                point.fullScale = 10000.0;
                point.frequency = synth.getFrequency(key);
                point.force = evt.velocity;
                point.weight = 1;
                chart.points.put(key, point);
                // keySet and points gain keys together, so a key new to points is also new here;
                // this block records the onset, the earliest start and the max velocity, and sets
                // state 3.
                if (!chart.keySet.contains(key)) {
                    chart.keys.add(pitch);

                    chart.keySet.add(pitch);

                    // 0 means cutOff is not set yet, so the first key's start is taken and later
                    // ones can only lower it: starts 1200, 1100 and 1150 give 1100.
                    if (cutOff == 0) {
                        cutOff = evt.startTime;
                    } else if (evt.startTime < cutOff) {
                        cutOff = evt.startTime;
                    }

                    if (evt.velocity > maxVel) {
                        maxVel = evt.velocity;
                    }

                    f.onsetKeys.add(pitch);

                    f.state = 3;
                }

                f.keys.add(pitch);
                f.keyCounts.put(key, 1);
                f.keyFrequencies.put(key, point.frequency);
                f.firstNotes.put(key, evt);
            } else {
                // 同一琴键重复出现
                ChartPoint point = chart.points.valueAt(pos);

                // A repeated key keeps the loudest velocity, not the latest.
                if (evt.velocity > point.force) {
                    // Use max velocity ....
                    point.force = evt.velocity;
                    if (evt.velocity > maxVel) {
                        maxVel = evt.velocity;
                    }
                }

                NoteEvent ref = f.firstNotes.get(key);

                if (ref != null) {
                    // 保留最早的音符
                    if (evt.startTime < ref.startTime) {
                        f.firstNotes.put(key, evt);
                    }
                }
            }

            // Every key weight is 1.0 however often the key was pressed.
            f.keyWeights.put(key, 1.0);
            f.keyHits.add(pitch);
        }

        chart.maxForce = maxVel;
        chart.startTime = cutOff;
        chart.ready = true;
        chart.enabled = true;

        f.charts.add(chart);

        f.startTime = cutOff;
        return f;
    }

    /**
     * 取消计时器
     */
    protected void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 设置音频模式
     *
     * @param mode
     */
    public void setMode(XSServiceEnums.InstrumentType mode) {
        // REAL sets quickMode, so flushPendingNotes also carries the raw presses in pedalEvents.
        // POST clears it and makes groups go out as Frames. Any other value changes only mode.
        this.mode = mode;
        if (mode == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL) {
            // 设置等待时间
            gapMillis = 160;
            quickMode = true;
        } else if (mode == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
            // 设置等待时间
            gapMillis = 1200;
            // 设置为非快速模式
            quickMode = false;
        }
    }

    /**
     * 发送帧数据
     * @param isSnapshot
     */
    protected void sendFrame(boolean isSnapshot) {
        // Message 27 is sent for a snapshot (from flushPending) and 25 otherwise; takeFrame
        // empties pending even when no message can be sent.
        Frame f = takeFrame();
        if (f != null) {
            Handler handler = this.handler;
            if (handler != null && notifyEnabled) {
                Message msg = handler.obtainMessage(isSnapshot ? 27 : 25, f);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 取走帧：包含清空操作
     * @return
     */
    protected Frame takeFrame() {
        // The timer is cancelled before building, so no NoteFlushTask closes the next group early.
        // Resetting lastTime lets the next press open a new group.
        Frame f = null;
        if (!realTime) {
            // 取消刷新计时器
            cancelTimer();
        }
        if (pending.size() == 0) {
            return null;
        }
        // 构建返回帧
        f = NoteRecorder.buildSnapshot(pending, synth);
        pending.clear();
        lastTime = 0;
        return f;
    }

    /**
     * 刷新未完成的音符
     */
    protected void flushPendingNotes() {
        if (!realTime) {
            // 取消刷新计时器
            cancelTimer();
        }
        // 构建TrackInfo对象
        TrackInfo t = new TrackInfo();
        t.mutedKeys = new HashSet<>();
        // 快速模式
        if (quickMode) {
            t.pedalEvents = new ArrayList<>();
        }

        // Holds one CalibrationSample per key. gain sums the loudest velocity of each key: presses
        // of 5000 then 7000 on one key and 3000 on another give 10000.
        SparseArray<CalibrationSample> map = new SparseArray<CalibrationSample>();
        // 待处理事件个数
        int len = pending.size();
        // 最早的起始时间
        long cutOff = 0;
        for (int i = 0; i < len; i++) {
            final NoteEvent evt = pending.get(i);
            final int key = evt.key;
            // 音符
            Integer pitch = new Integer(key);

            // 0 means cutOff is not set yet, as in buildSnapshot.
            if(cutOff == 0) {
                cutOff = evt.startTime;
            } else if (evt.startTime < cutOff) {
                cutOff = evt.startTime;
            }

            int pos =  map.indexOfKey(key);
            if(pos < 0) {
                CalibrationSample s = new CalibrationSample();
                s.key = key;
                t.mutedKeys.add(pitch);
                s.frequency = synth.getFrequency(key);
                // 力度
                s.force = evt.velocity;
                s.weight = 1;
                t.notes.add(s);
                t.gain += evt.velocity;
                map.put(key, s);

                if(t.sustainedKeys == null) {
                    t.sustainedKeys = new HashSet<>();
                }
                t.sustainedKeys.add(pitch);
            } else {
                CalibrationSample s = map.valueAt(pos);
                // 保留较大的力度
                if(evt.velocity > s.force) {
                    // 减去原力度
                    t.gain -= s.force;
                    s.force = evt.velocity;
                    // 加上新力度
                    t.gain += evt.velocity;
                }
            }

            // Every press goes into pedalEvents, repeats included.
            if(quickMode) {
                t.pedalEvents.add(evt);
            }
        }
        // 时间起点
        t.startTime = cutOff;

        // pending is cleared before notifying, so message 24 is skipped when notifyEnabled is
        // false or there is no handler, and the group is then lost.
        pending.clear();
        lastTime = 0;
        // 监听状态
        if(notifyEnabled) {
            Handler handler = this.handler;
            if(handler != null) {
                Message msg = handler.obtainMessage(24, t);
                handler.sendMessage(msg);
            }

        }
    }

}
