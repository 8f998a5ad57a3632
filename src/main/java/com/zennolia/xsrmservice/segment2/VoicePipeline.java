/*
 * Turns audio frames into note segments. onFrame feeds each Sampler's data into an AudioRecorder
 * and takes at most one detected pitch. It wraps that pitch, with its time, volume and buffer
 * position, in a TrackRecord and passes it to a VoiceSegmenter. Each NoteEvent the segmenter
 * returns goes through emitSegment, which either makes it currentSegment, reporting the one it
 * replaces to the listener, or stretches currentSegment. flush drains the segmenter and reports
 * the last note as final. The constructor builds the pitch table, detector, recorder and segmenter
 * that every other method relies on.
 */
package com.zennolia.xsrmservice.segment2;

import com.zennolia.xsrmservice.PracticeSession;
import com.zennolia.xsrmservice.audio2.Sampler;
import com.zennolia.xsrmservice.metrics.AudioRecorder;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.metrics.StaticToneCurve;
import com.zennolia.xsrmservice.metrics.ToneCurve;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.TrackRecord;

import java.util.ArrayList;

public class VoicePipeline {

  /**
   * Cast to PracticeSession whenever a note is reported, so any other implementation fails with a
   * ClassCastException at that point.
   */
  private SegmentListener listener = null;

  private int sampleRate = 48000;
  private PitchTable noteMapper = null;
  private ToneCurve pitchDetector = null;
  private AudioRecorder audioReader = null;
  /**
   * The pitch polled on the last frame, passed back to countSamples; null after a frame that
   * yielded no pitch.
   */
  private AudioRecorder.ChartPoint currentPitch = null;
  /**
   * The latest NoteEvent from the segmenter, waiting to be handled by emitSegment.
   */
  private NoteEvent pendingSegment = null;
  public NoteEvent currentSegment = null; //当前未处理完毕的的片段
  /**
   * Set true by emitSegment and false by pause(); isRunning returns it unchanged.
   */
  private boolean paused = false;
  /**
   * Built through createSegmenter, so a subclass can supply its own segmenter.
   */
  protected VoiceSegmenter segmenter;


