/*
 * Static helpers that turn groups of Tracks from a SoloPiece into Criteria entries, shift rendered
 * Series in a LayerRenderer, write PCM samples and note events to files, accumulate frame and
 * note-event data, and test peak shapes across lists of FrameData. The four criteria builders
 * share one pattern. A first pass makes one base Criteria per usable track, parsing its
 * '|'-separated tags into note ids and frequencies. A second pass adds one continuation Criteria
 * per extra beat a long track covers, and the results are then merged into the caller's list or
 * map. appendCriteriaList records thresholds under the same levelKey and modeKey keys that
 * fillCriteria reads back from its history map, and formatMeasureText reuses the static timeFormat
 * and scratchDate fields on every call.
 */
package com.zennolia.xsrmservice.model;

import android.util.SparseArray;

import com.zennolia.xsrmservice.CalibrationSample;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.audio2.WavHeaderWriter;
import com.zennolia.xsrmservice.detect.CacheCleaner;
import com.zennolia.xsrmservice.metrics.AudioRecorder.ChartPoint;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.midi.NoteOffEvent;
import com.zennolia.xsrmservice.midi.NoteOnEvent;
import com.zennolia.xsrmservice.render.ElementGroup;
import com.zennolia.xsrmservice.render.LayerRenderer;
import com.zennolia.xsrmservice.render.Series;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * All members are static, so the class is used without instances.
 */
public class ChartUtils {

    /**
     * Formats a millisecond value as minutes, seconds and milliseconds; the static block sets UTC
     * so no zone offset is added. Example: 75250 formats as 01:15.250, and 3675250 also gives
     * 01:15.250 because hours are not in the pattern.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss.SSS", Locale.US);
    /**
     * Shared Date that formatMeasureText resets with setTime before each format instead of making
     * a new Date per call.
     */
    public static Date scratchDate = new Date();

