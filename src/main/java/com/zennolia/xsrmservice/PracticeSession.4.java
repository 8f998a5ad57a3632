package com.zennolia.xsrmservice;

import android.util.SparseArray;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Marker;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.NoteGroup;
import com.zennolia.xsrmservice.model.NotePair;
import com.zennolia.xsrmservice.model.NotePosition;
import com.zennolia.xsrmservice.model.Performance;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.RecordingInfo;
import com.zennolia.xsrmservice.model.RecordingResult;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.TempoAnalysis;
import com.zennolia.xsrmservice.recorder.RecordState;
import com.zennolia.xsrmservice.segment2.VoicePipeline;
import com.zennolia.xsrmservice.tracking.NoteTracker;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

/**
 * Encapsulates the state and processing for a single practice/recording session.
 */
public class PracticeSession implements BeatDetector.OnsetListener, NoteTracker.NoteListener, VoicePipeline.SegmentListener, PracticeCallback {

    boolean hasPendingInput;
    boolean capturing;
    PlayerListener listener;
    protected boolean isPaused;
    SoloPiece currentPiece;
    protected boolean beatCheckEnabled;
    //playing
    VoicePipeline audioPlayer;
    IntelligentSegmentManager segmentManager;
    boolean useMidiFile;
    protected String currentPieceName;
    protected boolean isCancelled;
    double durationSeconds;
    protected Thread playbackThread2;
    long lastBeatTime;
    protected DatagramSocket socket;
    List<Criteria> noteList;
    private boolean enabled = true;
    XSServiceEnums.PracticeMode mode;
    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
    InputState inputState;
    boolean ready;
    XSRMPracticeResult practiceResult;
    protected List<Criteria> pendingNotes;
    protected ThresholdCurve audioFormat;
    protected Stack<RecordState> undoStack;
    protected String bookId;

    enum InputState {
        MI_No_Input,
        MI_Has_Input,
        MI_Recognized,
        MI_Recog_No_Input,
        MI_Report_Generating,
        MI_Report_Generated
    }

