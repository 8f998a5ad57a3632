/*
 * Replays a MIDI file on its own thread, giving its note events timestamps from a list supplied
 * from outside rather than the file's timing. run loads the file, uses the second track when there
 * is more than one, and posts message 1 with the first timestamp. For each b.a.a.c.g or b.a.a.c.f
 * event it posts message 29 with a NoteOnEvent or NoteOffEvent and feeds a realTime NoteRecorder,
 * which reports groups through the same Handler. It ends with flushPending and message 2.
 */
package com.zennolia.xsrmservice.midi;

import android.os.Handler;
import android.os.Message;

import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

public class PlaybackThread extends Thread {

    /**
     * 文件
     */
    private File file;
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 消息处理器
     */
    private Handler handler = null;
    /**
     * 音频记录器
     */
    protected NoteRecorder recorder;
    /**
     * 时间戳
     */
    private List<Long> timestamps = null;
    /**
     * 时间戳索引
     */
    private int index = 0;

    /**
     * 构造函数
     * @param resDir 文件目录对象
     * @param musicFile 文件名
     */
    public PlaybackThread(File resDir, String musicFile) {
        // realTime makes the recorder start no flush timer, so a group closes only on a later
        // press or at the final flushPending.
        file = resDir;
        fileName = musicFile;
        recorder = new NoteRecorder(XSRMService.getAssetLoader());
        recorder.realTime = true;
    }

    /**
     * 消息处理器
     * @param handler
     */
    public void setHandler(Handler handler) {
        // Shares the handler with the recorder and turns its messages on only when the handler is
        // non-null.
        this.handler = handler;
        recorder.handler = handler;
        recorder.notifyEnabled = handler != null;
    }

    /**
     * 解析PLAY消息
     */
    @Override
    public void run() {
        try {
            // setHandler with a non-null Handler and setTimestamps with a non-empty list must come
            // before start; otherwise the first get or obtainMessage throws and the catch only
            // prints it.
            File realFile = new File(file, fileName);
            // 加载MIDI音频信息
            List<b.a.a.b_2> tracks = new b.a.a.a_2(new FileInputStream(realFile)).c();
            // 使用的MIDI轨道对象
            b.a.a.b_2 track = tracks.get(0);
            // 有多个轨道时使用第二个轨道
            if (tracks.size() > 1) {
                track = tracks.get(1);
            }
            // 获取事件列表
            Iterator<b.a.a.c.d_2> iterator = track.a().iterator();
            // Message 1 takes the first timestamp without advancing index, so the first note event
            // gets the same value.
            Long ms = timestamps.get(0);
            Message msg = handler.obtainMessage(1, ms);
            handler.sendMessage(msg);
            while (iterator.hasNext()) {
                b.a.a.c.d_2 evt = iterator.next();
                if (evt instanceof b.a.a.c.g) {
                    b.a.a.c.g noteOn = (b.a.a.c.g) evt;
                    int note = noteOn.f();
                    int velocity = noteOn.g();
                    // 获取当前时间戳
                    long time = nextTimestamp();
                    NoteOnEvent evt2 = new NoteOnEvent(noteOn.e(), time, note, velocity);
                    // 线程消息 - 监听
                    if (handler != null) {
                        msg = handler.obtainMessage(29, evt2);
                        handler.sendMessage(msg);
                    }
                    String s = "Note on: " + note + ", id: " + evt2.id;
                    recorder.noteOn(note, velocity, time, evt2.id);
                } else if (evt instanceof b.a.a.c.f) {
                    b.a.a.c.f noteOff = (b.a.a.c.f) evt;
                    int note = noteOff.f();
                    int velocity = noteOff.g();
                    long time = nextTimestamp();
                    if (handler != null) {
                        msg = handler.obtainMessage(29, new NoteOffEvent(
                                noteOff.e(), time, note, velocity));
                        handler.sendMessage(msg);
                    }
                    recorder.noteOff(note, time);
                }
            }
            // 刷新未完成的录音
            recorder.flushPending();
            msg = handler.obtainMessage(2, null);
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取下一个时间戳
     * @return
     */
    private long nextTimestamp() {
        // Past the end it repeats the last value: with [100, 250], calls return 100, 250, 250 and
        // so on.
        if (index < timestamps.size()) {
            long millis = timestamps.get(index);
            index++;
            return millis;
        }
        return timestamps.get(timestamps.size() - 1);
    }

    public void setMode(XSServiceEnums.InstrumentType mode) {
        recorder.setMode(mode);
    }

    /**
     * 指定时间戳列表
     * @param timestamps
     */
    public void setTimestamps(List<Long> timestamps) {
        this.timestamps = timestamps;
    }
}
