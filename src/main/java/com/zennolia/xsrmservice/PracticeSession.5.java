package com.zennolia.xsrmservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennolia.xsrmservice.audio2.NoteCallbacks;
import com.zennolia.xsrmservice.audio2.ServiceHandler;
import com.zennolia.xsrmservice.detect.TimeConstants;
import com.zennolia.xsrmservice.json.BCChangeVoiceCmd;
import com.zennolia.xsrmservice.json.BCDoodleActionCmd;
import com.zennolia.xsrmservice.json.BCPausePlayCmd;
import com.zennolia.xsrmservice.json.BCReleaseCmd;
import com.zennolia.xsrmservice.json.BCResetPlayCmd;
import com.zennolia.xsrmservice.json.BCResumePlayCmd;
import com.zennolia.xsrmservice.json.BCScrollScoreCmd;
import com.zennolia.xsrmservice.json.BCSetParamCmd;
import com.zennolia.xsrmservice.json.BCStartPlayCmd;
import com.zennolia.xsrmservice.json.BCStuInfoCmd;
import com.zennolia.xsrmservice.json.BCSyncPlayCmd;
import com.zennolia.xsrmservice.json.BCUnisonCmd;
import com.zennolia.xsrmservice.json.RetRecogNLCmd;
import com.zennolia.xsrmservice.json.StuInfo;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.segment2.VoicePipeline;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Set;