  /**
   * Returns true only when a pitch was polled for this frame. In that case the record is built,
   * the recorder is cleared and flushed, and the segmenter is fed. Exceptions from the segmenter
   * are printed and swallowed, so the frame still returns true.
   */
  public boolean onFrame(Sampler samplerItem, int conveysInfo, Sampler nextSample) {
    boolean result = true;
    long time = samplerItem.timestamp;
    double voice = samplerItem.average;
    audioReader.feed(samplerItem.data);

    int pitchCount = 0;
    AudioRecorder.ChartPoint pitch = null;
    // Only one pitch is taken per frame, even if the recorder holds more.
    if (audioReader.countSamples(currentPitch) > 0) {
      pitch = audioReader.poll();
      if (pitch != null) {
        pitchCount++;
      }
    }

    if (pitchCount > 0) {
      currentPitch = pitch;
      result = true;
    } else {
      currentPitch = null;
      result = false;
    }
    if (result) {
      TrackRecord trackRecord = new TrackRecord();
      // 12 semitones per octave; 0.30103 is log10(2)
      int noteValue = (int) (Math.log10(pitch.frequency / audioReader.getRate()) * 12.0 / 0.3010299956639812 + 39.5);
      // Slot counts semitones above the recorder's rate. A frequency of twice getRate() gives
      // log10(2)·12/log10(2) = 12, plus 39.5 is 51.5, truncated to 51.
      trackRecord.slot = noteValue;
      trackRecord.pitch = pitch;

      trackRecord.time = time;
      trackRecord.volume = voice;
      trackRecord.frameTime = conveysInfo;
      trackRecord.bufferIndex = samplerItem.bufferIndex;
      trackRecord.sampleIndex = samplerItem.sampleIndex;


      audioReader.clear();
      audioReader.flush();
      try {
        // sampleRate is used by the segmenter to size its short-gap window between two notes.
        NoteEvent changedTrackRecord = segmenter.addSample(trackRecord, sampleRate);
        if (changedTrackRecord != null) {
          pendingSegment = changedTrackRecord;
          emitSegment();
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Drops pitch and segment state without notifying the listener; unlike flush, a pending
   * currentSegment is discarded rather than reported.
   */
  public void reset() {
    currentPitch = null;
    segmenter.reset();
    pendingSegment = null;
    currentSegment = null;
  }

  /**
   * Clears the same state as reset; the recorder and listener stay in place.
   */
  public void release() {
    currentPitch = null;
    segmenter.reset();
    pendingSegment = null;
    currentSegment = null;
  }

  /**
   * segmentDuration ends up in a static threshold, so it changes every VoiceSegmenter, not just
   * this pipeline's.
   */
  public void configure(int sampleRate, int segmentDuration) {
    this.sampleRate = sampleRate;
    audioReader.setSampleRate(sampleRate);
    segmenter.setFrameLength(segmentDuration);
  }


  /**
   * Order matters here: the pitch table must have its reference set and its notes built before its
   * base frequency is handed to the recorder.
   */
  public VoicePipeline(SegmentListener listener, int sampleRate, int segmentDuration) {
    new ArrayList<>();
    this.listener = listener;
    this.sampleRate = sampleRate;
    noteMapper = new PitchTable();
    pitchDetector = new StaticToneCurve();
    audioReader = new AudioRecorder(sampleRate, pitchDetector);
    noteMapper.setReferenceFrequency(261.62);
    noteMapper.buildNotes();
    audioReader.setBase(noteMapper.getBaseFrequency());
    segmenter = createSegmenter();
    segmenter.setFrameLength(segmentDuration);
  }


  /**
   * The note spans its samples (first to last); one with fewer than minSamples samples is too short to be a note
   * of its own and gets no length.
   */
  private static void trim(NoteEvent note, int minSamples) {
    // With frameThreshold 7, a note of 5 records gets endTime = startTime, which emitSegment
    // treats as too short to stand alone.
    if (note.records.size() < minSamples) {
      note.endTime = note.startTime;
    } else {
      note.startTime = note.firstTime;
      note.endTime = note.lastTime;
    }
  }

  /**
   * A note of positive length closes currentSegment: the old note's duration becomes the gap
   * between the two start times, and it is reported as not final. A zero-length note can only push
   * currentSegment's endTime later.
   */
  private void emitSegment() {
    // Guards against handling and reporting the same NoteEvent twice.
    if (pendingSegment == currentSegment) {
      return;
    }
    trim(pendingSegment, VoiceSegmenter.frameThreshold);
    if (!paused) {
      paused = true;
    }

    if (pendingSegment.endTime > pendingSegment.startTime) {
      if (currentSegment != null) {
        NoteEvent finishedSegment = currentSegment;
        currentSegment.duration = pendingSegment.startTime - currentSegment.startTime;
        // Carries over the continuation note that the segmenter linked to the previous cut.
        pendingSegment.prevLink = currentSegment.nextLink;
        currentSegment = pendingSegment;
        ((PracticeSession) listener).addNote(finishedSegment, false);
      } else {
        currentSegment = pendingSegment;
      }
    } else if (currentSegment != null && pendingSegment.endTime > currentSegment.endTime) {
      //延展的状态
      currentSegment.endTime = pendingSegment.endTime;
    }

  }


  /**
   * Only frameTime of buffered records and of pendingSegment is shifted; currentSegment keeps its
   * times.
   */
  public void offsetTimes(int frameTime) {
    segmenter.shiftTimes(frameTime);
    if (pendingSegment != null) {
      pendingSegment.offset(frameTime);
    }
  }

  public long elapsedSince(long time) {
    long lastTime = segmenter.getLastTime();
    // lastTime of 0 means no sample since reset or clearTime, and then 0 is returned instead of a
    // difference.
    return lastTime != 0L ? time - lastTime : 0L;
  }


  public void setLowestPitch(int playRange) {
    // For example, a playRange of 88 gives 44 keys, so the note at index 43 sets the recorder's
    // lowest frequency.
    int totalKeys = playRange / 2;
    int halfPianoIndex = totalKeys - 1;
    String halfPiano = noteMapper.getFullName(halfPianoIndex);
    double pitch = noteMapper.getFrequency(halfPiano);

    audioReader.setLowestFrequency(pitch);
  }

  public void pause() {
    paused = false;
  }

  /** A note has been emitted since the last pause. */
  public boolean isRunning() {
    return paused;
  }

  public void clearPitch() {
    currentPitch = null;
  }

  protected VoiceSegmenter createSegmenter() {
    return new VoiceSegmenter();
  }

  /**
   * If the segmenter yields nothing, currentSegment is reported as final. A new note is emitted
   * first, and it is reported only if it became currentSegment. If npv is currentSegment itself,
   * nothing is reported.
   */
  public void flush() {
    NoteEvent npv = segmenter.flush();
    if (npv == null) {
      if (currentSegment != null) {
        ((PracticeSession) listener).addNote(this.currentSegment, true);
        currentSegment = null;
      }
    } else if (npv != currentSegment) {
      pendingSegment = npv;
      emitSegment();
      // A note too short to become current has only stretched currentSegment, which stays set and
      // is not reported here.
      if (currentSegment == npv) {
        ((PracticeSession) listener).addNote(this.currentSegment, true);
      }
    }
    segmenter.reset();
    pendingSegment = null;
  }


  public ToneCurve getPitchDetector() {
    return pitchDetector;
  }

  public int getSampleRate() {
    return sampleRate;
  }

  /**
   * True while the segmenter still buffers any record.
   */
  public boolean hasSegments() {
    return segmenter.size() != 0;
  }

  public void resetClock() {
    segmenter.clearTime();
  }

  public interface SegmentListener {

  }

}