    /**
     * Derives the tempo, octave shift and over-long notes for one performance and stores them in
     * the matched segment's TempoAnalysis. It then applies timing and evaluates. Any failure ends
     * in reportError(1) and nothing is thrown back. A missing segment is not checked for here.
     */
    public void analyzePerformance(Performance performance) {
        if (capturing) {
            setCapturing(false);
        }
        RecordingInfo info = performance.info;
        SessionScore session = segmentManager.findSegment(info.bookId, info.pieceId, info.playMode);
        List<NoteEvent> notes = performance.notes;
        List<NotePair> pairs = performance.pairs;
        List<PhraseItem> items = performance.getPhraseItems();
        // There must be at least one note, and at least two when the first is a leading note. The
        // leading note's start time moves onto the second note.
        NoteEvent first = notes.get(0);
        if (first.leading) {
            NoteEvent second = notes.get(1);
            second.previous = first;
            second.startTime = first.startTime;
        }
        HashSet<Integer> flaggedIndices = new HashSet<>();
        HashSet<Integer> type6Indices = new HashSet<>();
        HashSet<Integer> type7Indices = new HashSet<>();
        int itemCount = items.size();
        boolean hasUnplayed = false;
        // Type 6 and type 7 items flag their note index, which is then left out of the octave
        // counts and beat lengths. A type 5 item with value 0 only raises hasUnplayed.
        for (int i = 0; i < itemCount; i++) {
            PhraseItem item = items.get(i);
            int type = item.type;
            if (type == 6) {
                type6Indices.add(item.noteIndex);
            } else {
                if (type != 7) {
                    if (type == 5 && item.value == 0) {
                        hasUnplayed = true;
                    }
                    continue;
                }
                type7Indices.add(item.noteIndex);
            }
            flaggedIndices.add(item.noteIndex);
        }
        // note index -> criteria index
        SparseArray<Integer> criteriaByNote = new SparseArray<>();
        int pairCount = pairs.size();
        int twoOctavesUpCount = 0;
        int octaveDownCount = 0;
        int octaveUpCount = 0;
        int checkedCount = 0;
        for (int i = 0; i < pairCount; i++) {
            NotePair pair = pairs.get(i);
            // Only the first pair seen for a note index sets its criteria index. Later pairs for
            // the same note are ignored.
            if (criteriaByNote.indexOfKey(pair.noteIndex) < 0) {
                criteriaByNote.append(pair.noteIndex, pair.criteriaIndex);
            }
            if (!flaggedIndices.contains(pair.noteIndex)) {
                checkedCount++;
                Marker marker = (Marker) pair.marker;
                if (marker.octaveUp) {
                    octaveUpCount++;
                }
                if (marker.octaveDown) {
                    octaveDownCount++;
                }
                if (marker.twoOctavesUp) {
                    twoOctavesUpCount++;
                }
            }
        }
        // If every paired note is flagged, checked is 0 and the ratios become NaN. NaN > 0.6 is
        // false, so no octave shift is detected.
        double checked = checkedCount;
        double octaveUpRatio = octaveUpCount / checked;
        ArrayList<Double> beatLengths = new ArrayList<>();
        int lastNote = notes.size() - 1;
        SoloPiece piece = session.piece;
        double twoOctavesUpRatio = twoOctavesUpCount / checked;
        // Beats slower than 80% of the score tempo are dropped. At 100 bpm the limit is 60000 / 80
        // = 750 ms per beat.
        double maxBeatLength = 60000.0 / (piece.bpm * 0.8);
        double octaveDownRatio = octaveDownCount / checked;
        double sumSquares = 0.0;
        double sum = 0.0;
        for (int i = 0; i < lastNote; i++) {
            // The last note, flagged notes, notes just before a type 7 item, and notes on the
            // final criteria are skipped. Their durations would distort the beat length.
            if (!flaggedIndices.contains(i) && !type7Indices.contains(i + 1)) {
                int criteriaIndex = criteriaByNote.get(i, Integer.valueOf(-1));
                if (criteriaIndex != -1 && criteriaIndex != session.criteria.size() - 1) {
                    NoteEvent note = notes.get(i);
                    if (note.duration != 0L) {
                        double beats = session.criteria.get(criteriaIndex).getBeats();
                        double beatLength = note.duration / beats;
                        if (!(beatLength > maxBeatLength)) {
                            beatLengths.add(Double.valueOf(beatLength));
                            sum += beatLength;
                            sumSquares += beatLength * beatLength;
                        }
                    }
                }
            }
        }
        int beatCount = beatLengths.size();
        boolean analyzed;
        if (beatCount < 1) {
            analyzed = false;
        } else {
            TempoAnalysis tempo = new TempoAnalysis();
            session.tempo = tempo;
            // The checks are tested in order and at most one shift is set: octave up, then octave
            // down, then two octaves up.
            tempo.octaveUp = octaveUpRatio > 0.6;
            if (!tempo.octaveUp) {
                tempo.octaveDown = octaveDownRatio > 0.6;
                if (!tempo.octaveDown) {
                    tempo.twoOctavesUp = twoOctavesUpRatio > 0.6;
                }
            }
            tempo.longNotes = new HashSet<>();
            session.tempo.heldNotes = new SparseArray<>();
            session.tempo.hasUnplayed = hasUnplayed;
            SparseArray<NoteEvent> shiftedNotes = new SparseArray<>();
            int pairTotal = pairs.size();
            TempoAnalysis current = session.tempo;
            // Under the detected shift, paired notes whose marker disagrees are also collected for
            // correction.
            if (current.octaveUp) {
                for (int i = 0; i < pairTotal; i++) {
                    NotePair pair = pairs.get(i);
                    if (!((Marker) pair.marker).octaveUp) {
                        NoteEvent note = notes.get(pair.noteIndex);
                        shiftedNotes.append(pair.noteIndex, note);
                    }
                }
            } else if (current.octaveDown) {
                for (int i = 0; i < pairTotal; i++) {
                    NotePair pair = pairs.get(i);
                    if (!((Marker) pair.marker).octaveDown) {
                        NoteEvent note = notes.get(pair.noteIndex);
                        shiftedNotes.append(pair.noteIndex, note);
                    }
                }
            } else if (current.twoOctavesUp) {
                for (int i = 0; i < pairTotal; i++) {
                    NotePair pair = pairs.get(i);
                    if (!((Marker) pair.marker).twoOctavesUp) {
                        NoteEvent note = notes.get(pair.noteIndex);
                        shiftedNotes.append(pair.noteIndex, note);
                    }
                }
            }
            // key numbers to frequencies, relative to middle C (261.63 Hz)
            double lowFrequency = Math.pow(1.0594630943592953, session.piece.lowestKey - 1.5 - 39.0) * 261.63;
            double highFrequency = Math.pow(1.0594630943592953, session.piece.highestKey + 1.5 - 39.0) * 261.63;
            TempoAnalysis shift = session.tempo;
            // The range band moves with the shift. A note is collected if it lies above the
            // shifted band but still above its lower edge once shifted back.
            if (shift.octaveUp) {
                double low = lowFrequency / 2.0;
                double high = highFrequency / 2.0;
                int noteCount = notes.size();
                for (int i = 0; i < noteCount; i++) {
                    NoteEvent note = notes.get(i);
                    double frequency = note.frequency;
                    if (frequency > high && frequency / 2.0 > low) {
                        // SparseArray.append keeps the keys sorted even when a key arrives out of
                        // order. A note collected twice is stored once, so keyAt walks the indices
                        // in ascending order.
                        shiftedNotes.append(i, note);
                    }
                }
            } else if (shift.octaveDown) {
                double low = lowFrequency * 2.0;
                double high = highFrequency * 2.0;
                int noteCount = notes.size();
                for (int i = 0; i < noteCount; i++) {
                    NoteEvent note = notes.get(i);
                    double frequency = note.frequency;
                    if (frequency < low && frequency * 2.0 < high) {
                        shiftedNotes.append(i, note);
                    }
                }
            } else if (shift.twoOctavesUp) {
                double low = lowFrequency / 4.0;
                double high = highFrequency / 4.0;
                int noteCount = notes.size();
                for (int i = 0; i < noteCount; i++) {
                    NoteEvent note = notes.get(i);
                    double frequency = note.frequency;
                    if (frequency > high && frequency / 4.0 > low) {
                        shiftedNotes.append(i, note);
                    }
                }
            }
            int shiftedCount = shiftedNotes.size();
            if (shiftedCount > 0) {
                // split the shifted notes into runs of consecutive, close notes
                ArrayList<NoteGroup> groups = new ArrayList<>();
                NoteGroup group = new NoteGroup();
                groups.add(group);
                int previousIndex = shiftedNotes.keyAt(0);
                NoteEvent firstNote = shiftedNotes.valueAt(0);
                group.add(firstNote, previousIndex, 0.0);
                int i = 1;
                while (i < shiftedCount) {
                    int index = shiftedNotes.keyAt(i);
                    NoteEvent note = shiftedNotes.valueAt(i);
                    // A run breaks when the note indices are not consecutive or when the gap from
                    // firstNote reaches 200 ms.
                    if (index != previousIndex + 1 || NoteEvent.gapBetween(firstNote, note) >= 200L) {
                        group = new NoteGroup();
                        groups.add(group);
                    }
                    group.add(note, index, 0.0);
                    i++;
                    previousIndex = index;
                }
                // Only runs no longer than a sixteenth note get the factor. At 120 bpm that is 500
                // / 4 = 125 ms.
                double shortLength = 60000.0 / session.piece.bpm / 4.0;
                TempoAnalysis result = session.tempo;
                // The factor matches the band scaling above: 0.5 for octave up, 2.0 for octave
                // down and 0.25 for two octaves up.
                double factor = result.octaveUp ? 0.5 : result.octaveDown ? 2.0 : result.twoOctavesUp ? 0.25 : 1.0;
                int groupCount = groups.size();
                for (int j = 0; j < groupCount; j++) {
                    NoteGroup run = groups.get(j);
                    if (run.duration <= shortLength) {
                        run.applyFactor(factor);
                    }
                }
            }
            double count = beatCount;
            double mean = sum / count;
            // Beat lengths within one population standard deviation of the mean are averaged. For
            // 400, 500 and 600 ms the mean is 500, the deviation about 81.6 and only 500 falls
            // inside.
            double deviation = Math.sqrt(sumSquares / count - mean * mean);
            double upper = mean + deviation;
            double lower = mean - deviation;
            int inRange = 0;
            double inRangeSum = 0.0;
            for (int i = 0; i < beatCount; i++) {
                double length = beatLengths.get(i);
                if (length >= lower && length <= upper) {
                    inRangeSum += length;
                    inRange++;
                }
            }
            double estimatedBpm = session.estimateBpm(pairs);
            TempoAnalysis analysis = session.tempo;
            double measuredBpm = 60000.0 / (analysis.msPerBeat = inRangeSum / inRange);
            double bpm = session.piece.bpm;
            double estimatedDiff = estimatedBpm - bpm;
            double measuredDiff = measuredBpm - bpm;
            // Whichever tempo is closer to the score's bpm wins. With a score at 100 bpm, an
            // estimate of 96 and a measurement of 110, msPerBeat becomes 60000 / 96 = 625.
            if (Math.abs(estimatedDiff) < Math.abs(measuredDiff)) {
                analysis.msPerBeat = 60000.0 / estimatedBpm;
            }
            int noteTotal = notes.size();
            for (int i = 0; i < noteTotal; i++) {
                int criteriaIndex = criteriaByNote.get(i, Integer.valueOf(-1));
                if (criteriaIndex != -1) {
                    NoteEvent note = notes.get(i);
                    long duration = note.duration;
                    // Only the final note may have its zero duration rebuilt from its end and
                    // start times. Other zero-length notes are never judged long.
                    if (duration == 0L && i == noteTotal - 1) {
                        duration = note.endTime - note.startTime;
                    }
                    // A note counts as long past 1.3 times its written beats, so a one-beat note
                    // at 500 ms per beat must exceed 650 ms.
                    if (duration != 0L && duration / session.tempo.msPerBeat > session.criteria.get(criteriaIndex).getBeats() * 1.3) {
                        // When the next criteria is a continuation, the note is stored as held,
                        // keyed by note index with its criteria index. Otherwise it is stored as a
                        // plain long note.
                        if (session.continuedIndices.contains(criteriaIndex + 1)) {
                            session.tempo.heldNotes.append(i, criteriaIndex);
                        } else {
                            session.tempo.longNotes.add(note);
                        }
                    }
                }
            }
            analyzed = true;
        }
        boolean evaluated;
        if (analyzed) {
            // durationSeconds is converted to milliseconds here.
            session.applyTiming(lastBeatTime, (long) (durationSeconds * 1000.0));
            evaluated = session.evaluate(performance.notes);
        } else {
            evaluated = false;
        }
        if (!evaluated) {
            reportError(1);
        }
    }

