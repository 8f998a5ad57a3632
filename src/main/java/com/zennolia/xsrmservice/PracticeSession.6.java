package com.zennolia.xsrmservice;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.SparseArray;
import android.util.Xml;
import com.zennolia.xsrmservice.metrics.AudioRecorder;
import com.zennolia.xsrmservice.audio.NoiseFloor;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.audio2.NoteDetector;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.NotePair;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.tracking.SegmentTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import org.xmlpull.v1.XmlSerializer;

public class PracticeSession implements BeatDetector.OnsetListener, NoteDetector.NoteListener, SegmentTracker.SegmentListener, PracticeCallback {
    PlaybackQueue activeSequencer;
    protected List<com.zennolia.xsrmservice.model.Frame> filteredNotes;
    protected BlockingDeque<List<Object>> eventQueue;
    PlayerListener listener;
    protected boolean isPaused;
    SoloPiece currentPiece;
    XSServiceEnums.Role practiceMode;
    int beatCount;
    protected boolean paused2;
    List<NoteEvent> noteEvents;
    double durationSeconds;
    int loopCount;
    List<com.zennolia.xsrmservice.model.Criteria> noteList;
    private boolean enabled = true;
    int currentIndex = -1;
    XSServiceEnums.PracticeMode mode;
    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
    private PitchTable audioProcessor = new PitchTable();
    private AudioRecorder audioRecorder = new AudioRecorder(48000, recorderParams);
    private boolean active = true;
    private MicRecorder micRecorder = null;
    private BeatDetector player = null;
    private PlayerHandler eventHandler = null;
    /**
     * volatile so that a read on another thread, such as the one in exportTestCase, sees the
     * latest write.
     */
    private volatile double volume = 1.0;
    InputState inputState;
    boolean ready;
    float pitchFactor;
    protected PlaybackQueue lastSequencer;
    protected List<com.zennolia.xsrmservice.model.Criteria> pendingNotes;
    protected List<com.zennolia.xsrmservice.model.Frame> activeSegments;
    protected NoiseFloor noiseFloor;
    Context context;
    List<Frame> allSegments;

    class PacketBuffer {
        public long timestamp;
        public byte[] buffer;
        public DatagramPacket packet;

        public PacketBuffer() {
            // The packet wraps this buffer, so received data lands in buffer itself, up to
            // PACKET_MAX_LEN bytes.
            this.buffer = new byte[BroadcastCmd.PACKET_MAX_LEN];
            this.packet = new DatagramPacket(this.buffer, this.buffer.length);
        }

    }

    enum InputState {
        MI_No_Input,
        MI_Has_Input,
        MI_Recognized,
        MI_Recog_No_Input,
        MI_Report_Generating,
        MI_Report_Generated
    }

    /**
     * Strips ringing pitches into filteredNotes and aligns them with noteList. It then either
     * feeds them to the sequencer and reports, or, when alignment fails, starts recognition over
     * allSegments with z and z2.
     */
    protected void regroupNotes(boolean z, boolean z2) {
        this.filteredNotes = new ArrayList<>();
        int size = this.allSegments.size();
        Frame previous = null;
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            Frame frame = this.allSegments.get(i);
            // index records the position in allSegments, not in filteredNotes.
            frame.index = i;
            // drop pitches that only ring on from the previous frame
            if (previous != null && !previous.isRest && !frame.isRest) {
                NoiseFloor floor = this.noiseFloor;
                // Removals are collected first so that frame.pitches is not changed while it is
                // being iterated.
                HashSet<Integer> hashSet = new HashSet();
                for (Integer i2 : frame.pitches) {
                    int pitch = i2;
                    if (previous.pitches.contains(pitch)) {
                        double level = frame.levels.get(pitch).doubleValue();
                        // A pitch counts as ringing on only if all three hold: its level is under
                        // the noise floor plus 0.75, it is below the previous frame's level, and
                        // its energy is under half the previous energy. With floor 2.0, level 2.5,
                        // previous level 3.0, and energy 0.4 against 1.0, the pitch is dropped.
                        if (level < (floor.level(pitch) + 0.75d) && level < previous.levels.get(pitch).doubleValue() && frame.energy(pitch) < previous.energy(pitch) / 2.0) {
                            hashSet.add(pitch);
                        }
                    }
                }
                if (hashSet.size() > 0) {
                    frame.pitches.removeAll(hashSet);
                }
            }
            // Rests are always kept, while a sounding frame whose pitches were all removed is
            // dropped.
            if (frame.isRest || frame.pitches.size() > 0) {
                this.filteredNotes.add(frame);
            }
            i++;
            // previous is the frame after its own removals, even when it was not kept. A pitch
            // dropped from it is therefore not treated as ringing into the next frame.
            previous = frame;
        }
        PlaybackQueue queue = this.activeSequencer;