public class PracticeSession implements UdpListener.Callback, NoteCallbacks.Listener, VoicePipeline.Listener,
        SessionCallback {
    private boolean enabled = true;
    PlayerListener listener;

    protected boolean ready;
    protected int bufferScale;
    protected int mixMode;
    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
    double durationSeconds;
    boolean isPaused;

    protected String currentPieceName;
    protected List<Integer> expectedNotes;
    protected StuInfo studentInfo;
    protected int ticket;
    protected long lastTimestamp;
    protected int currentStep;
    protected int syncAttempts;
    protected int hitCount;
    boolean fastMode;
    List<Criteria> noteList;
    protected DatagramSocket sendSocket;
    protected String lastSenderAddress;
    private PlayerHandler eventHandler = null;
    private ServiceHandler audioOutput2 = null;
    protected Set<String> seenKeys;
    WeakReference<UnisonTeacherDelegate> teacherDelegateRef;
    WeakReference<UnisonStudentDelegate> studentDelegateRef;
    private boolean busy = false;

    // Handles one broadcast packet; the prefix of the payload selects the command.
    protected void onBroadcastReceived(final byte[] data, final DatagramPacket packet, final long revTime) throws
            IOException {
        final String address = packet.getAddress().getHostAddress();
        final int port = packet.getPort();
        int length = packet.getLength();
        final String message = new String(data, 0, length);
        String logmsg = "Receive broadcast at " + address + ":" + port + " -- " + message;
        Object bc = null;
        if (message.startsWith("xs_stu_info")) {
            UnisonTeacherDelegate d = null;
            if (this.teacherDelegateRef != null) {
                d = this.teacherDelegateRef.get();
                bc = d;
            }
            if (bc != null) {
                String json = message.replace("xs_stu_info", "");
                Gson gson = new GsonBuilder().create();
                try {
                    final BCStuInfoCmd cmd = gson.fromJson(json, BCStuInfoCmd.class);
                    if (cmd != null) {
                        d.addStudentInThread(cmd, address);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            return;
        } else if (message.startsWith("xs_book_info")) {
            if (!isTeacher()) {
                UnisonStudentDelegate sd = null;
                if (this.studentDelegateRef != null) {
                    sd = this.studentDelegateRef.get();
                    bc = sd;
                }
                if (bc != null) {
                    sd.setCallTimeLeft(message.replace("xs_book_info", ""));
                }
            }
            return;
        } else if (message.startsWith("xs_unison")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_unison", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCUnisonCmd cmd = gson.fromJson(json, BCUnisonCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc != null) {
                if (((BCUnisonCmd) bc).tk != ticket) {
                    return;
                }
                if (setPianoType(((BCUnisonCmd) bc).i_)) {
                    logmsg = "Command " + ((BCUnisonCmd) bc).i_ + " - b_ : " + ((BCUnisonCmd) bc).b_ + " is skipped";
                    return;
                }
                eventHandler.sendMessage(eventHandler.obtainMessage(31, bc));
                sendRecordState();
            }
            return;
        } else if (message.startsWith("xs_release")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_release", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCReleaseCmd cmd = gson.fromJson(json, BCReleaseCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            if (((BCReleaseCmd) bc).tk != ticket) {
                return;
            }
            if (setPianoType(((BCReleaseCmd) bc).i_)) {
                logmsg = "Command " + ((BCReleaseCmd) bc).i_ + " - b_ : " + ((BCReleaseCmd) bc).b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_scan_stu")) {
            if (isTeacher()) {
                return;
            }
            if (listener != null && listener.isBusy()) {
                return;
            }
            BCStuInfoCmd infoCmd = new BCStuInfoCmd();
            infoCmd.nm = currentPieceName;
            infoCmd.sq = bufferScale;
            infoCmd.tk = ticket;
            infoCmd.id = studentInfo.id;
            infoCmd.pic = studentInfo.pic;
            byte[] replyData = infoCmd.toJsonString().getBytes();
            DatagramPacket replyPacket = new DatagramPacket(replyData, replyData.length, InetAddress.getByName(address), mixMode);
            sendSocket.send(replyPacket);
            return;
        } else if (message.startsWith("xs_set_ticket")) {
            if (isTeacher()) {
                return;
            }
            if (studentInfo == null) {
                return;
            }
            //region xs_set_ticket
            String json = message.replace("xs_set_ticket", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCStuInfoCmd cmd = gson.fromJson(json, BCStuInfoCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            if (listener != null && listener.isBusy()) {
                return;
            }
            if (bc == null) {
                return;
            }
            BCStuInfoCmd c = (BCStuInfoCmd) bc;
            if (!c.nm.equals(currentPieceName)) {
                return;
            }
            this.saveSyncInfo(c.tk, c.sq, c.tn, c.to);
            c.id = studentInfo.id;
            c.pic = studentInfo.pic;
            byte[] replyData = c.toJsonString().getBytes();
            DatagramPacket replyPacket = new DatagramPacket(replyData, replyData.length, InetAddress.getByName(address), mixMode);
            sendSocket.send(replyPacket);
            //end region xs_set_ticket
            return;
        } else if (message.startsWith("xs_set_param")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_set_param", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCSetParamCmd cmd = gson.fromJson(json, BCSetParamCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCSetParamCmd c = (BCSetParamCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (setPianoType(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_start_play")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_start_play", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCStartPlayCmd cmd = gson.fromJson(json, BCStartPlayCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCStartPlayCmd c = (BCStartPlayCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (setPianoType(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_resume_play")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_resume_play", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCResumePlayCmd cmd = gson.fromJson(json, BCResumePlayCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCResumePlayCmd c = (BCResumePlayCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (setPianoType(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_pause_play")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_pause_play", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCPausePlayCmd cmd = gson.fromJson(json, BCPausePlayCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCPausePlayCmd c = (BCPausePlayCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (setPianoType(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_reset_play")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_reset_play", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCResetPlayCmd cmd = gson.fromJson(json, BCResetPlayCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCResetPlayCmd c = (BCResetPlayCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (setPianoType(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_shift_voice")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_shift_voice", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCChangeVoiceCmd cmd = gson.fromJson(json, BCChangeVoiceCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCChangeVoiceCmd c = (BCChangeVoiceCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (setPianoType(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_scroll_score")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_scroll_score", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCScrollScoreCmd cmd = gson.fromJson(json, BCScrollScoreCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCScrollScoreCmd c = (BCScrollScoreCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (setPianoType(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_sync_play")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_sync_play", "");
            Gson gson = new GsonBuilder().create();
            try {
                BCSyncPlayCmd cmd = gson.fromJson(json, BCSyncPlayCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCSyncPlayCmd c = (BCSyncPlayCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (listener == null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(31, bc));
            } else if (listener.shouldSync(c)) {
                listener.syncPlay(c);
            }
            if (c.nr == 1) {
                if (listener != null) {
                    sendRecordState();
                }
            }
            return;
        } else if (message.startsWith("xs_test_alive")) {
            if (isTeacher()) {
                return;
            }
            if (listener == null) {
                return;
            }
            String tick = message.replace("xs_test_alive|", "");
            boolean alive = false;
            try {
                final int insttick = Integer.parseInt(tick);
                if (insttick == ticket) {
                    alive = true;
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            if (!alive) {
                return;
            }
            lastSenderAddress = address;
            sendRecordState();
            return;
        } else if (message.startsWith("xs_ret_rec")) {
            if (isTeacher()) {
                //region xs_ret_rec
                String state = message.replace("xs_ret_rec|", "");
                try {
                    int intState = Integer.parseInt(state);
                    if (listener != null) {
                        listener.onRecordState(intState);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                //end region xs_ret_rec
            }
            return;
        } else if (message.startsWith("xs_sync_time")) {
            if (isTeacher()) {
                // Echo the request with the receive and send times
                String req = message + "|" + ((int) (revTime - TimeConstants.EPOCH_MILLIS)) + "|" + ((int) (System.currentTimeMillis() - TimeConstants.EPOCH_MILLIS));
                byte[] resp = req.getBytes();
                DatagramPacket respPacket = new DatagramPacket(resp, resp.length, InetAddress.getByName(address), mixMode);
                sendSocket.send(respPacket);
            } else {
                // Estimate the clock offset to the teacher from the round trip
                boolean flag = false;
                try {
                    String[] timeElems = message.split("\\|");
                    int query = Integer.parseInt(timeElems[1]);
                    int resp = Integer.parseInt(timeElems[2]);
                    int teacherTime = Integer.parseInt(timeElems[3]);
                    int currentTime = ((int) (revTime - TimeConstants.EPOCH_MILLIS));
                    currentStep = (currentTime + query - (teacherTime + resp)) / 2;
                    logmsg = "revTime: " + revTime + ", m_TimeDiffToTeacher:" + currentStep;
                    hitCount = (currentTime - query);
                    if (hitCount < 0) {
                        hitCount = -hitCount;
                    }
                    logmsg = "sync time pres: " + hitCount;
                    flag = true;
                } catch (Exception e) {
                    hitCount = 2000;
                    e.printStackTrace();
                    flag = false;
                }
                if (flag) {
                    expectedNotes.add(currentStep);
                }
                if (hitCount > 20) {
                    syncAttempts += 1;
                    if (syncAttempts < 3) {
                        sendSyncTime();
                        return;
                    } else {
                        int n = expectedNotes.size();
                        if (n <= 0) {
                            currentStep = 0;
                            if (listener != null) {
                                listener.onTimeSynced(currentStep, hitCount, false);
                            }
                            return;
                        }
                        int sum = 0;
                        for (int i = 0; i < n; i++) {
                            sum += expectedNotes.get(i);
                        }
                        currentStep = sum / n;
                        logmsg = "Average time diff: " + currentStep;
                    }
                } else {
                    long nextSyncTime = System.currentTimeMillis() + 15 * 60 * 1000;
                    lastTimestamp = nextSyncTime;
                }
                if (listener != null) {
                    listener.onTimeSynced(currentStep, hitCount, true);
                }
            }
            return;
        } else if (message.startsWith("xs_doodle_act")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_doodle_act", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCDoodleActionCmd cmd = gson.fromJson(json, BCDoodleActionCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCDoodleActionCmd c = (BCDoodleActionCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (setPianoType(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_rec_nl")) {
            if (isTeacher()) {
                //region xs_rec_nl
                String json = message.replace("xs_rec_nl", "");
                Gson gson = new GsonBuilder().create();
                try {
                    RetRecogNLCmd cmd = gson.fromJson(json, RetRecogNLCmd.class);
                    bc = cmd;
                } catch (Exception err) {
                    err.printStackTrace();
                }
                if (bc != null) {
                    RetRecogNLCmd c = (RetRecogNLCmd) bc;
                    if (c.tk != ticket) {
                        return;
                    }
                    long cmdId = c.i_;
                    String key = c.sq + "|" + cmdId;
                    boolean skip = false;
                    if (seenKeys.contains(key)) {
                        seenKeys.remove(key);
                        logmsg = "Unpaired replies: " + seenKeys.toString();
                        //contains seq|cmdid - skip the reply
                        skip = true;
                    } else {
                        seenKeys.add(key);
                    }
                    if (skip) {
                        logmsg = "Reply " + c.i_ + " - sq : " + c.sq + " - b_ : " + c.b_ + " is skipped";
                        return;
                    }
                }
                //end region xs_rec_nl
            }
            return;
        } else {
            return;
        }
        eventHandler.sendMessage(eventHandler.obtainMessage(31, bc));
    }
}
