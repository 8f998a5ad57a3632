/*
 * Practice host with no visible views that downloads a piece's data before practice starts and
 * reports each step to a weakly held result delegate as XSPracticeStatus objects. Call configure
 * first, which stores the ids and initialises the service. Set the delegate before startDownload,
 * which fetches the json file, registers this listener and starts the service. When the json
 * arrives it is loaded into a SoloPiece and passed to XSRMService, and the mp3 is fetched only if
 * it is missing from disk. Either way the sequence ends with DOWNLOADED and then DATA_READY. Most
 * player and view callbacks are empty, and onDestroy unregisters the listener.
 */
package com.zennolia.xsrmservice.ui;

import android.content.res.Configuration;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.PlayerListener;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSPracticeStatus;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMPracticeViewInterface;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.SoloPiece;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class PracticeDownloadView implements XSRMPracticeViewInterface, PlayerListener, ResourceDownloadTask.DownloadListener {

    /**
     * The book and piece ids come from configure. They choose the download target, build the mp3
     * path and are stamped on every posted status.
     */
    private int bookId;
    private int pieceId;
    /**
     * Held weakly so this view does not keep the delegate alive. Statuses posted before
     * setResultDelegate (the factory starts the download) go to no one.
     */
    private WeakReference<XSRMPracticeResultDelegate> resultDelegate = new WeakReference<>(null);
    /**
     * Set when the json file arrives, and the same object is passed to
     * XSRMService.setPracticeData.
     */
    private SoloPiece practiceData;

    @Override
    public void onFinish() {}
    @Override
    public void setDescription(String desc) { postStatus(XSServiceEnums.PlayState.XS_PS_MESSAGE, desc, "", 0); }
    @Override
    public void exitPractice() {}
    @Override
    public void onPause() {}
    @Override
    public void onOffset(long offset) {}
    @Override
    public void onMessage(String msg) {}

    /**
     * Only msg is forwarded, as the debug text under a fixed user message. errorCode and detail
     * are not used.
     */
    @Override
    public void onError2(String msg, String errorCode, String detail) {
        postStatus(XSServiceEnums.PlayState.XS_PS_ERROR, "数据下载失败", msg, 0);
    }

    @Override
    public void confirmMessage(String msg) {}

    @Override
    public void onEnd(long position) {}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {}
    @Override
    public void onDestroy() { XSRMService.removeListener(this); }
    /**
     * Results are forwarded only while the delegate is still reachable. Otherwise they are
     * silently dropped.
     */
    @Override
    public void onPracticeResult(XSRMPracticeResult result) {
        XSRMPracticeResultDelegate delegate = resultDelegate.get();
        if (delegate != null) {
            delegate.onPracticeResult(result);
        }
    }

    @Override
    public void onAudioChunk(AudioChunk chunk, double volume) {}
    @Override
    public void onPracticeDone(XSRMPracticeResult result, List<PhraseItem> phraseItems, List<Frame> frames) {}
    @Override
    public void onSeekDone(long position) {}
    @Override
    public void onSlotUpdate(int slot, int state) {}
    @Override
    public void onDuration(long duration) {}
    @Override
    public void onStart() {}
    @Override
    public void onSlotStart(int slot, long position) {}

    @Override
    public void onBackPressed() {}

    @Override
    public void onNoteOff(boolean on, double key, long time) {}
    /**
     * type is compared with the fileType values this class gives its tasks. Anything other than
     * "json" or "mp3" is ignored.
     */
    @Override
    public void onComplete(String type, String filePath, String message) {
        if (type.equals("json")) {
            postStatus(XSServiceEnums.PlayState.XS_PS_DOWNLOADED, "数据文件已下载", "Json file has been downloaded", 100);
            practiceData = new SoloPiece();
            practiceData.load(filePath);
            XSRMService.setPracticeData(practiceData);
            // Locale.ROOT keeps the ids as ASCII digits. For example, with data path /data, book 3
            // and piece 7, this gives /data/voice/3/7.mp3.
            String mp3Path = String.format(Locale.ROOT, "%s/voice/%d/%d.%s", XSRMService.getDataPath(), bookId, pieceId, "mp3");
            if (!new File(mp3Path).exists()) {
                postStatus(XSServiceEnums.PlayState.XS_PS_DOWNLOADING, "开始下载音频文件", "Start downloading mp3 file", 0);
                ResourceDownloadTask task = new ResourceDownloadTask();
                task.courseId = bookId;
                task.itemId = pieceId;
                task.fileType = "mp3";
                task.subDir = "voice";
                task.count = 1;
                // Unlike the json task, batchMode is not set here. This view is still the
                // listener.
                task.silent = true;
                task.setListener(this);
                task.execute(new Void[0]);
                // Returning here holds back DATA_READY until the mp3 completion arrives.
                return;
            }
            // mp3 file already exists, treat as download complete
            reportDataReady();
        } else if (type.equals("mp3")) {
            reportDataReady();
        }
    }

    @Override
    public void onRecordStart(long position) {}
    @Override
    public void onAudioFile(Frame frame, boolean status) {}
    @Override
    public void setProgress(int progress) {
        // The posted value is progress times 100, so a progress of 5 becomes 500.
        postStatus(XSServiceEnums.PlayState.XS_PS_DOWNLOADING, "下载进度", "Start downloading mp3 file", progress * 100);
    }

    @Override
    public void onError3(String msg) {
        postStatus(XSServiceEnums.PlayState.XS_PS_MESSAGE, msg, "", 0);
    }

    @Override
    public void setNextAction(String action) {}
    @Override
    public void onPcmOutput(short[] pcm, double volume) {}
    @Override
    public void setTitle(String title) {}
    @Override
    public void onTrackInfo(TrackInfo info) {}
    @Override
    public void onChannel(int channel) {}
    @Override
    public void onResume() {}
    @Override
    public void onPcmData(short[] pcm, double volume) {}
    @Override
    public void onBufferLoaded(boolean loaded) {}
    @Override
    public void onSlotStop(int slot, long time) {}
    @Override
    public void onSeek(long position) {}

    /**
     * The two statuses are posted in this order, so the delegate sees DOWNLOADED at 100 before
     * DATA_READY.
     */
    private void reportDataReady() {
        postStatus(XSServiceEnums.PlayState.XS_PS_DOWNLOADED, "音频文件已下载", "Mp3 file exists", 100);
        postStatus(XSServiceEnums.PlayState.XS_PS_DATA_READY, "数据准备完毕", "All data files are ready", 0);
    }

    @Override
    public void setResultDelegate(XSRMPracticeResultDelegate delegate) {
        resultDelegate = new WeakReference<XSRMPracticeResultDelegate>(delegate);
    }

    public void startDownload() {
        // These are global AppConfig fields, so the change also affects any other code that reads
        // baseUrl or dataDir afterwards.
        AppConfig.baseUrl = AppConfig.voiceBaseUrl;
        AppConfig.dataDir = "resources/kaoji";
        postStatus(XSServiceEnums.PlayState.XS_PS_DOWNLOADING, "开始下载数据文件", "Start downloading json file", 0);
        ResourceDownloadTask task = new ResourceDownloadTask();
        task.courseId = bookId;
        task.itemId = pieceId;
        task.fileType = "json";
        task.subDir = "voice";
        task.count = 1;
        task.batchMode = true;
        task.silent = true;
        task.setListener(this);
        task.execute(new Void[0]);
        // The service listener is registered only after the json task is queued. onDestroy is
        // where it is removed.
        XSRMService.addListener(this);
        XSRMService.start();
    }

    /**
     * Call this before startDownload, because the tasks and every status read bookId and pieceId.
     */
    public void configure(int mode, int bookId, int pieceId) {
        this.bookId = bookId;
        this.pieceId = pieceId;
        // mode must be a valid PracticeMode ordinal, or values()[mode] throws
        // ArrayIndexOutOfBoundsException before initPractice runs.
        XSServiceEnums.PracticeMode playMode = XSServiceEnums.PracticeMode.values()[mode];
        XSRMService.initPractice(mode, 11);
    }

    /**
     * A status is built only when the delegate is alive, and it carries the current ids. value is
     * 0 or 100 for step statuses and the scaled progress while downloading.
     */
    private void postStatus(XSServiceEnums.PlayState type, String message, String debugMessage, int value) {
        XSRMPracticeResultDelegate delegate = resultDelegate.get();
        if (delegate != null) {
            XSPracticeStatus status = new XSPracticeStatus();
            status.type = type;
            status.message = message;
            status.debugMessage = debugMessage;
            status.book_id = bookId;
            status.piece_id = pieceId;
            status.value = value;
            delegate.onPracticeStatus(status);
        }
    }
}