        // Matchers are marked grouped whether or not alignment succeeds.
        for (int i3 = 0; i3 < queue.matchers.size(); i3++) {
            queue.matchers.get(i3).setGrouped(true);
        }
        computeDurations(this.filteredNotes);
        com.zennolia.xsrmservice.segment.BeatGrouper grouper = new com.zennolia.xsrmservice.segment.BeatGrouper(this.noteList, this.filteredNotes, this.currentIndex);
        if (grouper.align()) {
            List<com.zennolia.xsrmservice.model.Path2> paths = grouper.getPaths();
            HashSet<Integer> hashSet2 = new HashSet();
            HashMap<com.zennolia.xsrmservice.model.Path2, com.zennolia.xsrmservice.segment.Cluster> hashMap = new HashMap<>();
            List<com.zennolia.xsrmservice.segment.Cluster> clusters = com.zennolia.xsrmservice.segment.BeatGrouper.cluster(paths);
            int size2 = clusters.size();
            for (int i4 = 0; i4 < size2; i4++) {
                com.zennolia.xsrmservice.segment.Cluster cluster = clusters.get(i4);
                int size3 = cluster.items.size();
                for (int i5 = 0; i5 < size3; i5++) {
                    com.zennolia.xsrmservice.model.Path2 path2 = cluster.items.get(i5);
                    hashMap.put(path2, cluster);
                    // Paths in clusters weighing more than 9 are never dropped below.
                    if (cluster.weight > 9) {
                        hashSet2.add(path2.index);
                    }
                }
            }
            List<com.zennolia.xsrmservice.model.Path2> arrayList = new ArrayList<>(paths);
            arrayList.sort(new PathComparator(this));
            int size4 = arrayList.size();
            HashSet<Integer> hashSet3 = new HashSet();
            int i7 = 0;
            for (int p = 0; p < size4; p++) {
                com.zennolia.xsrmservice.model.Path2 path = arrayList.get(p);
                int f = path.index;
                if (f < i7) {
                    i7 = f;
                }
                int size5 = path.pairs.size();

                for (int k = 0; k < size5; k++) {
                    hashSet3.add(path.pairs.get(k).noteIndex);
                }
            }
            double size6 = hashSet3.size();
            hashSet3.clear();
            // keep the leading paths that together cover 85% of the matched notes
            int coveredEnd = size4;
            for (int p = 0; p < size4; p++) {
                com.zennolia.xsrmservice.model.Path2 path = arrayList.get(p);
                // Each path up to the cut is kept together with every path in its cluster.
                hashSet2.add(path.index);
                com.zennolia.xsrmservice.segment.Cluster cVar = hashMap.get(path);
                if (cVar != null) {
                    int size7 = cVar.items.size();

                    for (int k = 0; k < size7; k++) {
                        hashSet2.add(cVar.items.get(k).index);
                    }
                }
                int size8 = path.pairs.size();

                for (int k = 0; k < size8; k++) {
                    hashSet3.add(path.pairs.get(k).noteIndex);
                }
                // size6 is the number of distinct notes across all paths, so with 20 notes the
                // loop stops at the first path that brings the running count to 17. If no path has
                // pairs, size6 is 0, the ratio is NaN, the test never passes and every path is
                // kept.
                if (hashSet3.size() / size6 >= 0.85) {
                    coveredEnd = p + 1;
                    break;
                }
            }
            HashSet<Integer> hashSet4 = new HashSet();
            for (int size9 = coveredEnd; size9 < size4; size9++) {
                com.zennolia.xsrmservice.model.Path2 path = arrayList.get(size9);
                // A path past the coverage cut is dropped only if its index was not already
                // claimed by a heavy cluster, a kept path, or a kept path's cluster.
                if (!hashSet2.contains(path.index)) {
                    hashSet4.add(path.index);
                }
            }
            hashSet4.removeAll(hashSet2);
            // i7 is the smallest path index, but never above 0 because it starts at 0. The path
            // last in the aligner's own order is spared when its index equals that value.
            if (paths.get(paths.size() - 1).index == i7) {
                hashSet4.remove(i7);
            }
            List<Integer> arrayList2 = new ArrayList<>();
            List<ScoreFollower.RangeInfo> arrayList3 = new ArrayList<>();
            int size10 = this.filteredNotes.size();

            for (int n = 0; n < size10; n++) {
                arrayList3.add(new ScoreFollower.RangeInfo());
                arrayList2.add(-1);
            }
            SparseArray<Integer> sparseArray = new SparseArray<>();
            int size11 = arrayList.size();

            for (int n = 0; n < size11; n++) {
                com.zennolia.xsrmservice.model.Path2 path = arrayList.get(n);
                if (!hashSet4.contains(path.index)) {
                    int size12 = path.pairs.size();

                    for (int k = 0; k < size12; k++) {
                        NotePair pair = path.pairs.get(k);
                        int i8 = pair.segmentIndex;
                        int i9 = pair.noteIndex;
                        // Paths are visited in sorted order, so when two kept paths pair the same
                        // segment, the later one's note wins in sparseArray while RangeInfo still
                        // spans both.
                        sparseArray.put(i8, i9);
                        // segmentIndex addresses filteredNotes, since arrayList3 holds one entry
                        // per filtered frame.
                        ScoreFollower.RangeInfo pairInfo = arrayList3.get(i8);
                        if (pairInfo.fixed) {
                            if (i9 < pairInfo.min) {
                                pairInfo.min = i9;
                            }
                            if (i9 > pairInfo.max) {
                                pairInfo.max = i9;
                            }
                            // A segment paired with more than one note keeps the widened min..max
                            // range but loses its single note index, which becomes -1.
                            if (pairInfo.min != pairInfo.max) {
                                arrayList2.set(i8, -1);
                            }
                        } else {
                            pairInfo.fixed = true;
                            pairInfo.min = i9;
                            pairInfo.max = i9;
                            arrayList2.set(i8, i9);
                        }
                    }
                }
            }
            int size13 = sparseArray.size();
            // extrapolate ranges for segments before the first match
            if (size13 > 0) {
                int keyAt = sparseArray.keyAt(0);
                if (keyAt > 0) {
                    // Leading segments take the first match's note-minus-segment offset. With
                    // segment 3 paired to note 5 the offset is 2, so segment 0 gets 0..2, segment
                    // 1 gets 1..3 and segment 2 gets 2..4. Negative bounds clamp to 0, and the
                    // pair is ordered so that min <= max.
                    int intValue = sparseArray.valueAt(0) - keyAt;
                    for (int i12 = 0; i12 < keyAt; i12++) {
                        ScoreFollower.RangeInfo leadInfo = arrayList3.get(i12);
                        leadInfo.fixed = true;
                        int i13 = i12 + 0;
                        if (i13 < 0) {
                            i13 = 0;
                        }
                        int i14 = i12 + intValue;
                        if (i14 < 0) {
                            i14 = 0;
                        }
                        if (i13 <= i14) {
                            leadInfo.min = i13;
                            leadInfo.max = i14;
                        } else {
                            leadInfo.min = i14;
                            leadInfo.max = i13;
                        }
                    }
                }
            }
            // fill the gaps between matched segments with the range spanned by their neighbours
            int i15 = size13 - 1;
            for (int i16 = 0; i16 < i15; i16++) {
                int keyAt2 = sparseArray.keyAt(i16);
                int keyAt3 = sparseArray.keyAt(i16 + 1);
                if (keyAt3 - keyAt2 > 1) {
                    ScoreFollower.RangeInfo startInfo = arrayList3.get(keyAt2);
                    ScoreFollower.RangeInfo endInfo = arrayList3.get(keyAt3);
                    int i17 = startInfo.min;
                    int i18 = endInfo.min;
                    if (i18 < i17) {
                        i17 = i18;
                    }
                    int i19 = endInfo.max;
                    int i20 = startInfo.max;
                    if (i20 <= i19) {
                        i20 = i19;
                    }
                    // Every segment in the gap gets the union of both neighbours' ranges, so
                    // neighbours at 6..6 and 8..9 give 6..9.
                    for (int i21 = keyAt2 + 1; i21 < keyAt3; i21++) {
                        ScoreFollower.RangeInfo gapInfo = arrayList3.get(i21);
                        gapInfo.fixed = true;
                        if (i17 <= i20) {
                            gapInfo.min = i17;
                            gapInfo.max = i20;
                        } else {
                            gapInfo.min = i20;
                            gapInfo.max = i17;
                        }
                    }
                }
            }
            // Half the distinct pitch count, floored at 1 so that the divisions below cannot
            // divide by zero.
            int countDistinctPitches = countDistinctPitches(this.noteList) / 2;
            if (countDistinctPitches == 0) {
                countDistinctPitches = 1;
            }
            int size14 = this.noteList.size();
            // This is an integer beat window. 40 notes with 10 distinct pitches give 40 / 5 / 2 =
            // 4. When there are more filtered frames than notes, the frame count is used instead,
            // so 60 frames give 6.
            int i23 = (size14 / countDistinctPitches) / 2;
            if (size10 > size14) {
                i23 = (size10 / countDistinctPitches) / 2;
            }
            String str = "beatRange: " + i23;
            this.activeSequencer.setBeatRange(i23, countDistinctPitches);
            int keyAt4 = sparseArray.keyAt(i15);
            if (keyAt4 < size10 - 1) {
                int intValue2 = sparseArray.valueAt(i15);
                // Segments after the last match stay unfixed. They carry the last match's
                // note-minus-segment offset and the beat window as their range.
                for (int i24 = keyAt4 + 1; i24 < size10; i24++) {
                    ScoreFollower.RangeInfo tailInfo = arrayList3.get(i24);
                    tailInfo.fixed = false;
                    tailInfo.offset = intValue2 - keyAt4;
                    tailInfo.range = i23;
                }
            }
            PlaybackQueue rangeQueue = this.activeSequencer;
            // Ranges, note indices and frames must all reach the matchers before the feed loop
            // starts. The matchers receive allSegments, while ranges and indices follow
            // filteredNotes positions.
            rangeQueue.setRanges(arrayList3);

            PlaybackQueue indexQueue = this.activeSequencer;

            for (int i25 = 0; i25 < indexQueue.matchers.size(); i25++) {
                indexQueue.matchers.get(i25).setNoteIndices(arrayList2);
            }
            PlaybackQueue frameQueue = this.activeSequencer;
            List<com.zennolia.xsrmservice.model.Frame> list2 = this.allSegments;

            for (int i26 = 0; i26 < frameQueue.matchers.size(); i26++) {
                frameQueue.matchers.get(i26).setFrames(list2);
            }
            for (int n = 0; n < size10; n++) {
                com.zennolia.xsrmservice.model.Frame note = this.filteredNotes.get(n);
                // A true result from feed ends regrouping at once, leaving inputState,
                // lastSequencer and the report untouched.
                if (this.activeSequencer.feed(note, false)) {
                    return;
                }
                if (!this.activeSequencer.isDone() && this.activeSequencer.hasPending()) {
                    this.activeSequencer.flushPending();
                }
            }
            // Reached only when every filtered frame was fed without feed returning true.
            this.inputState = InputState.MI_No_Input;
            this.lastSequencer = this.activeSequencer;
            this.pendingNotes = this.noteList;
            this.activeSegments = this.filteredNotes;
            handleReport(true, false);
            return;
        }
        // Pitches removed above stay removed here, because filteredNotes shares its Frame objects
        // with allSegments.
        computeDurations(this.allSegments);
        startRecognition(z, z2, this.activeSequencer, this.noteList, this.allSegments);
    }

    /**
     * Returns false and writes nothing when eventHandler is null. Otherwise the stream is closed
     * here, so the caller must not write to it afterwards.
     */
    public boolean exportTestCase(FileOutputStream fileOutputStream, String str, List<com.zennolia.xsrmservice.midi.MidiEvent> list) throws IOException {
        if (this.eventHandler == null) {
            return false;
        }
        XmlSerializer serializer = Xml.newSerializer();
        String property = System.getProperty("line.separator");
        serializer.setOutput(fileOutputStream, "UTF-8");
        serializer.startDocument("UTF-8", true);
        serializer.text(property);
        serializer.startTag(null, "testcase");
        serializer.text(property);
        serializer.startTag(null, "comments");
        AudioManager audioManager = (AudioManager) this.context.getSystemService("audio");
        // Stream type 3 is AudioManager.STREAM_MUSIC, whose current and maximum volume go into the
        // comments element.
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        int streamVolume = audioManager.getStreamVolume(3);
        serializer.text("SDK: " + XSRMService.getVersion() + ", Device: " + Build.BRAND + "(" + Build.MODEL + "), App: " + this.context.getPackageName() + ", Sys Vol: " + String.valueOf(streamVolume) + "(" + String.valueOf(streamMaxVolume) + ")");
        serializer.endTag(null, "comments");
        serializer.text(property);
        serializer.startTag(null, "midi");
        serializer.text("1");
        serializer.endTag(null, "midi");
        serializer.text(property);
        serializer.startTag(null, "book_id");
        serializer.text(String.format("%d", this.currentPiece.bookId));
        serializer.endTag(null, "book_id");
        serializer.text(property);
        serializer.startTag(null, "piece_id");
        serializer.text(String.format("%d", this.currentPiece.pieceId));
        serializer.endTag(null, "piece_id");
        serializer.text(property);
        serializer.startTag(null, "play_mode");
        // The mode is written as its enum ordinal, so reordering PracticeMode changes the meaning
        // of exported files.
        serializer.text(String.format("%d", this.mode.ordinal()));
        serializer.endTag(null, "play_mode");
        serializer.text(property);
        serializer.startTag(null, "hand_mode");
        serializer.text(String.format("%d", this.currentIndex));
        serializer.endTag(null, "hand_mode");
        serializer.text(property);
        serializer.startTag(null, "task_index");
        serializer.text(String.format("%d", this.loopCount));
        serializer.endTag(null, "task_index");
        serializer.text(property);
        // The listener's elements are placed between task_index and volume_scale.
        this.listener.writeState(serializer);
        serializer.startTag(null, "volume_scale");
        serializer.text(String.format("%.3f", com.zennolia.xsrmservice.audio2.VolumeControl.scale));
        serializer.endTag(null, "volume_scale");
        serializer.text(property);
        serializer.startTag(null, "volume_gain");
        serializer.text(String.format("%.3f", this.volume));
        serializer.endTag(null, "volume_gain");
        serializer.text(property);
        serializer.startTag(null, "pitch_factor");
        serializer.text(String.format("%.8f", this.pitchFactor));
        serializer.endTag(null, "pitch_factor");
        serializer.text(property);
        int i = com.zennolia.xsrmservice.midi.MidiController.DEFAULT_FLAGS;
        String str2 = "" + "    ";
        String str3 = str2 + "    ";
        serializer.text("");
        serializer.startTag(null, "midi_events");
        serializer.text(property);
        for (int i2 = 0; i2 < list.size(); i2++) {
            com.zennolia.xsrmservice.midi.MidiEvent event = list.get(i2);
            serializer.text(str2);
            serializer.startTag(null, "midi_event");
            serializer.text(property);
            serializer.text(str3);
            serializer.startTag(null, "timestamp");
            // Only the timestamp of each event is written to the XML.
            serializer.text(String.valueOf(event.timestamp));
            serializer.endTag(null, "timestamp");
            serializer.text(property);
            serializer.text(str2);
            serializer.endTag(null, "midi_event");
            serializer.text(property);
        }
        serializer.text("");
        serializer.endTag(null, "midi_events");
        serializer.text(property);
        writeOptionsXml(serializer);
        serializer.startTag(null, "sound_file");
        serializer.text(str);
        serializer.endTag(null, "sound_file");
        serializer.endTag(null, "testcase");
        serializer.text(property);
        serializer.endDocument();
        fileOutputStream.flush();
        fileOutputStream.close();
        Date exportDate = com.zennolia.xsrmservice.model.ChartUtils.lastExport;
        // mkdir creates only the last directory level.
        File file = new File(com.zennolia.xsrmservice.detect.CacheCleaner.getCachePath());
        if (!file.exists()) {
            file.mkdir();
        }
        // The MIDI copy goes into the cache directory under the same name that was recorded in
        // sound_file.
        com.zennolia.xsrmservice.model.ChartUtils.writeMidiFile(new File(file, str).getAbsolutePath(), list, 4, 4, 62.5d);
        return true;
    }
}