    static {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    /**
     * Shifts every Series of every track in the list by one common amount, chosen so the first
     * linked Series of the first track starts at the view position of beatLength. Precondition:
     * the list holds at least one track, since get(0) runs first.
     */
    public static void alignFirstNoteGroup(List<Track> secondaryGroups, double beatLength, LayerRenderer server) {
        Series first = null;

        Track firstTrack = secondaryGroups.get(0);
        // A lone track whose tags are exactly "N" is left where it is; with two or more tracks the
        // first one is used as the anchor even if it is tagged "N".
        if (secondaryGroups.size() == 1 && firstTrack.tags.equals("N")) {
            return;
        }

        // Find first note event, if possible.
        Iterator<Map.Entry<String, ElementGroup>> iter = firstTrack.itemsByName.entrySet().iterator();
        // Only the first entry yielded by itemsByName's iterator is searched; the anchor is the
        // first of its elements with a non-null leftLink whose series is also non-null.
        if (iter.hasNext()) {
            ElementGroup elements = iter.next().getValue();
            int len = elements.elements.size();
            for (int i = 0; i < len; i++) {
                Series series = elements.elements.get(i).leftLink == null ? null : elements.elements.get(i).leftLink.series;
                if (series != null) {
                    first = series;
                    break;
                }
            }
        }

        if (first == null) {
            // No suitable anchor.
            return;
        }

        double expectedLeft = server.scaleToView(beatLength);

        // Example: if scaleToView(beatLength) is 120 and the anchor's left bound is 150, shift is
        // -30 and every collected Series moves 30 units left.
        double shift = expectedLeft - first.bounds.left;
        int len = secondaryGroups.size();
        for (int i = 0; i < len; i++) {
            List<Series> links = secondaryGroups.get(i).collectLinks();
            int links_num = links.size();
            if (links_num == 0) {
                continue;
            }

            // Unlike shiftGroupTimes, each Series gets the same delta, so the spacing between them
            // is kept.
            for (int j = 0; j < links_num; j++)
                links.get(j).shiftBy(shift);
        }
    }

    /**
     * Moves the series of each track to the view position of its start, taken from the
     * weights of the tracks before it.
     * @param tracks Tracks to move.
     * @param suspectedOrder Base position.
     * @param targetInterval Divisor for the summed weights.
     * @param server Chart renderer.
     */
    public static void shiftGroupTimes(List<Track> tracks, int suspectedOrder, double targetInterval, LayerRenderer server) {
        // Requires a non-empty list; as in alignFirstNoteGroup, a single track tagged exactly "N"
        // is not moved.
        Track firstTrack = tracks.get(0);
        if (tracks.size() == 1 && firstTrack.tags.equals("N")) {
            return;
        }

        // Running sum of the weights of the tracks before the current one; tracks without links
        // still add their weight, so later tracks keep their place.
        double stamp = 0;

        // Multiplier applied to stamp / targetInterval, read once from the renderer.
        int pitch = server.getCount();

        int len = tracks.size();
        for (int i = 0; i < len; i++) {
            Track thisTrack = tracks.get(i);
            List<Series> links = thisTrack.collectLinks();
            int links_num = links.size();
            if (links_num > 0)
            {
                // Position before view scaling. Example: suspectedOrder 100, getCount 8,
                // targetInterval 4, weights 2 then 3: the first track gets 100 and the second 100
                // + 2 / 4 * 8 = 104; scaleToView is then applied to the whole sum, suspectedOrder
                // included.
                double sd = suspectedOrder + stamp / targetInterval * pitch;
                sd = server.scaleToView(sd);

                // Shift links.
                for (int j = 0; j < links_num; j++) {
                    Series series = links.get(j);
                    // Each Series gets its own delta, sd minus its current left bound, rather than
                    // one shared delta for the track.
                    series.shiftBy(sd - series.bounds.left);
                }
            }

            stamp += thisTrack.weight;
        }
    }


    /**
     * Builds criteria for every group of tracks at the thresholds stored in history and
     * merges them into the existing criteria.
     * @param part {@link SoloPiece}
     * @param beatOfInterest Groups of tracks.
     * @param orderOfInterest Existing criteria, indexed by threshold.
     * @param isTwo Whether the tracks fill the secondary state.
     * @param pitchTable Note lookup, may be null.
     * @param history Thresholds by track key.
     * @return false when a threshold has no existing criteria.
     */
    public static boolean fillCriteria(SoloPiece part, SparseArray<List<Track>> beatOfInterest, List<Criteria> orderOfInterest, boolean isTwo, PitchTable pitchTable, Map<String, Integer> history) {
        // Groups are visited in SparseArray index order, that is by ascending key; each group
        // builds its own list and is merged before the next group starts, so a failure in a later
        // group leaves earlier groups already merged.
        int bar = beatOfInterest.size();
        for (int i = 0; i < bar; i++) {
            List<Track> tracks = beatOfInterest.valueAt(i);
            List<Criteria> _orderOfInterest = new ArrayList<>();
            double offset = part.beatLength;
            int beatDuration = part.beatsPerMeasure;
            Criteria SPhare;
            List<Criteria> _loopPhare = new ArrayList<>();

            // Prepare loop segments.
            for (Track track: tracks) {
                // Tracks with zero weight yield no criteria at all.
                if (track.weight == 0.f) {
                    continue;
                }

                // The threshold comes from history by levelKey, falling back to modeKey only when
                // mode is positive; a track found under neither key is skipped.
                Integer level_beat = history.get(track.levelKey());
                if (level_beat == null) {
                    if (track.mode > 0) {
                        level_beat = history.get(track.modeKey());
                    }
                }
                if (level_beat == null) {
                    continue;
                }

                int i_beat = level_beat.intValue();

                // Base criterion: threshold is the stored history value, and startIndex,
                // resultIndex and endIndex take the track's startIndex, endIndex and focusIndex
                // respectively.
                SPhare = new Criteria(true);
                SPhare.threshold = i_beat;
                SPhare.startIndex = track.startIndex;
                SPhare.resultIndex = track.endIndex;
                SPhare.endIndex = track.focusIndex;
                boolean hasSprit = track.hasFlagEight();
                // Continuations below take their rev flag from isSecond of this base criterion.
                SPhare.applyRevFlag(hasSprit);

                StyleState phs = new StyleState();
                if (isTwo) {
                    SPhare.secondary = phs;
                }
                else {
                    SPhare.primary = phs;
                }
                phs.data = track;
                phs.enabledIds = new HashSet<>();
                phs.weights = new SparseArray<>();
                // Tags are split on '|'. Example: tags "C4|N|E4" with a positive score and a
                // pitchTable give enabledIds and weights for the two note tokens plus the
                // secondary flag; with a zero score or a null pitchTable only the "N" token has
                // any effect.
                String[] splits = track.tags.split("\\|");
                for (String note: splits) {
                    if (note.equals("N")) {
                        phs.setSecondaryFlag(true);
                        phs.setPrimaryFlag(false);
                    }
                    else {
                        if (phs.data.score > 0 && pitchTable != null) {
                            int index = pitchTable.indexOfNote(note);
                            phs.enabledIds.add(index);
                            double freq = pitchTable.getFrequency(note);
                            phs.weights.put(index, freq);
                        }
                    }
                }

                // Recomputed after the loop, so the primary flag ends as whether any note id was
                // added, whatever an "N" token set earlier.
                phs.setPrimaryFlag(phs.enabledIds != null && phs.enabledIds.size() > 0);

                _loopPhare.add(SPhare);
            }

            int loop_cnt = _loopPhare.size();
            for (int j = 0; j < loop_cnt; j++) {
                SPhare = _loopPhare.get(j);
                _orderOfInterest.add(SPhare);

                // isTwo picks the same state that was filled in the first pass.
                StyleState item = isTwo ? SPhare.secondary : SPhare.primary;
                Track track = item.data;
                Set<Integer> primaryIds = item.enabledIds;

                int phase = track.mode;
                // resultIndex advances by one for every drop steps of j + offsetCur. Example:
                // beatLength 1, beatsPerMeasure 4 and beatUnit 4 give round(1 * 4 * 1) = 4;
                // beatLength 0.5 with the same meter gives 8. A drop of 0, as with beatsPerMeasure
                // 0, makes the division below throw ArithmeticException.
                int drop = (int)Math.round(1 / offset * beatDuration * (4.0/part.beatUnit));
                // Only tracks longer than one beatLength get continuations; once_more truncates,
                // so a weight of 2.9 with beatLength 1 gives 2 and adds one continuation at
                // threshold + 1.
                if (track.weight > offset) {
                    int once_more = (int)(track.weight / offset);
                    // mode divided by 480 and by beatLength, rounded. Example: mode 960 with
                    // beatLength 1 gives offsetCur 2.
                    int offsetCur = (int)Math.round((double)phase / 480 / offset);
                    Criteria SPharePre = SPhare;
                    // Continuations chain from the base SPharePre, not from the previous
                    // continuation: each takes base threshold + j and the base's startIndex before
                    // any adjustment.
                    for (int j_once_more = 1; j_once_more < once_more; j_once_more++) {
                        SPhare = new Criteria(true);
                        SPhare.threshold = SPharePre.threshold + j_once_more;
                        SPhare.startIndex = SPharePre.startIndex;
                        // Integer division. Example: with drop 4 and offsetCur 0, j = 1 to 3 keep
                        // the base resultIndex and j = 4 adds one; with offsetCur 2, j = 2 already
                        // adds one.
                        SPhare.resultIndex = SPharePre.resultIndex + (j_once_more + offsetCur) / drop;

                        // Keep the start index in line with a changed result index.
                        if (SPhare.resultIndex != SPharePre.resultIndex) {
                            SPhare.startIndex = part.startIndexFor(SPhare.resultIndex);
                        }

                        boolean hasSprit = SPharePre.isSecond();
                        SPhare.applyRevFlag(hasSprit);

                        // Continuation states carry no track data and have a cleared primary flag;
                        // the secondary flag is copied from the base, and the base's note ids are
                        // stored in primaryIds when isTwo, otherwise in secondaryIds.
                        if (isTwo) {
                            SPhare.secondary = new StyleState();
                            SPhare.secondary.setPrimaryFlag(false);
                            SPhare.secondary.setSecondaryFlag(SPharePre.secondary.hasSecondaryFlag());
                            SPhare.primaryIds = primaryIds;
                        }
                        else {
                            SPhare.primary = new StyleState();
                            SPhare.primary.setPrimaryFlag(false);
                            SPhare.primary.setSecondaryFlag(SPharePre.primary.hasSecondaryFlag());
                            SPhare.secondaryIds = primaryIds;
                        }

                        _orderOfInterest.add(SPhare);
                    }
                }
            }

            // Only thresholds below the existing list size have an entry to merge into.
            int oldCnt = orderOfInterest.size();
            int mixCnt = _orderOfInterest.size();
            int finish = 1;
            for (int j = 0; j < mixCnt; j++) {
                Criteria lay = _orderOfInterest.get(j);
                // Thresholds here are history values plus whole steps, so the int cast below loses
                // nothing.
                if (lay.threshold < oldCnt) {
                    // Mix this segment with existing segment.
                    Criteria SP = orderOfInterest.get((int) lay.threshold);
                    SP.merge(lay, isTwo);
                } else {
                    // Missing similar segment.
                    finish = 0;
                    // Returns false at the first out-of-range criterion; criteria of this group
                    // before it, and all earlier groups, stay merged.
                    break;
                }
            }

            if (finish == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds criteria for every group of tracks, keyed by order, and adds or merges them
     * into the given map.
     *
     * @param part             {@link SoloPiece}
     * @param beatOfInterest   Groups of tracks.
     * @param orderOfInterest  Criteria by order.
     * @param isTwo            Whether the tracks fill the secondary state.
     * @param pitchTable       Note lookup, may be null.
     */
    public static boolean fillCriteriaMap(SoloPiece part, SparseArray<List<Track>> beatOfInterest, SparseArray<Criteria> orderOfInterest, boolean isTwo, PitchTable pitchTable) {
        // Unlike fillCriteria, criteria are keyed by track.index (order) and missing entries are
        // added to the map, so no input makes this method return false.
        int bar = beatOfInterest.size();
        for (int i = 0; i < bar; i++) {
            List<Track> tracks = beatOfInterest.valueAt(i);
            SparseArray<Criteria> _orderOfInterest = new SparseArray<>();
            double offset = part.beatLength;
            int beatDuration = part.beatsPerMeasure;
            Criteria SPhare;
            List<Criteria> _loopPhare = new ArrayList<>();

            // Prepare loop segments.
            for (Track track : tracks) {
                if (track.weight == 0.f) {
                    continue;
                }

                SPhare = new Criteria(true);
                SPhare.order = track.index;
                // threshold is the order in units of beatLength * 480 and may be fractional.
                // Example: index 1920 with beatLength 1 gives 4.0; index 600 gives 1.25.
                SPhare.threshold = SPhare.order / (offset * 480);
                SPhare.startIndex = track.startIndex;
                SPhare.resultIndex = track.endIndex;
                SPhare.endIndex = track.focusIndex;
                boolean hasSprit = track.hasFlagEight();
                SPhare.applyRevFlag(hasSprit);

                StyleState phs = new StyleState();
                if (isTwo) {
                    SPhare.secondary = phs;
                } else {
                    SPhare.primary = phs;
                }
                phs.data = track;
                phs.enabledIds = new HashSet<>();
                phs.weights = new SparseArray<>();
                String[] splits = track.tags.split("\\|");
                for (String note : splits) {
                    if (note.equals("N")) {
                        phs.setSecondaryFlag(true);
                        phs.setPrimaryFlag(false);
                    } else {
                        if (phs.data.score > 0 && pitchTable != null) {
                            int index = pitchTable.indexOfNote(note);
                            phs.enabledIds.add(index);
                            double freq = pitchTable.getFrequency(note);
                            phs.weights.put(index, freq);
                        }
                    }
                }

                phs.setPrimaryFlag(phs.enabledIds != null && phs.enabledIds.size() > 0);

                _loopPhare.add(SPhare);
            }

            int loop_cnt = _loopPhare.size();
            for (int j = 0; j < loop_cnt; j++) {
                SPhare = _loopPhare.get(j);
                // A later put with the same order replaces the earlier one in this group's map, so
                // a continuation of one track can be replaced by the base of a following track at
                // that order.
                _orderOfInterest.put(SPhare.order, SPhare);

                StyleState phs = isTwo ? SPhare.secondary : SPhare.primary;
                Track track = phs.data;
                Set<Integer> primaryIds = phs.enabledIds;

                int phase = track.mode;
                // The track's index minus its mode is looked up in offsetLookup; -1 means no
                // entry, and then resultIndex keeps the drop-based estimate.
                int startIndex = track.index - phase;
                startIndex = part.offsetLookup.get(startIndex, -1);
                int drop = (int) Math.round(1 / offset * beatDuration * (4.0 / part.beatUnit));
                if (track.weight > offset) {
                    int once_more = (int) (track.weight / offset);
                    int offsetCur = (int) Math.round((double) phase / 480 / offset);
                    Criteria SPharePre = SPhare;
                    for (int j_once_more = 1; j_once_more < once_more; j_once_more++) {
                        // Each continuation sits j * beatLength * 480 after the base order,
                        // truncated to int. Example: order 1920, beatLength 0.75 and j = 1 give
                        // 1920 + 360 = 2280.
                        int startBeat = (int) (SPharePre.order + j_once_more * offset * 480);
                        SPhare = new Criteria(true);
                        SPhare.order = startBeat;
                        SPhare.threshold = SPhare.order / (offset * 480);
                        SPhare.startIndex = SPharePre.startIndex;
                        SPhare.resultIndex = SPharePre.resultIndex + (j_once_more + offsetCur) / drop;

                        // When a lookup entry exists, part.resultIndexFor and levelLookup override
                        // the estimate just made; otherwise endIndex is not assigned.
                        if (startIndex != -1) {
                            SPhare.resultIndex = part.resultIndexFor(SPhare.order, startIndex);
                            SPhare.endIndex = part.levelLookup.get(SPhare.resultIndex);
                        }

                        // Keep the start index in line with a changed result index.
                        if (SPhare.resultIndex != SPharePre.resultIndex) {
                            SPhare.startIndex = part.startIndexFor(SPhare.resultIndex);
                        }

                        boolean hasSprit = SPharePre.isSecond();
                        SPhare.applyRevFlag(hasSprit);

                        if (isTwo) {
                            SPhare.secondary = new StyleState();
                            SPhare.secondary.setPrimaryFlag(false);
                            SPhare.secondary.setSecondaryFlag(SPharePre.secondary.hasSecondaryFlag());
                            SPhare.primaryIds = primaryIds;
                        } else {
                            SPhare.primary = new StyleState();
                            SPhare.primary.setPrimaryFlag(false);
                            SPhare.primary.setSecondaryFlag(SPharePre.primary.hasSecondaryFlag());
                            SPhare.secondaryIds = primaryIds;
                        }

                        _orderOfInterest.put(SPhare.order, SPhare);
                    }
                }
            }

            // Merging runs in ascending order; an order already present is merged with merge(lay,
            // isTwo), otherwise the new Criteria object itself is stored, so later changes to it
            // show in the map.
            int mixCnt = _orderOfInterest.size();
            for (int j = 0; j < mixCnt; j++) {
                Criteria lay = _orderOfInterest.valueAt(j);
                int start = lay.order;
                Criteria SP = orderOfInterest.get(start);
                if (SP == null) {
                    // Missing similar segment.
                    orderOfInterest.put(start, lay);
                } else {
                    // Mix this segment with existing segment.
                    SP.merge(lay, isTwo);
                }
            }
        }

        return true;
    }

    /**
     * Writes all chunks, in list order, as one mono 16-bit WAV file under the cache directory,
     * with path taken relative to that directory. Failures are printed and swallowed, and the
     * method has no return value to report them.
     */
    public static void writeWavFile(String path, List<AudioChunk> audio, int rate) {
        // Store to file.
        AudioChunk segment;
        File cacheDir = new File(CacheCleaner.getCachePath());
        if (!cacheDir.exists()) {
            // mkdir creates only the last directory level, not missing parents, and its result is
            // not checked.
            cacheDir.mkdir();
        }
        String wavTestPath = new File(cacheDir, path).getAbsolutePath();

        int segmentCnt = audio.size();

        FileOutputStream os = null;
        try{
            File dest = new File(wavTestPath);
            os = new FileOutputStream(dest);
            BufferedOutputStream buffer = new BufferedOutputStream(os);

            int audioLen = 0;
            for (int i = 0; i < segmentCnt; i++) {
                segment = audio.get(i);
                audioLen += segment.samples.length;
            }

            // Each short sample takes two bytes. Example: chunks of 1000 and 500 samples give
            // audioLen 1500 and bSampleLen 3000; the header call then gets 3000, 3044, the rate, 1
            // and rate * 2 (88200 at 44100), values matching a 16-bit mono stream.
            int bSampleLen = audioLen * 2;
            WavHeaderWriter.writeHeader(buffer, bSampleLen, 44 + bSampleLen, rate, 1, rate * 2);

            for (int i = 0; i < segmentCnt; i++) {
                segment = audio.get(i);
                for (int j = 0; j < segment.samples.length; j++) {
                    short s = segment.samples[j];
                    byte[] buff = new byte[2];
                    // Little-endian order, low byte first. Example: sample -2 (0xFFFE) is written
                    // as 0xFE then 0xFF.
                    buff[0] = (byte)(s & 0xff);
                    buff[1] = (byte)((s >> 8) & 0xff);
                    buffer.write(buff);
                }
            }

            // Closing the BufferedOutputStream flushes it and also closes os, so the close in
            // finally acts on an already closed stream.
            buffer.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds two event sequences: meta receives objects built from beatNum, beatDenom and bpm, and
     * track receives one object per note-on or note-off event. Both are then written to path.
     * Returns true only when the final write raises no IOException; other exceptions are not
     * caught.
     */
    public static boolean writeMidiFile(String path, List<MidiEvent> midiNotes, int beatNum, int beatDenom, double bpm) {
        b.a.a.b_2 track = new b.a.a.b_2();
        b.a.a.b_2 meta = new b.a.a.b_2();

        // Beat section.
        b.a.a.c.k.q beat = new b.a.a.c.k.q();
        beat.a(beatNum, beatDenom, 24, 8);
        meta.a(beat);

        // BPM.
        b.a.a.c.k.n bpmEvent = new b.a.a.c.k.n(0L, 0L, 500000);
        bpmEvent.a(bpm);
        meta.a(bpmEvent);

        // endTick is 60000 / (480 * bpm), the timestamp units per tick. Example: bpm 120 gives
        // factor 57600 and endTick ≈ 1.0417, so a timestamp difference of 500 becomes tick 480.
        double factor = 480 * bpm;
        double endTick = 60000 / factor;

        int size = midiNotes.size();
        if (size > 0) {
            // Ticks are measured from the first event's timestamp, whatever its type, so that
            // event lands on tick 0.
            long startTime = midiNotes.get(0).timestamp;
            for (int i = 0; i < size; i++) {
                MidiEvent mid = midiNotes.get(i);
                long timeDIff = mid.timestamp - startTime;
                // The cast truncates toward zero; an event stamped earlier than the first one gets
                // a negative tick.
                long tick = (long) (timeDIff / endTick);
                b.a.a.c.b_2 whichEvent;
                // 144 and 128 are the MIDI note-on and note-off status values, and the casts
                // require matching event classes; events of any other type are skipped.
                if (mid.type == 144) {
                    NoteOnEvent on = (NoteOnEvent) mid;
                    whichEvent = new b.a.a.c.g(tick, 0, on.note, on.velocity);
                } else if (mid.type == 128) {
                    NoteOffEvent off = (NoteOffEvent) mid;
                    whichEvent = new b.a.a.c.f(tick, 0, off.note, off.velocity);
                } else {
                    continue;
                }

                track.a(whichEvent);
            }
        }

        // Combine the meta track and the note track.
        ArrayList<b.a.a.b_2> tracks = new ArrayList<b.a.a.b_2>();
        tracks.add(meta);
        tracks.add(track);
        // 480 equals the 480 used in factor above, so computed ticks and this value agree; meta is
        // listed before track.
        b.a.a.a_2 midi = new b.a.a.a_2(480, tracks);

        // Write the MIDI data to a file
        File output = new File(path);
        try {
            midi.a(output);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Limits to [-32000, 32000], slightly inside the short range -32768 to 32767. NaN fails both
     * comparisons and is returned unchanged. Example: 40000 gives 32000, -5 stays -5.
     */
    public static double clampToShortRange(double input) {
        if (input > 32000.0){
            input = 32000.0;
        }
        if (input < -32000.0) {
            input = -32000.0;
        }

        return input;
    }

    /**
     * Offsets added to a note id by countMatchingNeighbors.
     */
    public static final int[] sideOffsets = new int[] {
        12, 19, 24, 28
    };

    /**
     * Returns a count from 0 to 5. When succId contains noteIvo the result is 0, since every test
     * checks noteIvo itself. Otherwise noteIvo and noteIvo + 12, + 19, + 24 and + 28 each add one
     * when present in curFrame.keys. Example: keys {40, 52, 59} and noteIvo 40 give 3.
     */
    public static int countMatchingNeighbors(int noteIvo, Set<Integer> succId, Frame curFrame) {
        int count = 0;
        if (!succId.contains(noteIvo)) {

            if (curFrame.keys.contains(noteIvo)) {
                count++;
            }
        }

        for (int i = 0; i < sideOffsets.length; i++) {
            int noteIvoPre = noteIvo + sideOffsets[i];
            if (!succId.contains(noteIvo)) {
                if (curFrame.keys.contains(noteIvoPre)) {
                    count++;
                }
            }
        }

        return count;
    }


    /**
     * Builds one text line: id, start time, gain, then each note by ascending note number with its
     * cents, offset and level. Example: id 7, startTime 75250 and gain 0.8 give "7. 01:15.250 -
     * 0.80,  - ", followed per note by its pitchTable name and "(3.10, 0.50, 1.00, ),".
     */
    public static String formatMeasureText(TrackInfo track, PitchTable pitchTable) {
        // The static scratchDate and timeFormat are reused by every call.
        scratchDate.setTime(track.startTime);
        String timeStr = timeFormat.format(scratchDate);
        // Sorting a copy leaves the order of track.notes unchanged.
        List<CalibrationSample> calibSamples = new ArrayList<>(track.notes);
        // Subtracting note values orders ascending; the raw Comparator casts, so every element
        // must be a CalibrationSample.
        calibSamples.sort(new Comparator() {
            @Override
            public int compare(Object one, Object two) {
                CalibrationSample n1 = (CalibrationSample) one;
                CalibrationSample n2 = (CalibrationSample) two;
                return n1.note - n2.note;
            }
        });
        int TrackNum = calibSamples.size();
        String cont = "";
        for (int j = 0; j < TrackNum; j++) {
            CalibrationSample sample = calibSamples.get(j);
            cont += pitchTable.getFullName(sample.note);
            cont += "(";
            // %1.2f follows the default locale, so the decimal separator can be a comma in some
            // locales.
            cont += String.format("%1.2f, ", sample.cents);
            cont += String.format("%1.2f, ", sample.offset);
            cont += String.format("%1.2f, ", sample.level);
            cont += "),";
        }

        return String.valueOf(track.id) + ". " + timeStr + " - " + String.format("%.2f, ", track.gain) + " - " + cont;
    }


    /**
     * Running sums 0, 12, 19, 24, 28; the last four entries equal sideOffsets.
     */
    public static final int[] cumulativeOffsets = new int[] {
            0,
            12,
            12 + 7,
            12 + 7 + 5,
            12 + 7 + 5 + 4
    };

    /**
     * Moves the primary and then the secondary tracks stored under suspectedOrder with
     * shiftGroupTimes; pixelOffset becomes that method's base position and toViewScale its divisor
     * for summed weights. A group absent from either collection is skipped.
     */
    public static void shiftTracks(int suspectedOrder, int pixelOffset, double toViewScale, SoloPiece piece, LayerRenderer server) {
        List<Track> first = piece.primaryTracks.get(suspectedOrder);
        if (first != null) {
            shiftGroupTimes(first, pixelOffset, toViewScale, server);
        }

        first = piece.secondaryTracks.get(suspectedOrder);
        if (first != null) {
            shiftGroupTimes(first, pixelOffset, toViewScale, server);
        }
    }


    /**
     * Starts a frame from its first data: each of its notes gets count 1 and is a key heard
     * (keyHits, which the scoring reads), and the frame spans a single time. data.points must hold
     * every listed note.
     */
    public static void addFrame(Frame frame, FrameData data) {
        // noteCounts entries are set to 1, overwriting any earlier counts; maxCount is not touched
        // here, only by addFrameWithCount.
        frame.frames.add(data);
        frame.lastStamp = data.lastTime;
        frame.startTime = frame.endTime = data.timestamp;
        int size = data.notes.size();
        for (int i = 0; i < size; i++) {
            int id = data.notes.get(i);
            frame.noteCounts.put(id, 1);
            frame.keyHits.add(id);

            if (frame.valuesByKey == null) {
                frame.valuesByKey = new SparseArray<>();
            }

            // A missing point for a listed note gives null here, and info.value then throws
            // NullPointerException.
            ChartPoint info = data.points.get(id);
            frame.valuesByKey.put(id, info.value);
            if (frame.energies == null) {
                frame.energies = new SparseArray<>();
            }
            frame.energies.put(id, info.energy);
        }
    }

    /**
     * Add sound data to the end of this frame.
     */
    public static void addFrameWithCount(Frame frame, FrameData data) {
        frame.frames.add(data);

        // Only endTime moves; startTime and lastStamp keep the values set by addFrame.
        frame.endTime = data.timestamp;
        int size = data.notes.size();
        for (int i = 0; i < size; i++) {
            int id = data.notes.get(i);
            // Increments the count started by addFrame, and maxCount keeps the largest count
            // reached. Example: a note from addFrame (1) seen in two more frames reaches 3, and
            // maxCount becomes at least 3.
            int count = frame.noteCounts.get(id) + 1;
            if (count > frame.maxCount) {
                frame.maxCount = count;
            }

            frame.noteCounts.put(id, count);
            frame.keyHits.add(id);

            if (frame.valuesByKey == null) {
                frame.valuesByKey = new SparseArray<>();
            }

            ChartPoint info = data.points.get(id);
            // Value and energy are overwritten by the newest frame, so these maps hold the latest
            // point per note, not a sum.
            frame.valuesByKey.put(id, info.value);
            if (frame.energies == null) {
                frame.energies = new SparseArray<>();
            }
            frame.energies.put(id, info.energy);
        }
    }

    /**
     * Starts a note event from its first record: group and chunk index come from the record, and
     * firstTime, lastTime, minPitch and maxPitch all take this record's values. Call it before
     * addRecordTracked, which only widens these.
     */
    public static void addRecord(NoteEvent noteEvent, TrackRecord record) {
        noteEvent.records.add(record);
        noteEvent.group = record.group;
        noteEvent.chunkIndex = record.bufferIndex;

        noteEvent.firstTime = noteEvent.lastTime = record.frameTime;
        noteEvent.minPitch = noteEvent.maxPitch = record.pitch.pitch;
    }

    /**
     * Adds this event's records and then those of noteEvent.next; next.next and beyond are not
     * followed, and outRecords is appended to, not cleared.
     */
    public static void collectRecords(NoteEvent noteEvent, List<TrackRecord> outRecords) {
        outRecords.addAll(noteEvent.records);
        if (noteEvent.next != null) {
            outRecords.addAll(noteEvent.next.records);
        }
    }

    /**
     * Extends an event started by addRecord: lastTime moves to this record's frameTime, and
     * firstTime stays.
     */
    public static void addRecordTracked(NoteEvent noteEvent, TrackRecord record) {
        noteEvent.records.add(record);

        noteEvent.lastTime = record.frameTime;

        // else-if is enough once addRecord has set min equal to max, since one pitch cannot be
        // both above max and below min. Example: range 60 to 62 with pitch 58 makes min 58; pitch
        // 61 changes nothing.
        if (record.pitch.pitch > noteEvent.maxPitch) {
            noteEvent.maxPitch = record.pitch.pitch;
        }
        else if (record.pitch.pitch < noteEvent.minPitch) {
            noteEvent.minPitch = record.pitch.pitch;
        }
    }

    /**
     * Builds criteria for the tracks, keyed by order, and adds or merges them into result.
     * @param part {@link SoloPiece}
     * @param beatOfInterest Tracks to add.
     * @param result Criteria by order.
     * @param isCur Whether the tracks fill the secondary state.
     * @param pitchTable Note lookup, may be null.
     * @param lastIndex Tracks ending before this index are skipped.
     * @param allowNull Whether tracks without a score are added too.
     * @return false when no criteria is found to carry the flags of a track.
     */
    public static boolean appendCriteria(SoloPiece part, List<Track> beatOfInterest, SparseArray<Criteria> result, boolean isCur, PitchTable pitchTable, int lastIndex, boolean allowNull) {
        // Unlike appendCriteriaList, entries are keyed by order (track.index), so a new criterion
        // lands beside or onto the entry with the same order rather than being matched by
        // position.
        double offset = part.beatLength;
        int beatDuration = part.beatsPerMeasure;
        Criteria SP;
        List<Criteria> _loopPhare = new ArrayList<>();
        Track prevHotTrack = null;

        // For a scored track that took over flags 2 and 4 from a following zero-score track, holds
        // that zero-score track's endIndex, so the flags can be placed where it ends.
        Map<Track, Integer> trackEnds = new HashMap<>();

        // Prepare loop segments.
        for (Track track: beatOfInterest) {
            // Skipped tracks add no criteria, do not become prevHotTrack and do not pass their
            // flags on.
            if (track.endIndex < lastIndex) {
                // Skip track before last index.
                continue;
            }

            // With allowNull false, only tracks with a positive score get a base criterion;
            // zero-score tracks then matter only through the flag handoff below.
            if (allowNull || track.score > 0) {
                SP = new Criteria(true);
                SP.order = track.index;
                SP.threshold = SP.order / (offset * 480);
                SP.startIndex = track.startIndex;
                SP.resultIndex = track.endIndex;
                SP.endIndex = track.focusIndex;
                boolean hasSprit = track.hasFlagEight();
                SP.applyRevFlag(hasSprit);

                StyleState phs = new StyleState();
                if(isCur) {
                    SP.secondary = phs;
                }
                else {
                    SP.primary = phs;
                }
                phs.data = track;
                phs.enabledIds = new HashSet<>();
                phs.weights = new SparseArray<>();
                String[] splits = track.tags.split("\\|");
                for (String note: splits) {
                    if (note.equals("N")) {
                        phs.setSecondaryFlag(true);
                        phs.setPrimaryFlag(false);
                    }
                    else {
                        if (phs.data.score > 0 && pitchTable != null) {
                            int index = pitchTable.indexOfNote(note);
                            phs.enabledIds.add(index);
                            double freq = pitchTable.getFrequency(note);
                            phs.weights.put(index, freq);
                        }
                    }
                }

                phs.setPrimaryFlag(phs.enabledIds != null && phs.enabledIds.size() > 0);

                _loopPhare.add(SP);
            }

            // A track with zero score hands its flags 2 and 4 to the previous scored track.
            if (!allowNull && prevHotTrack != null && track.score == 0 && (track.hasFlagTwo() || track.hasFlagFour())) {
                // flags & 6 keeps only bits 2 and 4. Example: a zero-score track with flags 14
                // hands 6 to the prior scored track, and its own flags are not cleared.
                prevHotTrack.flags |= track.flags & 6;
                // A later handoff to the same scored track replaces the recorded endIndex, so the
                // last such zero-score track wins.
                trackEnds.put(prevHotTrack, track.endIndex);
            }

            if (track.score > 0) {
                prevHotTrack = track;
            }
        }

        // patchMode is fixed from the size before this call adds anything; when result started
        // empty, new entries are always put, even at an order an earlier track of this call
        // already used.
        int oldCnt = result.size();
        boolean patchMode = false;
        if (oldCnt > 0) {
            patchMode = true;
        }
        int mixCnt = _loopPhare.size();
        for (int j = 0; j < mixCnt; j++) {
            SP = _loopPhare.get(j);
            Criteria lay = null;
            if (patchMode) {
                lay = result.get(SP.order);
                if (lay != null)
                {
                    // Mix this segment with existing segment.
                    if (isCur) {
                        lay.secondary = SP.secondary;
                        // An existing entry takes rank, indices and the rev flag from the new
                        // criterion only when its other state exists without the primary flag and
                        // the new state has it.
                        if (lay.primary != null && !lay.primary.hasPrimaryFlag() && lay.secondary.hasPrimaryFlag()) {
                            lay.rank = SP.rank;
                            lay.startIndex = SP.startIndex;
                            lay.resultIndex = SP.resultIndex;
                            lay.endIndex = SP.endIndex;
                            lay.applyRevFlag(SP.isSecond());
                        }
                    } else {
                        lay.primary = SP.primary;
                        if (lay.secondary != null && !lay.secondary.hasPrimaryFlag() && lay.primary.hasPrimaryFlag()) {
                            lay.rank = SP.rank;
                            lay.startIndex = SP.startIndex;
                            lay.resultIndex = SP.resultIndex;
                            lay.endIndex = SP.endIndex;
                            lay.applyRevFlag(SP.isSecond());
                        }
                    }

                    // From here SP is the existing entry, so continuations below build from its
                    // indices, while the track still comes from the new state.
                    SP = lay;
                }
            }

            if (lay == null) {
                result.put(SP.order, SP);
            }

            StyleState item = isCur ? SP.secondary :SP.primary;
            Track track = item.data;
            Set<Integer> primaryIds = item.enabledIds;

            int phase = track.mode;

            // Duration in the units of beatLength: weight when allowNull, else score clipped to
            // the gap up to the next base criterion. Example: beatLength 1, score 4 and a next
            // criterion 2 beats later give 2.
            double trackDuration = allowNull ? track.weight : track.score;
            if (!allowNull && j + 1 < mixCnt) {
                // Check if reaching end time of next track.
                Criteria nextSP = _loopPhare.get(j + 1);
                if (nextSP != null)
                {
                    // Clipping happens only when the duration exceeds the gap by more than 1e-6,
                    // so near-equal values stay as they are.
                    double skipDelta = (nextSP.threshold - SP.threshold) * offset;
                    if (trackDuration - skipDelta > 1e-6)
                        trackDuration = skipDelta;
                }
            }

            // Fill the beats covered by a long track.
            int startIndex = part.offsetLookup.get(track.index - phase, -1);
            // startIndex above is a lookup result, -1 when offsetLookup has no entry for index
            // minus mode, not the track's startIndex.
            int drop = (int)Math.round(1 / offset * beatDuration * (4.0 / part.beatUnit));
            if (trackDuration > offset) {
                // Rounded, not truncated as in fillCriteria: with beatLength 1, a duration of 2.6
                // gives 3 and adds continuations for j = 1 and 2, while 1.2 gives 1 and adds none,
                // so the flags then stay on the track.
                int once_more = (int)Math.round(trackDuration / offset);
                int offsetCur = (int)Math.round((double)phase / 480 / offset);
                Criteria SPPre = SP;
                for (int j_once_more = 1; j_once_more < once_more; j_once_more++) {
                    // Order of the j-th continuation. Example: index 960, beatLength 1 and j = 2
                    // give 1920.
                    int order = (int)(track.index + j_once_more * offset * 480);

                    Criteria shotItem = null;
                    if (patchMode) {
                        shotItem = result.get(order);
                    }

                    // In patchMode an entry already at this order is reused with its indices
                    // unchanged; only its rev flag and the state on this side are replaced below.
                    if (shotItem != null) {
                        SP = shotItem;
                    }
                    else {
                        SP = new Criteria(true);
                        SP.order = order;
                        SP.threshold = SP.order / (offset * 480);
                        SP.startIndex = SPPre.startIndex;
                        SP.resultIndex = SPPre.resultIndex + (j_once_more + offsetCur) / drop;

                        // As in fillCriteriaMap, a lookup entry lets part.resultIndexFor and
                        // levelLookup override the drop-based estimate.
                        if (startIndex != -1) {
                            SP.resultIndex = part.resultIndexFor(order, startIndex);
                            SP.endIndex = part.levelLookup.get(SP.resultIndex);
                        }

                        // Keep the start index in line with a changed result index.
                        if (SP.resultIndex != SPPre.resultIndex) {
                            SP.startIndex = part.startIndexFor(SP.resultIndex);
                        }

                        result.put(SP.order, SP);
                    }

                    // Every continuation, reused ones included, copies the rev flag from the base.
                    boolean hasSprit = SPPre.isSecond();
                    SP.applyRevFlag(hasSprit);

                    if (isCur) {
                        SP.secondary = new StyleState();
                        SP.secondary.setPrimaryFlag(false);
                        SP.secondary.setSecondaryFlag(SPPre.secondary.hasSecondaryFlag());

                        // LONG NOTE record.
                        if (track.groupId > 0 && SP.resultIndex == track.endIndex) {
                            // Only continuations whose resultIndex equals the track's endIndex
                            // record groupId and head.
                            if (SP.secondary.data == null) {
                                SP.secondary.data = new Track();
                            }

                            SP.secondary.data.groupId = track.groupId;
                            SP.secondary.data.head = track.head;
                        }

                        // Handle last item.
                        if (j_once_more == once_more - 1 && (track.hasFlagTwo() || track.hasFlagFour())) {
                            // Target index: the handed-over endIndex from trackEnds when present,
                            // else the track's own endIndex.
                            int endIndex = track.endIndex;
                            if (trackEnds.containsKey(track)) {
                                endIndex = trackEnds.get(track);
                            }

                            // If the last continuation reaches that index, the flags go on its
                            // state; otherwise they go on the entry findFloorEvent returns for the
                            // track's own endIndex.
                            if (SP.resultIndex == endIndex) {
                                if (SP.secondary.data == null) {
                                    SP.secondary.data = new Track();
                                }
                                SP.secondary.data.flags= track.flags & 6;
                            }
                            else {
                                Criteria lastCriteria = findFloorEvent(result, track.endIndex);
                                if (lastCriteria == null) {
                                    // Returning false here leaves result with every entry already
                                    // put or changed by this call.
                                    return false;
                                }
                                if (lastCriteria.secondary.data == null) {
                                    lastCriteria.secondary.data = new Track();
                                }
                                lastCriteria.secondary.data.flags = track.flags & 6;
                            }
                            // Clears bits 2 and 4 on the input track itself, so a second call with
                            // the same Track objects finds no flags to move.
                            track.flags &= ~6;
                        }

                        // The track's note ids go to primaryIds in this branch and to secondaryIds
                        // in the other, as in the other builders.
                        SP.primaryIds = primaryIds;
                    }
                    else {
                        SP.primary = new StyleState();
                        SP.primary.setPrimaryFlag(false);
                        SP.primary.setSecondaryFlag(SPPre.primary.hasSecondaryFlag());

                        // LONG NOTE record.
                        if (track.groupId > 0 && SP.resultIndex == track.endIndex) {
                            if (SP.primary.data == null) {
                                SP.primary.data = new Track();
                            }

                            SP.primary.data.groupId = track.groupId;
                            SP.primary.data.head = track.head;
                        }

                        // Handle last item.
                        if (j_once_more == once_more - 1 && (track.hasFlagTwo() || track.hasFlagFour())) {
                            int endIndex = track.endIndex;
                            if (trackEnds.containsKey(track)) {
                                endIndex = trackEnds.get(track);
                            }

                            StyleState target = null;
                            if (SP.resultIndex == endIndex) {
                                if (SP.primary.data == null) {
                                    SP.primary.data = new Track();
                                }

                                target = SP.primary;
                            }
                            else {
                                Criteria lastCriteria = findFloorEvent(result, track.endIndex);
                                if (lastCriteria == null) {
                                    // Unexpected error.
                                    return false;
                                }

                                target = lastCriteria.primary;
                                if (target.data == null) {
                                    target.data = new Track();
                                }
                            }

                            target.data.flags= track.flags & 6;
                            track.flags &= ~6;
                        }

                        SP.secondaryIds = primaryIds;
                    }
                }
            }
        }

        return true;
    }


    /**
     * Builds criteria for the tracks in sequence and adds them to result, or merges them
     * into the existing entries one by one.
     * @param part {@link SoloPiece}
     * @param beatOfInterest Tracks to add.
     * @param result Criteria in sequence.
     * @param isPrimary Whether the tracks fill the secondary state.
     * @param pitchTable Note lookup, may be null.
     * @param skipIndex Tracks ending before this index are skipped.
     * @param allowNull Whether tracks without a score are added too.
     * @param trackTokens Receives the threshold of each track key and of each added beat.
     * @return false when result has too few entries to merge into.
     */
    public static boolean appendCriteriaList(SoloPiece part, List<Track> beatOfInterest, List<Criteria> result, boolean isPrimary, PitchTable pitchTable, int skipIndex, boolean allowNull, Map<String, Integer> trackTokens) {
        // Positional variant: entries are matched to result by sequence, not by order, and
        // thresholds count whole beats from zero.
        double offset = part.beatLength;
        int beatDuration = part.beatsPerMeasure;
        Criteria SP;
        List<Criteria> _loopPhare = new ArrayList<>();
        Track prevHotTrack = null;

        // Beat counter over all tracks that are not skipped, scored or not; each adds floor(weight
        // / beatLength). Example: weights 2, 1.5 and 3 with beatLength 1 give thresholds 0, 2 and
        // 3.
        int curBeatIndex = 0;

        // Prepare loop segments.
        for (Track track: beatOfInterest) {
            if (track.endIndex < skipIndex) {
                // Skip track before last index.
                continue;
            }

            if (allowNull || track.score > 0) {
                SP = new Criteria(true);
                SP.threshold = curBeatIndex;
                SP.startIndex = track.startIndex;
                SP.resultIndex = track.endIndex;
                SP.endIndex = track.focusIndex;
                boolean hasSprit = track.hasFlagEight();
                SP.applyRevFlag(hasSprit);

                // Records the base threshold under levelKey, and also under modeKey when level and
                // mode are both positive; fillCriteria reads thresholds back through these same
                // keys.
                trackTokens.put(track.levelKey(), curBeatIndex);
                if (track.level > 0 && track.mode > 0) {
                    trackTokens.put(track.modeKey(), curBeatIndex);
                }

                StyleState phs = new StyleState();
                if(isPrimary) {
                    SP.secondary = phs;
                }
                else {
                    SP.primary = phs;
                }
                phs.data = track;
                phs.enabledIds = new HashSet<>();
                phs.weights = new SparseArray<>();
                String[] splits = track.tags.split("\\|");
                for (String note: splits) {
                    if (note.equals("N")) {
                        phs.setSecondaryFlag(true);
                        phs.setPrimaryFlag(false);
                    }
                    else {
                        if (phs.data.score > 0 && pitchTable != null) {
                            int index = pitchTable.indexOfNote(note);
                            phs.enabledIds.add(index);
                            double freq = pitchTable.getFrequency(note);
                            phs.weights.put(index, freq);
                        }
                    }
                }

                phs.setPrimaryFlag(phs.enabledIds != null && phs.enabledIds.size() > 0);

                _loopPhare.add(SP);
            }

            // A track with zero score hands its flags 2 and 4 to the previous scored track.
            if (!allowNull && prevHotTrack != null && track.score == 0 && (track.hasFlagTwo() || track.hasFlagFour())) {
                // Unlike appendCriteria, no endIndex is kept for the handoff; the flags later land
                // on the last continuation of the scored track.
                prevHotTrack.flags |= track.flags & 6;
            }

            curBeatIndex += ((int) (track.weight / offset));

            if (track.score > 0) {
                prevHotTrack = track;
            }
        }

        // When result already has entries, base criteria and continuations alike are matched to
        // them one by one through cursor i; false means result ran out, and entries matched so far
        // are already changed.
        int oldCnt = result.size();
        int i = 0;

        boolean _bExistingResult = false;
        if (oldCnt > 0)
        {
            _bExistingResult = true;
        }
        int mixCnt = _loopPhare.size();
        for (int j = 0; j < mixCnt; j++) {
            SP = _loopPhare.get(j);
            Criteria lay = null;

            if(_bExistingResult){
                if (i >= oldCnt) {
                    return false;
                }

                lay = result.get(i++);
                // Mix this segment with existing segment.
                if (isPrimary) {
                    lay.secondary = SP.secondary;
                    if (lay.primary != null && !lay.primary.hasPrimaryFlag() && lay.secondary.hasPrimaryFlag()) {
                        lay.rank = SP.rank;
                        lay.startIndex = SP.startIndex;
                        lay.resultIndex = SP.resultIndex;
                        lay.endIndex = SP.endIndex;
                        lay.applyRevFlag(SP.isSecond());
                    }
                } else {
                    lay.primary = SP.primary;
                    if (lay.secondary != null && !lay.secondary.hasPrimaryFlag() && lay.primary.hasPrimaryFlag()) {
                        lay.rank = SP.rank;
                        lay.startIndex = SP.startIndex;
                        lay.resultIndex = SP.resultIndex;
                        lay.endIndex = SP.endIndex;
                        lay.applyRevFlag(SP.isSecond());
                    }
                }

                SP = lay;
            }

            if (lay == null) {
                result.add(SP);
            }

            StyleState item = isPrimary ? SP.secondary :SP.primary;
            Track track = item.data;
            Set<Integer> primaryIds = item.enabledIds;

            int phase = track.mode;

            // Weight when allowNull, else score clipped to the gap to the next base criterion, as
            // in appendCriteria.
            double trackDuration = track.score;
            if (allowNull) {
                trackDuration = track.weight;
            }
            else if (j + 1 < _loopPhare.size()) {
                // Check if reaching end time of next track.
                Criteria nextSP = _loopPhare.get(j + 1);
                if (nextSP != null)
                {
                    double skipDelta = (nextSP.threshold - SP.threshold) * offset;
                    if (trackDuration - skipDelta > 1e-6)
                        trackDuration = skipDelta;
                }
            }

            // Fill the beats covered by a long track.
            int drop = (int)Math.round(1 / offset * beatDuration * (4.0 / part.beatUnit));
            if (trackDuration > offset) {
                // Rounded count of beats. Example: beatLength 1 and duration 3 run j = 1 and 2.
                int once_more = (int)Math.round(trackDuration / offset);
                int offsetCur = (int)Math.round((double)phase / 480 / offset);
                Criteria SPPre = SP;
                for (int j_once_more = 1; j_once_more < once_more; j_once_more++)
                {
                    if (_bExistingResult)
                    {
                        // Reused entries keep their thresholds and indices and produce no token;
                        // only their rev flag and state are replaced.
                        if (i >= oldCnt) return false;
                        SP = result.get(i++);
                    }
                    else {
                        SP = new Criteria(true);
                        // New continuations follow the base by whole steps: threshold base + j,
                        // and resultIndex advanced by (j + offsetCur) / drop, so drop must not be
                        // zero.
                        SP.threshold = SPPre.threshold + j_once_more;
                        SP.startIndex = SPPre.startIndex;
                        SP.resultIndex = SPPre.resultIndex + (j_once_more + offsetCur) / drop;

                        if (SP.resultIndex != SPPre.resultIndex)
                            SP.startIndex = part.startIndexFor(SP.resultIndex);

                        if (track.mode >= 0) {
                            // Key is startIndex|resultIndex|order, with order = (mode + j *
                            // beatLength * 480) modulo beatsPerMeasure * 480, and it is skipped
                            // for negative mode. Example: mode 1800, beatLength 1, beatsPerMeasure
                            // 4 and j = 1 give 2280 % 1920 = 360.
                            int order = (int)(track.mode + j_once_more * offset * 480) % (part.beatsPerMeasure * 480);
                            trackTokens.put(String.valueOf(SP.startIndex) + '|' + String.valueOf(SP.resultIndex) + '|'+ String.valueOf(order), (int) SP.threshold);
                        }
                    }

                    boolean hasSprit = SPPre.isSecond();
                    SP.applyRevFlag(hasSprit);

                    if (isPrimary) {
                        SP.secondary = new StyleState();
                        SP.secondary.setPrimaryFlag(false);
                        SP.secondary.setSecondaryFlag(SPPre.secondary.hasSecondaryFlag());

                        // LONG NOTE record.
                        if (track.groupId > 0) {
                            // Here every continuation of a track with a positive groupId records
                            // groupId and head, not only those ending at endIndex as in
                            // appendCriteria.
                            if (SP.secondary.data == null) {
                                SP.secondary.data = new Track();
                            }

                            SP.secondary.data.groupId = track.groupId;
                            SP.secondary.data.head = track.head;
                        }

                        // Handle last item.
                        if (j_once_more == once_more - 1 && (track.hasFlagTwo() || track.hasFlagFour()))
                        {
                            if (SP.secondary.data == null) {
                                SP.secondary.data = new Track();
                            }

                            // The last continuation gets bits 2 and 4 whatever its resultIndex,
                            // and the input track loses them.
                            SP.secondary.data.flags= track.flags & 6;
                            track.flags &= ~6;
                        }

                        SP.primaryIds = primaryIds;
                    }
                    else {
                        SP.primary = new StyleState();
                        SP.primary.setPrimaryFlag(false);
                        SP.primary.setSecondaryFlag(SPPre.primary.hasSecondaryFlag());

                        // LONG NOTE record.
                        if (track.groupId > 0) {
                            if (SP.primary.data == null) {
                                SP.primary.data = new Track();
                            }

                            SP.primary.data.groupId = track.groupId;
                            SP.primary.data.head = track.head;
                        }

                        // Handle last item.
                        if (j_once_more == once_more - 1 && (track.hasFlagTwo() || track.hasFlagFour()))
                        {
                            if (SP.primary.data == null) {
                                SP.primary.data = new Track();
                            }

                            SP.primary.data.flags= track.flags & 6;
                            track.flags &= ~6;
                        }

                        SP.secondaryIds = primaryIds;
                    }

                    // Only newly built continuations are appended; reused ones already sit in
                    // result.
                    if (!_bExistingResult)
                        result.add(SP);
                }
            }
        }

        return true;
    }


    /**
     * Find the last criteria whose result index is not above the given index.
     * @param segmentsContainer Criteria to search.
     * @param time Upper bound for the result index.
     * @return The criteria found, or null.
     */
    protected static Criteria findFloorEvent(SparseArray<Criteria> segmentsContainer, int time) {
        // Scans values from the highest key down and returns the first whose resultIndex is at
        // most time: the largest order meeting the bound, not necessarily the largest resultIndex.
        // Example: orders 0, 480 and 960 with resultIndex 1, 2 and 3, and time 2, give the entry
        // at 480. An empty container gives null.
        Criteria key = null;
        int curIter = segmentsContainer.size()-1;
        while (curIter >= 0) {
            Criteria _key = segmentsContainer.valueAt(curIter);

            if (_key.resultIndex <= time) {
                key = _key;
                break;
            }

            curIter--;
        }

        return key;
    }


    /**
     * Skips leading frames without id, then reads up to four following frames. A rise is any peak
     * whose 1.1-fold exceeds the last peak, and anything else is a fall; state 0 is undecided, 1
     * follows a first rise and 2 a first fall.
     */
    public static boolean isPeakRising(List<FrameData> frames, int id, int satisfied) {
        int length = frames.size();
        ChartPoint info;
        int del = 0;
        int countDel = 0;
        // At least one frame must hold the id: del advances until a point is found, and get throws
        // IndexOutOfBoundsException past the end. Leading misses also count in countDel.
        FrameData firstData = frames.get(del);
        info = firstData.points.get(id);
        while (info == null) {
            countDel++;
            del++;
            firstData = frames.get(del);
            info = firstData.points.get(id);
        }

        double lastMax = info.peakValue;

        // Look at up to four frames after the first one holding the id.
        int jIter = del + 5;
        // Bound: del + 5, unless that passes length - 1, in which case it is length. Example:
        // length 10 and del 2 give 7 and frames 3 to 6; length 6 and del 2 give 6 and frames 3 to
        // 5.
        jIter = jIter > length -1 ? length : jIter;
        int state = 0;
        int cursor = 1;
        for (int i_val = del + 1; i_val < jIter; i_val++) {
            FrameData fetchedLast = frames.get(i_val);
            ChartPoint metaLast = fetchedLast.points.get(id);
            if (metaLast == null) {
                countDel++;
                // Two misses in a row, counting misses before the first hit, end the scan. The
                // result is true if at most satisfied frames held the id (cursor starts at 1 for
                // the first hit); otherwise it is true unless the state is 1.
                if (countDel >= 2) {
                    if (cursor <= satisfied) {
                        return true;
                    }

                    return state != 1;
                }

                continue;
            }

            countDel = 0;
            cursor++;
            // Example: last peak 100 and next 95 count as a rise since 104.5 > 100; next 90 counts
            // as a fall since 99 is not.
            if (metaLast.peakValue * 1.1 > lastMax) {
                lastMax = metaLast.peakValue;
                if (state == 0) {
                    state = 1;
                    continue;
                }
                else if (state == 1) {
                    // A second rise returns true only while i_val is at most 70 percent of the
                    // length. Example: length 10 with i_val 7 gives 0.7 and true; i_val 8 gives
                    // false.
                    double percent = (double)i_val / length;
                    return !(percent > 0.7);
                }
                else if (state == 2) {
                    return true;
                }

                continue;
            }

            // A fall after a rise or a fall returns true; a first fall only moves to state 2.
            lastMax = metaLast.peakValue;
            if (state == 0) {
                state = 2;
            }
            else if (state == 1) {
                return true;
            }
            else if (state == 2) {
                return true;
            }
        }

        // The scan ended without a decision: false only when the last state was a single rise.
        return state != 1;
    }


    /**
     * Tell if the highest peak among the last snapSize + 1 frames, not below the peak of
     * fetchedBegin, lies before the oldest frame looked at.
     */
    public static boolean isNearMax(List<FrameData> frames, FrameData fetchedBegin, int snapSize) {
        // Starts from fetchedBegin's peak, so a frame counts only if its peak is at least that
        // high; on ties the older frame wins, because the scan runs from newest to oldest and
        // equal values replace.
        double lastMax = fetchedBegin.peak;
        int indexMax = -1;

        int cursor = 0;
        int i_val;
        // Visits the last snapSize + 1 frames, or all of them when there are fewer; afterwards
        // i_val is one below the oldest frame visited. Example: 10 frames and snapSize 3 visit 9,
        // 8, 7 and 6, leaving i_val 5.
        for (i_val = frames.size() - 1; cursor <= snapSize && i_val >= 0; i_val--, cursor++) {
            FrameData fetchedLast = frames.get(i_val);
            double lastMax_ = fetchedLast.peak;
            if (lastMax_ < lastMax) {
                continue;
            }

            // Record highest pitch iter.
            lastMax = lastMax_;
            indexMax = i_val;
        }

        // False when no frame reached fetchedBegin's peak or when the highest is the oldest frame
        // visited (index 6 in the example); true when it is newer.
        if (indexMax == -1 || indexMax == i_val + 1) {
            return false;
        }

        return true;
    }

    /**
     * Works backward from the end: finds the last frame holding id, then reads up to four earlier
     * frames with the same 1.1 rise test and states 0, 1 and 2 as isPeakRising.
     */
    public static boolean isPeakFalling(List<FrameData> frames, int id, int satisfied) {
        int length = frames.size();
        ChartPoint info;
        int del = length-1;
        int countDel = 0;
        FrameData firstData = frames.get(del);
        info = firstData.points.get(id);
        // At least one frame must hold the id; del moves back, and get throws once del is
        // negative. Trailing misses count in countDel.
        while (info == null) {
            countDel++;
            del--;
            firstData = frames.get(del);
            info = firstData.points.get(id);
        }

        double lastMax = info.peakValue;

        int jIter = del - 1;
        int state = 0;
        int cursor = 1;
        // tip is the smaller of length / 3 and satisfied. Example: length 12 and satisfied 6 give
        // 4.
        int tip = length/3;
        if (satisfied < tip) {
            tip = satisfied;
        }
        // Visits jIter down to jIter - 3, clamped at index 0. Example: del 9 gives frames 8, 7, 6
        // and 5; del 2 gives frames 1 and 0.
        int iterBegin = jIter - 4;
        iterBegin = iterBegin < -1 ? -1 : iterBegin;
        double lastMaxPrev = 0;
        for (int i_val = jIter; i_val > iterBegin; i_val--) {
            FrameData fetchedLast = frames.get(i_val);
            ChartPoint metaLast = fetchedLast.points.get(id);
            if (metaLast == null) {
                countDel++;
                if (countDel >= 2) {
                    if (cursor <= satisfied) {
                        return true;
                    }

                    return state != 1;
                }

                continue;
            }

            countDel = 0;
            cursor++;
            // A rise also stores its peak in lastMaxPrev, the reference for the drop ratio below.
            if (metaLast.peakValue * 1.1 > lastMax) {
                lastMaxPrev = lastMax = metaLast.peakValue;
                if (state == 0) {
                    state = 1;
                    continue;
                }
                else if (state == 1) {
                    // Repeated rises return false once more than tip frames have held the id, with
                    // cursor counting from 1.
                    if (cursor > tip) {
                        return false;
                    }

                    continue;
                }
                else if (state == 2) {
                    return true;
                }

                continue;
            }

            lastMax = metaLast.peakValue;
            if (state == 0) {
                state = 2;
            }
            else if (state == 1) {
                // A fall after a rise returns true only if it drops to 80 percent or less of the
                // last rising peak. Example: 100 then 75 gives 0.75 and true; 100 then 85 gives
                // 0.85, and the scan goes on with lastMaxPrev still 100.
                if (lastMax / lastMaxPrev <= 0.8) {
                    return true;
                }
                continue;
            }
            else if (state == 2) {
                return true;
            }
        }

        // As in isPeakRising, false only when the last state was a rise.
        return state != 1;
    }

    /**
     * Tell if the largest span among the last snapSize + 1 frames, not below the span of
     * fetchedBegin, lies before the oldest frame looked at. The search stops at index 2.
     */
    public static boolean isNearMin(List<FrameData> frames, FrameData fetchedBegin, int snapSize) {
        // Same scan as isNearMax using span. It stops once i_val drops to 2 or below, so index 2
        // and lower are visited only when the newest frame is among them.
        int lastMax = fetchedBegin.span;
        int indexMax = -1;

        int i_val = frames.size() - 1;
        for (int cursor = 0; cursor <= snapSize && i_val >= 0; cursor++) {
            FrameData fetchedLast = frames.get(i_val);
            int lastMax_ = fetchedLast.span;
            // Ties replace, so the older of equal spans is kept.
            if (lastMax_ >= lastMax) {
                // Record highest span iter.
                lastMax = lastMax_;
                indexMax = i_val;
            }

            // The decrement comes before the test, so after the loop i_val + 1 is the oldest frame
            // visited. Example: 6 frames with snapSize 5 visit 5, 4 and 3, leaving i_val 2.
            if (--i_val <= 2) {
                break;
            }
        }

        // False when no span reached fetchedBegin's span or the largest is at the oldest visited
        // frame; an empty list gives false.
        if (indexMax == -1 || indexMax == i_val + 1) {
            return false;
        }

        return true;
    }

}