    /**
     * 最终分析报告计算
     */
    public void buildPracticeResult(RecordingResult results, List<PhraseItem> phrases) {
        // Playback is paused before the lookup and reset afterwards, whether or not a report is
        // built.
        audioPlayer.pause();
        RecordingInfo recordingInfo = results.info;
        SessionScore session = segmentManager.findSegment(recordingInfo.bookId, recordingInfo.pieceId, recordingInfo.playMode);

        // The state advances to MI_Report_Generated only when a matching segment exists.
        if (session != null && InputState.MI_Report_Generated != inputState) {
            inputState = InputState.MI_Report_Generated;
        }

        audioPlayer.reset();
        AppConfig.testMode = false;

        // Below 60 the result is not filled or delivered. Playback has already been reset and
        // testMode cleared.
        if (recordingInfo.totalScore < 60) {
            reportError(1);
            return;
        }

        // 1. 提前取出本次运行的全量判定数据池
        List<PhraseItem> events = results.phraseItems;

        // 2. 收尾与基础元数据注入
        practiceResult.end_time = System.currentTimeMillis();
        practiceResult.book_id = currentPiece.bookId;
        practiceResult.piece_id = currentPiece.pieceId;
        practiceResult.play_mode = mode.ordinal();

        practiceResult.total_score = recordingInfo.totalScore;
        practiceResult.completeness = recordingInfo.completeness;
        practiceResult.pitch_accuracy = recordingInfo.pitchAccuracy;
        practiceResult.beat_accuracy = recordingInfo.beatAccuracy;
        practiceResult.pitch_accuracy = recordingInfo.pitchAccuracy;
        practiceResult.continuity = recordingInfo.continuity;

        practiceResult.total_devi = recordingInfo.totalDeviation;
        practiceResult.all_finished = true;

        // 3. 按类型整理 XSEchoMark 明细数据 (extraData)
        SparseArray<List<XSEchoMark>> mesL = new SparseArray<>();
        int size = events.size();
        for (int i = 0; i < size; i++) {
            PhraseItem item = events.get(i);
            List<XSEchoMark> marks = mesL.get(item.type);
            if (marks == null) {
                marks = new ArrayList<>();
                mesL.put(item.type, marks);
            }
            XSEchoMark mark = new XSEchoMark();
            int criteriaIndex = item.getCriteriaIndex();
            // Every item's criteria index must be valid for the matched segment.
            Criteria criteria = session.criteria.get(criteriaIndex);
            NotePosition position = criteria.symbol.position;
            int x = position.x;
            if (item.type == 7) {
                // Type 7 marks are drawn 37 units left of the note position.
                x -= 37;
            }
            mark.x = x;
            mark.y = position.y;
            mark.u = criteria.getUnit();
            mark.s = criteria.staff;
            mark.t = item.type;
            marks.add(mark);
        }

        practiceResult.extraData = mesL;

        // 4. 最终结果标记与派发
        practiceResult.recording_path = null;
        practiceResult.error = 0;
        practiceResult.message = "正常生成报告";

        // 5. 将最终打包好的结果回调给客户端
        if (listener != null) {
            listener.onPracticeResult(practiceResult);
        }
    }

}
