/*
 * Reads a score exported as SVG through an XML pull parser and turns it into drawable vector
 * groups plus a SoloPiece model of notes, tempo, meter and layout. Each g start tag creates or
 * reuses an Element keyed by uid and files it into one of four LayerIndexer trees (main, up, down,
 * pre) by page, system, measure and segment, while recording tokens for notes, rests and barlines.
 * The path and polyline tags that follow become transformed geometry, which joins that group at
 * its end tag. At the closing svg tag, timelines are renumbered, deferred note and chord links are
 * resolved by uid, and slur ranges are marked. buildMeasureNotes and createNotesFromFlags then
 * turn the tokens into Tracks on the SoloPiece. The scale factors are static and shared by all
 * loads, while caches and slot maps live on the instance, and no notes are built unless
 * setScoreSettings was given a SoloPiece first.
 */
package com.zennolia.xsrmservice.render;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.Xml;

import com.zennolia.xsrmservice.json.SystemPageMapJson;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.Track;
import com.zennolia.xsrmservice.ui.ScoreView2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScoreSvgParser {
    /**
     * These factors map pos_x, pos_y and extent values into the coordinates handed to SoloPiece as
     * value * scale + offset; for example, pos_x 100 becomes 100 * 2.08277548 + 0.42939473 =
     * 208.70694273. They are static, so every parser shares them. parseScore restores these values
     * at the start of each load and replaces them when a file declares user_mag 100.
     */
    public static double xScale = 2.08277548;
    public static double xOffset = 0.42939473;
    public static double yScale = 2.08227279;
    public static double yOffset = -0.24304794;
    /**
     * Largest page attribute seen in the current load. parseScore resets it to 0 and ends by
     * setting the SoloPiece page count to maxPage + 1.
     */
    int maxPage;
    /**
     * Set when any g carries an stk attribute, on a tempo group or on a segment. At the end of a
     * load it decides whether the SoloPiece flag with value 8 is set or cleared.
     */
    boolean hasStk;
    /**
     * When set, the first parse of each distinct d string on a type-1 element is recorded in
     * namedPaths. Later cache hits for the same string add nothing.
     */
    boolean collectPaths;
    /** Whether the transform, path and polyline caches carry over to the next load. */
    boolean cacheEnabled = true;
    /**
     * Holds groups with typeid 5, 6, 13, 14 or 16, whatever staff they name, plus system-0 groups
     * that have no track attribute. Only this tree's timelines are renumbered and collected into
     * items at the end of a load, and the other trees take their indices from those items.
     */
    LayerIndexer mainLayer = new LayerIndexer();
    /**
     * Receives tokens whose adjusted staff index is 0 to 3. Its flags array is indexed by that
     * adjusted index, and slurs whose two chords both sit in enabled timelines are range-marked
     * here.
     */
    LayerIndexer upLayer = new LayerIndexer();
    /**
     * Receives tokens whose adjusted staff index is 4 or more. Its flags array is indexed by the
     * adjusted index minus 4, so index 9 sets flags[5].
     */
    LayerIndexer downLayer = new LayerIndexer();
    /**
     * Receives groups whose staff lies below the SoloPiece staff offset. Every slur whose two ends
     * were resolved to series is range-marked here as well.
     */
    LayerIndexer preLayer = new LayerIndexer();
    /**
     * Every element built from a g with a track attribute, keyed by uid, with later groups of the
     * same uid overwriting the entry. Deferred note links and kind-1 chord links are resolved
     * against it only at the closing svg tag, so a target may appear later in the file than the
     * element that points to it.
     */
    SparseArray<Element> elementsByUid = new SparseArray<>();
    /**
     * Chord series by chord id for the whole load, shared across timelines. All three chord
     * helpers consult it before a timeline's own channels, so one id always maps to one series
     * within a load.
     */
    SparseArray<Series> chordsById = new SparseArray<>();
    /**
     * Slur groups by slur id; each collects every segment group carrying that id and is ordered
     * and range-marked at the end of a load.
     */
    SparseArray<SlurGroup> slursById = new SparseArray<>();
    /**
     * Elements of types 10 and 55, and type 31 when it has an n attribute, whose parentLink still
     * holds only a uid. They are bound to their target elements after all groups are read.
     */
    List<Element> pendingElements = new ArrayList<>();
    /**
     * Slur groups and type-25 elements whose left and right ChordLinks hold only ids. They are
     * bound to chord series at the end of a load, after every chord has been created.
     */
    List<Element> pendingChordLinks = new ArrayList<>();
    /**
     * Parsed matrices keyed by the whole transform attribute string, so identical strings are
     * parsed once.
     */
    Map<String, AffineMatrix> transformCache = new HashMap<>();
    /**
     * Untransformed path geometry keyed by its d string and, when present, also by its tp template
     * name. Each use builds its own transformed copy, so cached entries are never changed by a
     * matrix.
     */
    Map<String, PathSegment> pathCache = new HashMap<>();
    /**
     * Untransformed polyline points keyed by the points string and by any tp template name, used
     * the same way as the path cache.
     */
    Map<String, CurveSegment> polylineCache = new HashMap<>();
    /**
     * Used in hidden-tuplet mode only: maps a slot number, taken from an element's flagCount, to
     * the Track that currently holds the start and end barline bits for it.
     */
    SparseArray<Track> slotsByIndex = new SparseArray<>();
    /**
     * Tracks that already claimed a slot in this load; registerSlot refuses a Track found here, so
     * each Track holds at most one slot.
     */
    Set<Track> usedSlots = new HashSet<>();
    /**
     * Target model for the load. While it is null, groups are still filed and drawn, but no token
     * is recorded and no tempo, meter or note is set.
     */
    SoloPiece scoreSettings = null;
    /**
     * Running system index, as counted by buildMeasureNotes, to page number. It feeds the fallback
     * system page map.
     */
    SparseIntArray pageByIndex = new SparseIntArray();
    /**
     * Top of each system in output coordinates, filled by buildMeasureNotes from the smallest
     * barline top in the layer; shared with outside readers.
     */
    public SparseArray<Double> topByIndex = new SparseArray<>();
    /**
     * Bottom of each system in output coordinates, from the largest barline bottom in the layer.
     */
    public SparseArray<Double> bottomByIndex = new SparseArray<>();
    /**
     * When true, each main-layer system gets a layout taken from its first timeline and fitted to
     * the page span at the end of a load.
     */
    boolean useScale = true;
    /**
     * Uid of the tempo group whose value is in use. 0 means none seen yet, and a group with a
     * smaller uid replaces it.
     */
    int tempoUid = 0;
    /**
     * Uid of the time signature in use, following the same smallest-uid rule as tempoUid.
     */
    int timeSigUid = 0;
    /**
     * This set is cleared at the start of parseScore.
     */
    Set<Integer> hiddenTupletIds = new HashSet<>();
    /**
     * getNamedPaths hands these bindings out newest first.
     */
    List<Binding> namedPaths = new ArrayList<>();
    /**
     * Used at a g end tag to sort the children of type-5 groups by position.
     */
    protected PositionComparator positionComparator = new PositionComparator();

    /**
     * Emits one Track per stored voice token for each voice flagged by addElementAtPosition and
     * returns how many emitted tokens were notes (kind 12). Flag index 0 is never read. The voice
     * number turns a flag index back into the key used by addById: upper flags sit at the adjusted
     * index itself (1 to 3), and lower flags were stored at adjusted minus 4, so adding 4 restores
     * 5 to 15. The system and measure counters restart for each voice and run across all pages, so
     * one measure gets the same index in every voice.
     */
    private int createNotesFromFlags(boolean[] voiceFlags, SparseArray<LayerGroup> groups, boolean upper) {
        int total = 0;
        for (int flagIndex = 1; flagIndex < voiceFlags.length; flagIndex++) {
            if (voiceFlags[flagIndex]) {
                int voice;
                if (!upper) {
                    voice = flagIndex + 4;
                } else {
                    voice = flagIndex;
                }
                int groupCount = groups.size();
                int noteCount = 0;
                // Both counters start at -1 so the first counted system and the first measure are
                // 0.
                int systemIndex = -1;
                int measureIndex = -1;
                for (int i = 0; i < groupCount; i++) {
                    LayerGroup group = groups.valueAt(i);
                    int layerCount = group.layers.size();
                    for (int j = 0; j < layerCount; j++) {
                        StaffLayer layer = group.layers.valueAt(j);
                        // Layers with trackId 0 are skipped without advancing the system counter,
                        // matching the numbering used by buildMeasureNotes.
                        if (layer.trackId != 0) {
                            systemIndex++;
                            int timelineCount = layer.entriesById.size();
                            for (int k = 0; k < timelineCount; k++) {
                                measureIndex++;
                                Timeline2 timeline = layer.entriesById.valueAt(k);
                                int builderCount = timeline.subTracks.size();
                                for (int n = 0; n < builderCount; n++) {
                                    int level = timeline.subTracks.keyAt(n);
                                    ShapeBuilder shapeBuilder = timeline.subTracks.valueAt(n);
                                    // addById stored this voice's tokens under the adjusted staff
                                    // index; only the first token in each segment becomes a Track.
                                    List<Token> tokens = shapeBuilder.nodesById.get(voice);
                                    if (tokens != null && tokens.size() != 0) {
                                        Token token = tokens.get(0);
                                        if (token.kind == 12) {
                                            noteCount++;
                                        }
                                        // 1 when the last type-11 stem in this segment recorded
                                        // the direction down, otherwise 0.
                                        int down = shapeBuilder.direction.equals("down") ? 1 : 0;
                                        // Token.right holds pos_x and Token.bottom holds pos_y,
                                        // both mapped through the static factors; pos_y 50 gives
                                        // 50 * 2.08227279 - 0.24304794 = 103.87059156.
                                        double x = token.right * xScale + xOffset;
                                        double y = token.bottom * yScale + yOffset;
                                        // left holds the scaled note duration and top the scaled
                                        // score duration, as set by the token builders.
                                        double duration = token.left;
                                        double scoreDuration = token.top;
                                        // Outside hidden-tuplet mode, a token whose tup value is 5
                                        // or above 6 uses its tup_dur for both durations. Its
                                        // tupid is recorded, so the passes that follow drop
                                        // segments that start with the same tuplet.
                                        if (!this.scoreSettings.isHiddenTupletMode() && shouldSkipTuplet(token.column)) {
                                            duration = token.width;
                                            this.hiddenTupletIds.add(token.row);
                                            scoreDuration = duration;
                                        }
                                        Track track;
                                        if (upper) {
                                            // Upper voices go on the staff and lower ones through
                                            // addNote; -1 is passed in the barline position, since
                                            // voice tokens get no barline.
                                            track = this.scoreSettings.addNoteOnStaff(systemIndex, measureIndex, voice, (int) x, (int) y, -1, token.text, duration, scoreDuration, down);
                                        } else {
                                            track = this.scoreSettings.addNote(systemIndex, measureIndex, voice, (int) x, (int) y, -1, token.text, duration, scoreDuration, down);
                                        }
                                        // The segment key becomes the level, and the segment's
                                        // last srt and stk values become mode and index; index is
                                        // what slot arbitration in buildMeasureNotes compares.
                                        track.level = level;
                                        track.mode = shapeBuilder.lastGroupId;
                                        track.index = shapeBuilder.lastPathId;
                                        track.focusIndex = measureIndex;
                                        // focusIndex defaults to the running measure index but is
                                        // replaced by the measure's mno attribute when one was
                                        // read, that is when startIndex is not -1.
                                        int startIndex = timeline.startIndex;
                                        if (startIndex != -1) {
                                            track.focusIndex = startIndex;
                                        }
                                        track.setFlagEight(timeline.hasFlag());
                                        // Both named maps are copied into the Track: the regular
                                        // one and the pending one filled for elements with a grace
                                        // attribute.
                                        track.itemsByName.putAll(shapeBuilder.namedGroups);
                                        track.extrasByName.putAll(shapeBuilder.pendingNamedGroups);
                                        track.stamp = shapeBuilder.lastTimestamp;
                                    }
                                }
                            }
                        }
                    }
                }
                total += noteCount;
            }
        }
        return total;
    }

    /**
     * Same lookup as getOrCreateChord, but a missing chord is created as a plain Series rather
     * than a Bundle2. Only type-17 groups call it, so a series first created here stays a plain
     * Series even if later groups join it.
     */
    private void attachChordToElement(ChordLink chordLink, Timeline2 timeline, Element element) {
        // The load-wide map is checked first. When it already has the chord, the current timeline
        // still receives it through addChannel, so a chord reached from several timelines is
        // registered with each of them.
        Series series = this.chordsById.get(chordLink.id);
        if (series == null) {
            int id = chordLink.id;
            series = timeline.channels.get(id);
            if (series == null) {
                series = new Series(id);
                // startMarker is the timeline where the chord was first seen; slur ranges later
                // read that timeline's global index.
                series.startMarker = timeline;
                timeline.channels.put(id, series);
            }
            this.chordsById.put(chordLink.id, series);
        } else {
            timeline.addChannel(series);
        }
        chordLink.series = series;
        series.add(element);
    }

    /**
     * Walks one layer tree in page, system, measure and segment order, emits a Track for each kept
     * segment whose first token has text, and returns how many emitted tokens were notes. Along
     * the way it records each system's page and vertical extent, lists measures whose endIndex is
     * set, and drops later segments of hidden tuplets. The last segment's barline token gives the
     * second-last segment its barline position and start and end bits, and tokens without text
     * merge barline bits into the last Track made.
     */
    private int buildMeasureNotes(SparseArray<LayerGroup> groups, boolean upper) {
        int groupCount = groups.size();
        int systemIndex = -1;
        int measureIndex = -1;
        int noteCount = 0;
        // The last Track created. It carries over between measures and systems, so a text-less
        // token always merges its bits into the most recent Track.
        Track track = null;
        for (int i = 0; i < groupCount; i++) {
            int page = groups.keyAt(i);
            LayerGroup group = groups.valueAt(i);
            int layerCount = group.layers.size();
            for (int j = 0; j < layerCount; j++) {
                StaffLayer layer = group.layers.valueAt(j);
                if (layer.trackId != 0) {
                    systemIndex++;
                    // Keyed by the running system index, which counts only layers with a nonzero
                    // trackId.
                    this.pageByIndex.put(systemIndex, page);
                    // maxExtent holds the smallest barline top seen in the system and minExtent
                    // the largest bottom; a top of 100 maps to 100 * 2.08227279 - 0.24304794 =
                    // 207.98423106.
                    this.topByIndex.put(systemIndex, layer.maxExtent * yScale + yOffset);
                    this.bottomByIndex.put(systemIndex, layer.minExtent * yScale + yOffset);
                    int timelineCount = layer.entriesById.size();
                    for (int k = 0; k < timelineCount; k++) {
                        measureIndex++;
                        Timeline2 timeline = layer.entriesById.valueAt(k);
                        // endIndex is set to 0 by applyElementAttributes for type-30 groups with
                        // jump 0; the running index of each such measure is appended to
                        // tupletIndices.
                        if (timeline.endIndex != -1) {
                            SoloPiece settings = this.scoreSettings;
                            if (settings.tupletIndices == null) {
                                settings.tupletIndices = new LinkedList<>();
                            }
                            settings.tupletIndices.add(measureIndex);
                        }
                        // keep only the first segment of each hidden tuplet
                        SparseArray<ShapeBuilder> builders = new SparseArray<>();
                        int builderCount = timeline.subTracks.size();
                        for (int n = 0; n < builderCount; n++) {
                            int segment = timeline.subTracks.keyAt(n);
                            ShapeBuilder shapeBuilder = timeline.subTracks.valueAt(n);
                            // This filter is bypassed in hidden-tuplet mode. Ids gathered here and
                            // in createNotesFromFlags carry over to every later pass of the same
                            // load. parseScore clears the set at the start of each load.
                            if (shapeBuilder.nodes.size() > 0 && !this.scoreSettings.isHiddenTupletMode()) {
                                // Only the first token of a segment decides; its row holds the
                                // tupid attribute and its column the tup attribute.
                                Token token = shapeBuilder.nodes.get(0);
                                // A later segment of a tuplet already recorded is left out of this
                                // measure's builders entirely, so it produces no Track.
                                if (this.hiddenTupletIds.contains(token.row)) {
                                    continue;
                                }
                                if (shouldSkipTuplet(token.column)) {
                                    this.hiddenTupletIds.add(token.row);
                                }
                            }
                            builders.put(segment, shapeBuilder);
                        }
                        // With fewer than two kept segments nothing is emitted for the measure,
                        // since the last segment is read as the one holding the barline.
                        int segmentCount = builders.size();
                        if (segmentCount >= 2) {
                            // The second-last key is the segment that receives the barline. With
                            // keys 0, 480 and 960, segment 480 gets it, and the first token of
                            // segment 960 is read as barToken.
                            int barlineSegment = builders.keyAt(segmentCount - 2);
                            ShapeBuilder lastBuilder = builders.get(builders.keyAt(segmentCount - 1));
                            Token barToken;
                            if (lastBuilder.nodes.size() > 0) {
                                barToken = lastBuilder.nodes.get(0);
                                int barKind = barToken.kind;
                            } else {
                                barToken = null;
                            }
                            for (int n = 0; n < segmentCount; n++) {
                                int segment = builders.keyAt(n);
                                Element barline;
                                double barlineX;
                                int flags;
                                int slot;
                                // Only a kind-6 token in the last segment supplies a barline. Its
                                // pos_x is mapped to x and its owner becomes the Track head, while
                                // its r label sets s to 2, e to 4 and es to 6, with slot taken
                                // from the owner's flagCount.
                                if (segment == barlineSegment && barToken != null && barToken.kind == 6) {
                                    barlineX = barToken.right * xScale + xOffset;
                                    barline = barToken.owner;
                                    String label = barToken.label;
                                    if (label != null) {
                                        if (label.equals("s")) {
                                            slot = barToken.owner.flagCount;
                                            flags = 2;
                                        } else if (barToken.label.equals("e")) {
                                            slot = barToken.owner.flagCount;
                                            flags = 4;
                                        } else if (barToken.label.equals("es")) {
                                            slot = barToken.owner.flagCount;
                                            flags = 6;
                                        } else {
                                            flags = 0;
                                            slot = 0;
                                        }
                                    } else {
                                        flags = 0;
                                        slot = 0;
                                    }
                                } else {
                                    // -1 becomes the barX argument for segments that are not next
                                    // to a barline.
                                    barlineX = -1.0;
                                    flags = 0;
                                    slot = 0;
                                    barline = null;
                                }
                                ShapeBuilder shapeBuilder = builders.valueAt(n);
                                if (shapeBuilder.nodes.size() != 0) {
                                    Token token = shapeBuilder.nodes.get(0);
                                    if (token.kind == 12) {
                                        noteCount++;
                                    }
                                    // The low bit marks a downward stem; a down stem beside an es
                                    // barline gives 6 + 1 = 7.
                                    if (shapeBuilder.direction.equals("down")) {
                                        flags++;
                                    }
                                    // A kind-6 token that heads a kept segment can also set start
                                    // and end bits from its own r label.
                                    if (token.kind == 6) {
                                        String label = token.label;
                                        if (label != null) {
                                            if (label.equals("s")) {
                                                flags |= 2;
                                            } else if (token.label.equals("e")) {
                                                flags |= 4;
                                            } else if (token.label.equals("es")) {
                                                flags |= 6;
                                            }
                                        }
                                    }
                                    double x = token.right * xScale + xOffset;
                                    double y = token.bottom * yScale + yOffset;
                                    double duration = token.left;
                                    double scoreDuration = token.top;
                                    if (!this.scoreSettings.isHiddenTupletMode() && shouldSkipTuplet(token.column)) {
                                        duration = token.width;
                                        scoreDuration = duration;
                                    }
                                    // Only bits 2 and 4 are barline bits, and either of them marks
                                    // the SoloPiece as having flagged notes.
                                    int barFlags = flags & 6;
                                    if (barFlags != 0) {
                                        this.scoreSettings.hasFlaggedNotes = true;
                                    }
                                    // A token with empty text creates no Track; its barline bits
                                    // go to the previous Track instead, and nothing happens when
                                    // no Track was made yet in this pass.
                                    if (token.text.length() == 0) {
                                        if (track != null) {
                                            // In hidden-tuplet mode a start or end bit is claimed
                                            // through the slot named by the owner's flagCount. The
                                            // first Track claims the slot. A Track with a higher
                                            // index takes it over and strips bits 2 and 4 from the
                                            // old holder, while one with a lower index loses its
                                            // own bits 2 and 4.
                                            if (this.scoreSettings.isHiddenTupletMode()) {
                                                boolean hasStart = (flags & 2) == 2;
                                                boolean hasEnd = (flags & 4) == 4;
                                                if (!hasStart && !hasEnd) {
                                                    track.flags = barFlags | track.flags;
                                                } else {
                                                    Track other = this.slotsByIndex.get(token.owner.flagCount, null);
                                                    if (other == null) {
                                                        if (registerSlot(token.owner.flagCount, track)) {
                                                            track.flags = barFlags | track.flags;
                                                        }
                                                    } else if (track.index != other.index) {
                                                        if (track.index > other.index) {
                                                            track.flags = barFlags | track.flags;
                                                            if (registerSlot(token.owner.flagCount, track)) {
                                                                // -3 and -5 are the complements of 2 and 4, so these
                                                                // two lines clear the start and end bits and keep
                                                                // all other bits.
                                                                other.flags &= -3;
                                                                other.flags &= -5;
                                                            }
                                                        } else if (track.index < other.index) {
                                                            track.flags &= -3;
                                                            track.flags &= -5;
                                                        }
                                                    } else {
                                                        track.flags = barFlags | track.flags;
                                                    }
                                                }
                                            } else {
                                                track.flags = barFlags | track.flags;
                                            }
                                        }
                                    } else {
                                        // Casting truncates toward zero, so an x of 208.7 is
                                        // passed as 208.
                                        int noteX = (int) x;
                                        int noteY = (int) y;
                                        int barX = (int) barlineX;
                                        track = upper
                                                ? this.scoreSettings.addSimpleNoteOnStaff(systemIndex, measureIndex, noteX, noteY, barX, token.text, duration, scoreDuration, flags)
                                                : this.scoreSettings.addSimpleNote(systemIndex, measureIndex, noteX, noteY, barX, token.text, duration, scoreDuration, flags);
                                        // endIndex is read from the Track the SoloPiece just
                                        // returned, and the measure's mno overrides it when it was
                                        // read.
                                        track.focusIndex = track.endIndex;
                                        int startIndex = timeline.startIndex;
                                        if (startIndex != -1) {
                                            track.focusIndex = startIndex;
                                        }
                                        track.setFlagEight(timeline.hasFlag());
                                        track.level = segment;
                                        track.mode = shapeBuilder.lastGroupId;
                                        track.index = shapeBuilder.lastPathId;
                                        track.head = barline;
                                        track.itemsByName.putAll(shapeBuilder.namedGroups);
                                        track.extrasByName.putAll(shapeBuilder.pendingNamedGroups);
                                        track.stamp = shapeBuilder.lastTimestamp;
                                        // The same slot contest as above, keyed by the slot taken
                                        // from the barline owner. slot stays 0 when no barline
                                        // label applied.
                                        if (this.scoreSettings.isHiddenTupletMode() && (track.hasFlagTwo() || track.hasFlagFour())) {
                                            Track other = this.slotsByIndex.get(slot, null);
                                            if (other == null) {
                                                registerSlot(slot, track);
                                            } else if (track.index != other.index) {
                                                if (track.index <= other.index) {
                                                    if (track.index < other.index) {
                                                        track.flags &= -3;
                                                        track.flags &= -5;
                                                    }
                                                } else if (registerSlot(slot, track)) {
                                                    other.flags &= -3;
                                                    other.flags &= -5;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Segments after the barline segment are never emitted; in
                                // practice this is only the last segment, which holds the barline
                                // token.
                                if (segment == barlineSegment) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return noteCount;
    }

    /**
     * Returns the chord group (Bundle2) for the link's id, creating it in this timeline on first sight, then
     * binds the link and adds the element. The callers for types 9, 22, 26 and 53 skip the call
     * when the element already holds the same chord link.
     */
    private Series getOrCreateChord(ChordLink chordLink, Timeline2 timeline, Element element) {
        // Lookup order is the load-wide map, then this timeline's channels, then a new Bundle2.
        // Whichever is found or made is also entered into chordsById, so later groups with the
        // same id reach it directly.
        Series series = this.chordsById.get(chordLink.id);
        if (series == null) {
            int id = chordLink.id;
            series = timeline.channels.get(id);
            if (series == null) {
                series = new Bundle2(id);
                series.startMarker = timeline;
                timeline.channels.put(id, series);
            }
            this.chordsById.put(chordLink.id, series);
        } else {
            timeline.addChannel(series);
        }
        chordLink.series = series;
        series.add(element);
        return series;
    }

    /**
     * Finds or creates the chord named by a note's pcd attribute, in the same order as
     * getOrCreateChord, and makes the note's own chord one of its children instead of adding an
     * element. The parent is entered into chordsById, so a later note of that chord reuses it.
     */
    private Series linkChordToChord(ChordLink chordLink, Timeline2 timeline, Series child) {
        Series series = this.chordsById.get(chordLink.id);
        if (series == null) {
            int id = chordLink.id;
            series = timeline.channels.get(id);
            if (series == null) {
                series = new Bundle2(id);
                series.startMarker = timeline;
                timeline.channels.put(id, series);
            }
            this.chordsById.put(chordLink.id, series);
        } else {
            timeline.addChannel(series);
        }
        chordLink.series = series;
        series.children.add(child);
        return series;
    }

    /**
     * Copies fill, stroke, cap, join and dash settings from a g's attributes into the vector group
     * and returns the group's matrix, taken from cache when the same transform string was seen
     * before. Colors are rebuilt from their red, green and blue parts, so any alpha in the
     * attribute is dropped and the result is opaque. A stroke expects stroke-opacity,
     * stroke-width, stroke-linecap and stroke-linejoin to be present, and every group expects a
     * transform attribute.
     */
    private AffineMatrix parseStyleAndTransform(VectorGroup vectorGroup, Map<String, String> map) {
        String fill = map.get("fill");
        int dashIndex = 0;
        int fillColor;
        // An absent fill or fill none clears hasFill and leaves fillColor 0.
        if (fill != null && !fill.equals("none")) {
            vectorGroup.hasFill = true;
            fillColor = Color.parseColor(fill);
        } else {
            vectorGroup.hasFill = false;
            fillColor = 0;
        }
        String fillOpacity = map.get("fill-opacity");
        if (fillOpacity != null) {
            try {
                Double.parseDouble(fillOpacity);
            } catch (Exception e) {
                String message = "Wrong value of fill-opacity: " + fillOpacity;
                e.printStackTrace();
            }
        }
        vectorGroup.fillColor = Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));
        String stroke = map.get("stroke");
        if (stroke != null && !stroke.equals("none")) {
            vectorGroup.hasStroke = true;
            int strokeColor = Color.parseColor(stroke);
            Double.parseDouble(map.get("stroke-opacity"));
            vectorGroup.strokeColor = Color.rgb(Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor));
            vectorGroup.strokeWidth = Double.parseDouble(map.get("stroke-width"));
            String lineCap = map.get("stroke-linecap");
            // Any other cap or join value leaves the vector group's previous setting untouched.
            if (lineCap.equals("butt")) {
                vectorGroup.strokeCap = Paint.Cap.BUTT;
            } else if (lineCap.equals("round")) {
                vectorGroup.strokeCap = Paint.Cap.ROUND;
            } else if (lineCap.equals("square")) {
                vectorGroup.strokeCap = Paint.Cap.SQUARE;
            }
            String lineJoin = map.get("stroke-linejoin");
            if (lineJoin.equals("bevel")) {
                vectorGroup.strokeJoin = Paint.Join.BEVEL;
            } else if (lineJoin.equals("miter")) {
                vectorGroup.strokeJoin = Paint.Join.MITER;
            } else if (lineJoin.equals("round")) {
                vectorGroup.strokeJoin = Paint.Join.ROUND;
            }
        } else {
            vectorGroup.hasStroke = false;
        }
        String transform = map.get("transform");
        // The cache is keyed by the whole transform string and, unless caching is off, survives
        // between loads.
        AffineMatrix affineMatrix = this.transformCache.get(transform);
        if (affineMatrix == null) {
            affineMatrix = new AffineMatrix();
            // "matrix(a,b,c,d,e,f)"
            String[] values = transform.substring(7, transform.length() - 1).split(",");
            // Each of the six values falls back on its own when it does not parse: scales to 1,
            // shears and translations to 0. matrix(2,0,0,2,10,5) gives a scale of 2 on both axes
            // and a shift of 10 and 5.
            String scaleXText = values[0];
            Date scratchDate = ChartUtils.scratchDate;
            double scaleY = 1.0;
            double scaleX = 1.0;
            try {
                scaleX = Double.parseDouble(scaleXText);
            } catch (Exception e) {
            }
            affineMatrix.scaleX = scaleX;
            String shearYText = values[1];
            double translateY = 0.0;
            double shearY = 0.0;
            try {
                shearY = Double.parseDouble(shearYText);
            } catch (Exception e) {
            }
            affineMatrix.shearY = shearY;
            String shearXText = values[2];
            double shearX = 0.0;
            try {
                shearX = Double.parseDouble(shearXText);
            } catch (Exception e) {
            }
            affineMatrix.shearX = shearX;
            String scaleYText = values[3];
            try {
                scaleY = Double.parseDouble(scaleYText);
            } catch (Exception e) {
            }
            affineMatrix.scaleY = scaleY;
            String translateXText = values[4];
            double translateX = 0.0;
            try {
                translateX = Double.parseDouble(translateXText);
            } catch (Exception e) {
            }
            affineMatrix.translateX = translateX;
            String translateYText = values[5];
            try {
                translateY = Double.parseDouble(translateYText);
            } catch (Exception e) {
            }
            affineMatrix.translateY = translateY;
            this.transformCache.put(transform, affineMatrix);
        }
        // Dash lengths and stroke width are scaled by the matrix's x scale only; dasharray 3,2
        // under scale 2 becomes 6,4.
        String dashArray = map.get("stroke-dasharray");
        if (dashArray != null) {
            String[] dashes = dashArray.split(",");
            vectorGroup.dashArray = new float[dashes.length];
            for (; dashIndex < dashes.length; dashIndex++) {
                vectorGroup.dashArray[dashIndex] = (float) (Float.valueOf(dashes[dashIndex]).floatValue() * affineMatrix.scaleX);
            }
            String dashOffset = map.get("stroke-dashoffset");
            if (dashOffset != null) {
                // The dash offset is stored as given, without scaling.
                vectorGroup.dashPhase = Double.valueOf(dashOffset);
            }
        }
        vectorGroup.strokeWidth *= affineMatrix.scaleX;
        return affineMatrix;
    }

    /**
     * Parses one score SVG in a single pull pass. At the closing svg tag it links everything and
     * builds the SoloPiece. The resets below cover layers, element and chord maps, slots,
     * counters, tuplet ids and the scale factors only. The transform, path and polyline caches
     * (unless caching is off), namedPaths and the top and bottom maps carry over from earlier
     * loads on the same instance.
     */
    private void parseScore(InputStream inputStream) throws IOException, XmlPullParserException {
        // With caching off, geometry parsed in earlier loads is discarded first. With it on,
        // entries keyed by identical strings are reused across files.
        if (!this.cacheEnabled) {
            this.transformCache.clear();
            this.pathCache.clear();
            this.polylineCache.clear();
        }
        this.mainLayer.reset();
        this.upLayer.reset();
        this.downLayer.reset();
        this.preLayer.reset();
        this.elementsByUid.clear();
        this.chordsById.clear();
        this.slursById.clear();
        this.pendingChordLinks.clear();
        this.pendingElements.clear();
        this.maxPage = 0;
        this.pageByIndex.clear();
        this.tempoUid = 0;
        this.timeSigUid = 0;
        this.slotsByIndex.clear();
        this.usedSlots.clear();
        this.hiddenTupletIds.clear();
        // The default calibration is restored for every load; a user_mag of 100 later in the file
        // switches to the other set.
        xScale = 2.08277548;
        xOffset = 0.42939473;
        yScale = 2.08227279;
        yOffset = -0.24304794;
        XmlPullParser newPullParser = Xml.newPullParser();
        newPullParser.setInput(inputStream, "UTF-8");
        int eventType = newPullParser.getEventType();
        boolean hidden = false;
        // element, vectorGroup, affineMatrix and node carry state from a g start tag to its path
        // and polyline tags and to the matching end tags. A nested g overwrites them, since only
        // one of each is held.
        Element element = null;
        VectorGroup vectorGroup = null;
        AffineMatrix affineMatrix = null;
        // Stays 150 unless a user_mag element is read; at the closing svg tag it chooses
        // ScoreView2.spacing.
        int userMag = 150;
        VectorNode node = null;
        // Event codes are the XmlPullParser constants: 1 END_DOCUMENT ends the loop, 2 START_TAG
        // and 3 END_TAG are handled, and text and other events fall through.
        for (; eventType != 1; eventType = newPullParser.next()) {
            switch (eventType) {
                case 2: {
                    String name = newPullParser.getName();
                    if (name.equals("svg")) {
                        break;
                    }
                    if (name.equals("user_mag")) {
                        // nextText consumes the element's text and its end tag.
                        userMag = Integer.parseInt(newPullParser.nextText());
                        // calibration for 100% magnification
                        if (userMag == 100) {
                            xScale = 2.08267503;
                            xOffset = 0.77461401;
                            yScale = 2.08283118;
                            yOffset = 0.21536119;
                        }
                    } else if (name.equals("g")) {
                        // A fresh vector group for each g start tag; it is handed to the element
                        // only at the g end tag.
                        vectorGroup = new VectorGroup();
                        Map<String, String> readAttributes = readAttributes(newPullParser);
                        String hiddenText = readAttributes.get("hidden");
                        // hidden stays in force for every path, polyline and end tag until the
                        // next g start tag.
                        if (hiddenText != null && hiddenText.equals("true")) {
                            hidden = true;
                        } else {
                            hidden = false;
                        }
                        String hiddenType;
                        boolean skip;
                        // hidden rests are still parsed
                        if (hidden && (hiddenType = readAttributes.get("typeid")) != null && Integer.parseInt(hiddenType) == 17) {
                            skip = false;
                        } else {
                            skip = hidden;
                        }
                        // uid and typeid must be present on every g.
                        int uid = Integer.parseInt(readAttributes.get("uid"));
                        int typeId = Integer.parseInt(readAttributes.get("typeid"));
                        // Tempo groups are read before the skip check, so a hidden tempo still
                        // counts. The smallest uid wins: uids 40 then 25 leave the tempo of 25,
                        // and tempoUid 0 means none seen.
                        if (typeId == 33 && this.scoreSettings != null) {
                            double tempo = Double.parseDouble(readAttributes.get("tempo"));
                            int firstTempoUid = this.tempoUid;
                            if (firstTempoUid == 0 || uid < firstTempoUid) {
                                this.scoreSettings.tempo = tempo;
                                this.tempoUid = uid;
                            }
                            // With stk, each tempo is also filed under that index; more than one
                            // entry makes the load end with adjustTempos.
                            String stk = readAttributes.get("stk");
                            if (stk != null) {
                                int stkIndex = Integer.parseInt(stk);
                                this.hasStk = true;
                                this.scoreSettings.tempoMap.put(stkIndex, tempo);
                            }
                        }
                        // Skipped groups get no style, element or geometry. The element variable
                        // keeps its previous value, but hidden keeps their paths and end tags out.
                        if (skip) {
                            break;
                        }
                        affineMatrix = parseStyleAndTransform(vectorGroup, readAttributes);
                        String trackText = readAttributes.get("track");
                        // Groups with a track attribute become elements in the layer trees;
                        // without one, only system-0 groups become main-layer shapes.
                        if (trackText != null) {
                            String hd = readAttributes.get("hd");
                            int hand;
                            if (hd != null) {
                                hand = Integer.parseInt(hd);
                            } else {
                                hand = 0;
                            }
                            SparseArray<LayerGroup> pages;
                            boolean upper;
                            // These five type ids always go to the main layer, whatever staff they
                            // name.
                            if (typeId != 5 && typeId != 6 && typeId != 16 && typeId != 14 && typeId != 13) {
                                int staff = Integer.parseInt(trackText);
                                if (this.scoreSettings != null) {
                                    // trackRemap maps a file staff number to another and keeps it
                                    // when there is no entry. The staff offset then makes indices
                                    // relative, and anything below the offset goes to the pre
                                    // layer.
                                    SparseArray<Integer> trackRemap = this.scoreSettings.trackRemap;
                                    if (trackRemap != null) {
                                        staff = trackRemap.get(staff, staff).intValue();
                                    }
                                }
                                int staffIndex;
                                if (this.scoreSettings != null) {
                                    staffIndex = staff - this.scoreSettings.staffOffset;
                                } else {
                                    staffIndex = 0;
                                }
                                if (staffIndex < 0) {
                                    pages = this.preLayer.layers;
                                    upper = true;
                                } else {
                                    // adjustStaffIndex shifts the index by the hd hand value;
                                    // results 0 to 3 count as upper, anything else as lower.
                                    switch (adjustStaffIndex(staffIndex, hand)) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                            pages = this.upLayer.layers;
                                            upper = true;
                                            break;
                                        default:
                                            pages = this.downLayer.layers;
                                            upper = false;
                                            break;
                                    }
                                }
                            } else {
                                pages = this.mainLayer.layers;
                                upper = true;
                            }
                            int page = Integer.parseInt(readAttributes.get("page"));
                            if (page > this.maxPage) {
                                this.maxPage = page;
                            }
                            // One LayerGroup per page, made on first use with its scale field set
                            // to the page number.
                            LayerGroup layerGroup = pages.get(page, null);
                            if (layerGroup == null) {
                                layerGroup = new LayerGroup();
                                layerGroup.scale = page;
                                pages.put(page, layerGroup);
                            }
                            StaffLayer staffLayer = layerGroup.getLayer(Integer.parseInt(readAttributes.get("system")));
                            String measureText = readAttributes.get("measure");
                            Timeline2 timeline;
                            if (measureText != null) {
                                // enabled records whether the timeline was last reached through an
                                // upper route, which slur marking reads at the end.
                                timeline = staffLayer.entryAt(Integer.parseInt(measureText));
                                timeline.enabled = upper;
                            } else {
                                timeline = null;
                            }
                            ShapeBuilder shapeBuilder;
                            if (timeline != null) {
                                // mno sets startIndex, later used as a Track's focus index, and
                                // irg sets the timeline flag passed to setFlagEight.
                                String mno = readAttributes.get("mno");
                                if (mno != null) {
                                    timeline.startIndex = Integer.parseInt(mno);
                                }
                                String irg = readAttributes.get("irg");
                                if (irg != null) {
                                    timeline.applyFlag(Integer.parseInt(irg) > 0);
                                }
                                String segment = readAttributes.get("segment");
                                if (segment != null) {
                                    // srt and stk are stored as the builder's last values, so the
                                    // latest group in a segment decides the mode and index its
                                    // Track gets.
                                    shapeBuilder = timeline.getOrCreateSubTrack(Integer.parseInt(segment));
                                    String srt = readAttributes.get("srt");
                                    if (srt != null) {
                                        shapeBuilder.lastGroupId = Integer.parseInt(srt);
                                    }
                                    String stk = readAttributes.get("stk");
                                    if (stk != null) {
                                        shapeBuilder.lastPathId = Integer.parseInt(stk);
                                        this.hasStk = true;
                                    }
                                } else {
                                    shapeBuilder = null;
                                }
                            } else {
                                shapeBuilder = null;
                            }
                            // An element is looked up in its segment, else its measure, else its
                            // system. Repeated groups with one uid in the same place therefore
                            // share one Element and all their geometry.
                            if (shapeBuilder != null) {
                                element = shapeBuilder.elementsById.get(uid, null);
                                if (element == null) {
                                    element = Element.create(uid, typeId);
                                    shapeBuilder.elementsById.put(uid, element);
                                    // Only a new element takes the segment's sequence and current
                                    // stk value; flagCount is the slot key used by barline
                                    // arbitration.
                                    element.beamLevel = shapeBuilder.sequence;
                                    element.flagCount = shapeBuilder.lastPathId;
                                }
                            } else if (timeline != null) {
                                element = timeline.items.get(uid, null);
                                if (element == null) {
                                    element = Element.create(uid, typeId);
                                    timeline.items.put(uid, element);
                                }
                            } else {
                                element = staffLayer.shapesById.get(uid, null);
                                if (element == null) {
                                    element = Element.create(uid, typeId);
                                    staffLayer.shapesById.put(uid, element);
                                }
                            }
                            // index holds the raw track attribute, before remapping or offset.
                            element.index = Integer.parseInt(trackText);
                            element.setFlag64(hidden);
                            // hd 1 and 2 set one hand flag and clear the other; other values leave
                            // both unchanged.
                            if (hd != null) {
                                if (hand == 1) {
                                    element.setFlag256(true);
                                    element.setFlag512(false);
                                } else if (hand == 2) {
                                    element.setFlag256(false);
                                    element.setFlag512(true);
                                }
                            }
                            // Later groups with the same uid in any tree replace this entry.
                            this.elementsByUid.put(uid, element);
                            switch (typeId) {
                                case 4: {
                                    // A slur group collects every segment group with its slur id.
                                    // Each segment takes its own direction, and the group's
                                    // direction follows the last one read.
                                    SlurGroup orCreateSlur = getOrCreateSlur(Integer.parseInt(readAttributes.get("slur")));
                                    element.setFlag1(readAttributes.get("dir").equals("up"));
                                    orCreateSlur.setFlag1(element.isFlag1());
                                    orCreateSlur.children.add(element);
                                    // Chord ends are tried first. Note ends (kind 1) are read only
                                    // when a chord end is missing and may replace one that was
                                    // found, and the group is queued only when both ends exist.
                                    String startChord = readAttributes.get("start_chord");
                                    if (startChord != null) {
                                        orCreateSlur.leftLink = new ChordLink(Integer.parseInt(startChord), 0);
                                    }
                                    String endChord = readAttributes.get("end_chord");
                                    if (endChord != null) {
                                        orCreateSlur.rightLink = new ChordLink(Integer.parseInt(endChord), 0);
                                    }
                                    if (orCreateSlur.leftLink == null || orCreateSlur.rightLink == null) {
                                        String startNote = readAttributes.get("start_note");
                                        if (startNote != null) {
                                            orCreateSlur.leftLink = new ChordLink(Integer.parseInt(startNote), 1);
                                        }
                                        String endNote = readAttributes.get("end_note");
                                        if (endNote != null) {
                                            orCreateSlur.rightLink = new ChordLink(Integer.parseInt(endNote), 1);
                                        }
                                        if (orCreateSlur.leftLink != null && orCreateSlur.rightLink != null) {
                                            this.pendingChordLinks.add(orCreateSlur);
                                        }
                                    } else {
                                        this.pendingChordLinks.add(orCreateSlur);
                                    }
                                    break;
                                }
                                case 9:
                                case 22:
                                case 26:
                                case 53: {
                                    int chordId = Integer.parseInt(readAttributes.get("chord"));
                                    ChordLink current = element.leftLink;
                                    if (current == null || current.id != chordId || current.kind != 0) {
                                        ChordLink chordLink = new ChordLink(chordId, 0);
                                        element.leftLink = chordLink;
                                        getOrCreateChord(chordLink, timeline, element);
                                    }
                                    break;
                                }
                                case 10:
                                case 55: {
                                    // The target note's uid is kept in the link and bound to an
                                    // element once all groups are read.
                                    Link link = new Link(Integer.parseInt(readAttributes.get("note")));
                                    element.parentLink = link;
                                    this.pendingElements.add(element);
                                    break;
                                }
                                case 11: {
                                    // The stem direction goes both to the element and to its
                                    // chord's selected flag.
                                    element.setFlag1(readAttributes.get("dir").equals("up"));
                                    ChordLink chordLink = new ChordLink(Integer.parseInt(readAttributes.get("chord")), 0);
                                    element.leftLink = chordLink;
                                    getOrCreateChord(chordLink, timeline, element).selected = element.isFlag1();
                                    break;
                                }
                                case 12: {
                                    // pcd names a parent chord, and the note's own chord becomes
                                    // one of its children.
                                    ChordLink chordLink = new ChordLink(Integer.parseInt(readAttributes.get("chord")), 0);
                                    element.leftLink = chordLink;
                                    Series series = getOrCreateChord(chordLink, timeline, element);
                                    String pcd = readAttributes.get("pcd");
                                    if (pcd != null) {
                                        ChordLink parentChordLink = new ChordLink(Integer.parseInt(pcd), 0);
                                        element.topLink = parentChordLink;
                                        linkChordToChord(parentChordLink, timeline, series);
                                    }
                                    ((Measure) element).headShape = affineMatrix;
                                    // The note keeps its group's matrix as headShape, and
                                    // trackBounds is set on its vector group.
                                    vectorGroup.trackBounds = true;
                                    break;
                                }
                                case 17: {
                                    // The chord id comes from element.type rather than an
                                    // attribute, and the series is a plain Series; an fm attribute
                                    // marks the rest pending.
                                    ChordLink chordLink = new ChordLink(element.type, 0);
                                    element.leftLink = chordLink;
                                    attachChordToElement(chordLink, timeline, element);
                                    SplineSeries rest = (SplineSeries) element;
                                    rest.headShape = affineMatrix;
                                    vectorGroup.trackBounds = true;
                                    if (readAttributes.get("fm") != null) {
                                        rest.pending = true;
                                    }
                                    break;
                                }
                                case 25: {
                                    // Both ends are required and are bound to chord series by id
                                    // at the end of the load.
                                    element.leftLink = new ChordLink(Integer.parseInt(readAttributes.get("start_chord")), 0);
                                    element.rightLink = new ChordLink(Integer.parseInt(readAttributes.get("end_chord")), 0);
                                    this.pendingChordLinks.add(element);
                                    break;
                                }
                                case 31: {
                                    String noteUid = readAttributes.get("n");
                                    if (noteUid != null) {
                                        Link link = new Link(Integer.parseInt(noteUid));
                                        element.parentLink = link;
                                        this.pendingElements.add(element);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            // A second routing, run only with a SoloPiece, records tokens in the
                            // layer trees. It repeats the staff mapping without the main-layer
                            // type check, so types 5, 6, 13, 14 and 16 also reach a tree here
                            // under their staff.
                            if (this.scoreSettings != null) {
                                int staff = Integer.parseInt(trackText);
                                SparseArray<Integer> trackRemap = this.scoreSettings.trackRemap;
                                if (trackRemap != null) {
                                    staff = trackRemap.get(staff, staff).intValue();
                                }
                                int staffIndex = staff - this.scoreSettings.staffOffset;
                                if (staffIndex < 0) {
                                    // Staff 0 below the offset stores plain segment tokens; other
                                    // staves below it store voice tokens under their staff number
                                    // and set the pre layer's flag for that staff.
                                    if (staff == 0) {
                                        applyElementAttributes(element, readAttributes, page, this.preLayer.layers);
                                        if (typeId == 6) {
                                            applyElementAttributes(element, readAttributes, page, this.preLayer.layers);
                                        }
                                    } else if (addElementAtPosition(element, readAttributes, page, staff, this.preLayer.layers)) {
                                        this.preLayer.flags[staff] = true;
                                    }
                                } else {
                                    int adjusted = adjustStaffIndex(staffIndex, hand);
                                    switch (adjusted) {
                                        // Index 0 stores plain tokens in the up layer, and a
                                        // barline is also stored in the down layer so both halves
                                        // see it.
                                        case 0:
                                            applyElementAttributes(element, readAttributes, page, this.upLayer.layers);
                                            if (typeId == 6) {
                                                applyElementAttributes(element, readAttributes, page, this.downLayer.layers);
                                            }
                                            break;
                                        // Indices 1 to 3 are stored as voices under their own
                                        // index, and the flag tells createNotesFromFlags which
                                        // voices hold notes.
                                        case 1:
                                        case 2:
                                        case 3:
                                            if (addElementAtPosition(element, readAttributes, page, adjusted, this.upLayer.layers)) {
                                                this.upLayer.flags[adjusted] = true;
                                            }
                                            break;
                                        // 4, 8 and 12 store plain tokens in the down layer. Other
                                        // lower indices are voices flagged at index minus 4, so 9
                                        // sets flags[5].
                                        case 4:
                                        case 8:
                                        case 12:
                                            applyElementAttributes(element, readAttributes, page, this.downLayer.layers);
                                            break;
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 13:
                                        case 14:
                                        case 15:
                                            if (addElementAtPosition(element, readAttributes, page, adjusted, this.downLayer.layers)) {
                                                this.downLayer.flags[adjusted - 4] = true;
                                            }
                                            break;
                                    }
                                }
                            }
                        } else {
                            // Groups without a track attribute are kept only for system 0, as
                            // main-layer shapes with no timeline. Others leave element null, so
                            // their geometry is never attached.
                            String system = readAttributes.get("system");
                            if (system != null && system.equals("0")) {
                                SparseArray<LayerGroup> pages = this.mainLayer.layers;
                                int page = Integer.parseInt(readAttributes.get("page"));
                                if (page > this.maxPage) {
                                    this.maxPage = page;
                                }
                                LayerGroup layerGroup = pages.get(page, null);
                                if (layerGroup == null) {
                                    layerGroup = new LayerGroup();
                                    pages.put(page, layerGroup);
                                }
                                StaffLayer staffLayer = layerGroup.getLayer(Integer.parseInt(system));
                                element = staffLayer.shapesById.get(uid, null);
                                if (element == null) {
                                    element = Element.create(uid, typeId);
                                    staffLayer.shapesById.put(uid, element);
                                }
                            } else {
                                element = null;
                            }
                        }
                    } else if (name.equals("path")) {
                        // Nothing is read for paths in hidden groups, and their end tags are
                        // ignored as well.
                        if (!hidden) {
                            Map<String, String> readAttributes = readAttributes(newPullParser);
                            String data = readAttributes.get("d");
                            String fillRule = readAttributes.get("fill-rule");
                            Path.FillType fillType = Path.FillType.WINDING;
                            if (fillRule != null && fillRule.equals("evenodd")) {
                                fillType = Path.FillType.EVEN_ODD;
                            }
                            // tp names a template. A path with d is cached under both d and tp,
                            // and a later path with only tp reuses that geometry.
                            String template = readAttributes.get("tp");
                            PathSegment pathSegment;
                            if (data == null) {
                                if (template == null) {
                                    pathSegment = null;
                                } else {
                                    pathSegment = this.pathCache.get(template);
                                }
                            } else {
                                pathSegment = this.pathCache.get(data);
                            }
                            // node is cleared so a path without usable data adds nothing at its
                            // end tag.
                            node = null;
                            if (data != null || pathSegment != null) {
                                if (pathSegment == null) {
                                    pathSegment = new PathSegment();
                                    parsePathData(pathSegment, data);
                                    this.pathCache.put(data, pathSegment);
                                    if (template != null) {
                                        this.pathCache.put(template, pathSegment);
                                    }
                                    // Bindings are collected only when the geometry is parsed for
                                    // the first time, so a d string already in the cache, even
                                    // from an earlier load, adds nothing.
                                    if (this.collectPaths && element != null && element.typeId == 1) {
                                        Binding binding = new Binding();
                                        binding.source = pathSegment;
                                        binding.label = data;
                                        this.namedPaths.add(binding);
                                    }
                                }
                                if (element != null && element.typeId == 1) {
                                    SoloPiece settings = this.scoreSettings;
                                    // For guzheng scores, a type-1 element whose d string is
                                    // registered in GlyphRegistry takes that string as its
                                    // symbolName.
                                    if (settings != null && settings.instrument.equals("guzheng")) {
                                        Map<String, Integer> indexByName = GlyphRegistry.indexByName;
                                        if (indexByName != null && indexByName.containsKey(data)) {
                                            ((GuzhengGlyph) element).symbolName = data;
                                        }
                                    }
                                }
                                // Each use gets its own transformed copy with this path's fill
                                // rule, and the cached source stays untransformed.
                                PathSegment pathData = new PathSegment();
                                pathData.fillType = fillType;
                                PathSegment.build(pathData, pathSegment, affineMatrix);
                                node = pathData;
                            }
                        }
                    } else if (name.equals("polyline") && !hidden) {
                        Map<String, String> readAttributes = readAttributes(newPullParser);
                        String points = readAttributes.get("points");
                        String template = readAttributes.get("tp");
                        CurveSegment curveSegment;
                        if (points == null) {
                            if (template == null) {
                                curveSegment = null;
                            } else {
                                curveSegment = this.polylineCache.get(template);
                            }
                        } else {
                            curveSegment = this.polylineCache.get(points);
                        }
                        node = null;
                        if (points != null || curveSegment != null) {
                            if (curveSegment == null) {
                                curveSegment = new CurveSegment();
                                // points is split on whitespace, then each pair on a comma; 0,0
                                // 10,5 gives two points and extends the bounds with each.
                                String[] pairs = points.split("\\s+");
                                for (int i = 0; i < pairs.length; i++) {
                                    Point2 point = new Point2();
                                    String[] coords = pairs[i].split("\\,");
                                    point.x = Double.parseDouble(coords[0]);
                                    double y = point.y = Double.parseDouble(coords[1]);
                                    curveSegment.bounds.extend(point.x, y);
                                    curveSegment.points.add(point);
                                }
                                this.polylineCache.put(points, curveSegment);
                                if (template != null) {
                                    this.polylineCache.put(template, curveSegment);
                                }
                            }
                            // Every point is passed through the group's matrix into a new segment,
                            // leaving the cached one unchanged.
                            CurveSegment transformed = new CurveSegment();
                            int size = curveSegment.points.size();
                            for (int i = 0; i < size; i++) {
                                Point2 source = curveSegment.points.get(i);
                                double x = source.x;
                                double y = source.y;
                                Point2 point = new Point2();
                                point.x = affineMatrix.mapX(x, y);
                                double mappedY = point.y = affineMatrix.mapY(x, y);
                                transformed.bounds.extend(point.x, mappedY);
                                transformed.points.add(point);
                            }
                            node = transformed;
                        }
                    }
                    break;
                }
                case 3: {
                    String name = newPullParser.getName();
                    // At a g end tag the finished vector group joins the element; type-5 groups
                    // first sort their children by top, then left.
                    if (name.equals("g")) {
                        if (!hidden && element != null) {
                            if (element.typeId == 5) {
                                Collections.sort(vectorGroup.children, this.positionComparator);
                            }
                            element.addBeam(vectorGroup);
                        }
                    } else if (name.equals("path")) {
                        // Geometry joins the current group only at its own end tag, and only when
                        // the start tag produced a node.
                        if (!hidden && node != null) {
                            vectorGroup.addChild(node);
                        }
                    } else if (name.equals("polyline")) {
                        if (!hidden && node != null) {
                            vectorGroup.addChild(node);
                        }
                    } else if (name.equals("svg")) {
                        // spacing is a static field of ScoreView2: 10 for the default
                        // magnification, 5 for any other.
                        if (userMag == 150) {
                            ScoreView2.spacing = 10;
                        } else {
                            ScoreView2.spacing = 5;
                        }
                        // Only main-layer timelines are renumbered. The global index (Timeline2.capacity) runs across pages
                        // and systems in order, each timeline is appended to mainLayer.items, and
                        // entriesById is re-keyed by it. assignIndices and the slur
                        // ranges below read this numbering, so this loop must run before them.
                        SparseArray<LayerGroup> pages = this.mainLayer.layers;
                        List<Timeline2> items = this.mainLayer.items;
                        int pageCount = pages.size();
                        int timelineIndex = 0;
                        for (int i = 0; i < pageCount; i++) {
                            LayerGroup layerGroup = pages.valueAt(i);
                            // The page's span is passed to fitRange for the system layout and
                            // every timeline on that page.
                            double span = layerGroup.getSpan();
                            boolean scale = this.useScale;
                            int layerCount = layerGroup.layers.size();
                            for (int j = 0; j < layerCount; j++) {
                                StaffLayer staffLayer = layerGroup.layers.valueAt(j);
                                if (staffLayer.trackId != 0) {
                                    if (scale) {
                                        // When useScale is on, each system's layout is copied from
                                        // its first timeline before being fitted.
                                        Timeline2 first = staffLayer.entriesById.valueAt(0);
                                        if (first != null) {
                                            staffLayer.layout = first.extractSubset();
                                        }
                                        staffLayer.layout.fitRange(span);
                                    }
                                    int timelineCount = staffLayer.entriesById.size();
                                    List<Timeline2> list = new ArrayList<>();
                                    for (int k = 0; k < timelineCount; k++) {
                                        Timeline2 timeline = staffLayer.entriesById.valueAt(k);
                                        timeline.fitRange(span);
                                        // A first system with 3 measures gets 0, 1 and 2, and the
                                        // next one with 4 gets 3 to 6.
                                        timeline.capacity = timelineIndex;
                                        timelineIndex++;
                                        list.add(timeline);
                                        items.add(timeline);
                                    }
                                    // The map is rebuilt keyed by the global index, with entries
                                    // put in ascending order.
                                    staffLayer.entriesById.clear();
                                    for (int k = 0; k < timelineCount; k++) {
                                        Timeline2 timeline = list.get(k);
                                        staffLayer.entriesById.put(timeline.capacity, timeline);
                                    }
                                }
                            }
                            layerGroup.linkItems();
                        }
                        // The other three trees take their indices from the numbered main-layer
                        // items, so this must follow the loop above.
                        this.upLayer.assignIndices(this.mainLayer.items);
                        this.downLayer.assignIndices(this.mainLayer.items);
                        this.preLayer.assignIndices(this.mainLayer.items);
                        int pendingCount = this.pendingElements.size();
                        // link.level holds the uid read from the g. A found target lends its
                        // bounds to the pending element and is flagged when any type-10 element
                        // points to it. The link is set even when the target is missing, to null.
                        for (int i = 0; i < pendingCount; i++) {
                            Element pending = this.pendingElements.get(i);
                            Link link = pending.parentLink;
                            if (link.element == null) {
                                int targetUid = link.level;
                                Element target = this.elementsByUid.get(targetUid);
                                if (target == null) {
                                    String message = "Still not found element for " + String.valueOf(targetUid);
                                } else {
                                    pending.adoptBounds(target);
                                    target.setFlag32(target.isFlag32() || pending.typeId == 10);
                                }
                                pending.parentLink.element = target;
                            }
                        }
                        // After every link is bound, each chord series updates its bounds once.
                        int chordCount = this.chordsById.size();
                        for (int i = 0; i < chordCount; i++) {
                            this.chordsById.valueAt(i).updateBounds();
                        }
                        int linkCount = this.pendingChordLinks.size();
                        // Each link end is bound once: kind 0 by chord id, kind 1 through the note
                        // with that uid to the note's own chord, and an end already bound is kept.
                        // When the right end is a note, its prevNode is set to the start note
                        // found in this pass, or null, and a found start note points forward to
                        // it.
                        for (int i = 0; i < linkCount; i++) {
                            Element linked = this.pendingChordLinks.get(i);
                            ChordLink leftLink = linked.leftLink;
                            Measure startNote;
                            if (leftLink.series == null) {
                                int id = leftLink.id;
                                int kind = leftLink.kind;
                                Series series;
                                if (kind == 0) {
                                    series = this.chordsById.get(id);
                                    startNote = null;
                                } else if (kind == 1) {
                                    startNote = (Measure) this.elementsByUid.get(id);
                                    if (startNote != null) {
                                        linked.leftLink.element = startNote;
                                        series = startNote.leftLink.series;
                                    } else {
                                        String message = "Note is note found in the poll " + id;
                                        series = null;
                                        startNote = null;
                                    }
                                } else {
                                    series = null;
                                    startNote = null;
                                }
                                if (series == null) {
                                    String message = "Still not found chord of link1 for " + String.valueOf(id);
                                }
                                linked.leftLink.series = series;
                            } else {
                                startNote = null;
                            }
                            ChordLink rightLink = linked.rightLink;
                            if (rightLink.series == null) {
                                int id = rightLink.id;
                                int kind = rightLink.kind;
                                Series series;
                                if (kind == 0) {
                                    series = this.chordsById.get(id);
                                } else if (kind == 1) {
                                    Measure endNote = (Measure) this.elementsByUid.get(id);
                                    if (endNote != null) {
                                        linked.rightLink.element = endNote;
                                        endNote.prevNode = startNote;
                                        if (startNote != null) {
                                            startNote.nextNode = endNote;
                                        }
                                        series = endNote.leftLink.series;
                                    } else {
                                        String message = "Note is note found in the poll " + id;
                                        series = null;
                                    }
                                } else {
                                    series = null;
                                }
                                if (series == null) {
                                    String message = "Still not found chord of link2 for " + String.valueOf(id);
                                }
                                linked.rightLink.series = series;
                            }
                        }
                        // Slur segments are put in order: two are swapped when the first has the
                        // larger type value, and more are sorted with the group's comparator.
                        int slurCount = this.slursById.size();
                        for (int i = 0; i < slurCount; i++) {
                            SlurGroup slurGroup = this.slursById.valueAt(i);
                            int childCount = slurGroup.children.size();
                            if (childCount != 1) {
                                if (childCount == 2) {
                                    Element first = slurGroup.children.get(0);
                                    Element second = slurGroup.children.get(1);
                                    if (first.type > second.type) {
                                        slurGroup.children.set(0, second);
                                        slurGroup.children.set(1, first);
                                    }
                                } else {
                                    Collections.sort(slurGroup.children, slurGroup.order);
                                }
                            }
                            ChordLink leftLink = slurGroup.leftLink;
                            if (leftLink != null) {
                                ChordLink rightLink = slurGroup.rightLink;
                                if (rightLink != null) {
                                    Series startSeries = leftLink.series;
                                    Series endSeries = rightLink.series;
                                    if (startSeries != null && endSeries != null) {
                                        Timeline2 startTimeline = startSeries.startMarker;
                                        Timeline2 endTimeline = endSeries.startMarker;
                                        // The slur covers the global indices between its two
                                        // chords' first timelines, low to high; 7 and 3 become 3
                                        // to 7.
                                        int from = startTimeline.capacity;
                                        int to = endTimeline.capacity;
                                        if (to < from) {
                                            int swap = to;
                                            to = from;
                                            from = swap;
                                        }
                                        LayerIndexer target;
                                        // Both ends in enabled timelines mark up and pre; one
                                        // enabled marks up, down and pre; neither marks down and
                                        // pre. If either chord has an endMarker, up, down and pre
                                        // are all marked.
                                        if (startSeries.endMarker == null && endSeries.endMarker == null) {
                                            boolean startEnabled = startTimeline.enabled;
                                            if (startEnabled && endTimeline.enabled) {
                                                target = this.upLayer;
                                            } else {
                                                if (startEnabled || endTimeline.enabled) {
                                                    this.upLayer.markRange(slurGroup, from, to);
                                                }
                                                target = this.downLayer;
                                            }
                                        } else {
                                            this.upLayer.markRange(slurGroup, from, to);
                                            target = this.downLayer;
                                        }
                                        target.markRange(slurGroup, from, to);
                                        this.preLayer.markRange(slurGroup, from, to);
                                    }
                                }
                            }
                        }
                        SoloPiece settings = this.scoreSettings;
                        if (settings != null) {
                            // The flag with value 8 reports whether any stk attribute was seen.
                            settings.flags = this.hasStk ? settings.flags | 8 : settings.flags & ~8;
                            settings.finishBuild();
                            // Pages are numbered from 0, so pages 0 to 2 give a count of 3.
                            this.scoreSettings.pageCount = this.maxPage + 1;
                            // Each half counts the notes it produced. layoutMode becomes 2 for
                            // upper only (second hand), 1 for lower only and 3 for both, and is left unchanged
                            // when neither half has notes. The upper passes run first, so tuplet
                            // ids they record also filter the lower passes.
                            int upperCount = buildMeasureNotes(this.upLayer.layers, true)
                                    + createNotesFromFlags(this.upLayer.flags, this.upLayer.layers, true);
                            int lowerCount = buildMeasureNotes(this.downLayer.layers, false)
                                    + createNotesFromFlags(this.downLayer.flags, this.downLayer.layers, false);
                            if (upperCount > 0 && lowerCount == 0) {
                                this.scoreSettings.layoutMode = 2;
                            } else if (upperCount == 0 && lowerCount > 0) {
                                this.scoreSettings.layoutMode = 1;
                            } else if (upperCount > 0 && lowerCount > 0) {
                                this.scoreSettings.layoutMode = 3;
                            }
                            this.scoreSettings.buildLayout();
                            // When buildLayout produced no system page map, one entry is made per
                            // system from pageByIndex; a top of 200 and a bottom of 260 give y 230
                            // and h 60.
                            if (this.scoreSettings.systemPageMap.size() == 0) {
                                int systemCount = this.pageByIndex.size();
                                for (int i = 0; i < systemCount; i++) {
                                    int system = this.pageByIndex.keyAt(i);
                                    int page = this.pageByIndex.valueAt(i);
                                    SystemPageMapJson systemPageMapEntry = new SystemPageMapJson();
                                    systemPageMapEntry.s = system;
                                    systemPageMapEntry.p = page;
                                    systemPageMapEntry.y = (this.topByIndex.get(system).doubleValue() + this.bottomByIndex.get(system).doubleValue()) / 2.0;
                                    systemPageMapEntry.h = this.bottomByIndex.get(system).doubleValue() - this.topByIndex.get(system).doubleValue();
                                    this.scoreSettings.systemPageMap.append(system, systemPageMapEntry);
                                }
                            }
                            this.scoreSettings.finalizeLayout();
                            // Tempos are adjusted only when more than one stk-indexed tempo was
                            // found.
                            if (this.scoreSettings.tempoMap.size() > 1) {
                                this.scoreSettings.adjustTempos();
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Stores what one group adds to the plain segment tokens of a layer tree: barline tokens and
     * system extents, stem direction, notes, rests, segment timestamp bits, the measure end index
     * for jump 0, and the time signature. The page group is made on first use, the system comes
     * from the system attribute, and findSegment supplies the segment, so a missing measure or
     * segment makes most cases do nothing.
     */
    private void applyElementAttributes(Element element, Map map, int i, SparseArray sparseArray) {
        LayerGroup layerGroup = (LayerGroup) sparseArray.get(i, null);
        if (layerGroup == null) {
            layerGroup = new LayerGroup();
            sparseArray.put(i, layerGroup);
        }
        StaffLayer layer = layerGroup.getLayer(Integer.parseInt((String) map.get("system")));
        int typeId = element.typeId;
        ShapeBuilder shapeBuilder;
        switch (typeId) {
            case 6: {
                // A barline token keeps its owner for the Track head and slot, pos_x in right and
                // the optional r label.
                shapeBuilder = findSegment(layer, map);
                if (shapeBuilder != null) {
                    Token token = new Token(typeId);
                    token.owner = element;
                    token.right = Double.parseDouble((String) map.get("pos_x"));
                    String label = (String) map.get("r");
                    if (label != null) {
                        token.label = label;
                    }
                    double top = Double.parseDouble((String) map.get("top"));
                    double bottom = Double.parseDouble((String) map.get("bottom"));
                    // The system's extent only widens: maxExtent takes the smallest top and
                    // minExtent the largest bottom.
                    if (top < layer.maxExtent) {
                        layer.maxExtent = top;
                    }
                    if (bottom > layer.minExtent) {
                        layer.minExtent = bottom;
                    }
                    shapeBuilder.add(token);
                }
                return;
            }
            case 22: {
                shapeBuilder = findSegment(layer, map);
                String at = (String) map.get("at");
                if (shapeBuilder != null && at != null) {
                    int bit = Integer.parseInt(at);
                    // at selects one bit of the segment's timestamp; at 3 sets the value 8.
                    shapeBuilder.lastTimestamp |= (long) (1 << bit);
                }
                return;
            }
            case 30: {
                String jump = (String) map.get("jump");
                if (jump != null && jump.equals("0")) {
                    layer.entryAt(Integer.parseInt((String) map.get("measure"))).endIndex = 0;
                }
                return;
            }
            case 11: {
                shapeBuilder = findSegment(layer, map);
                if (shapeBuilder == null) {
                    return;
                }
                // The last stem read in a segment sets its direction.
                shapeBuilder.direction = (String) map.get("dir");
                shapeBuilder.addNamed("stem", element);
                return;
            }
            case 12: {
                shapeBuilder = findSegment(layer, map);
                if (shapeBuilder == null) {
                    return;
                }
                String pitchText = (String) map.get("note_pitch");
                String tpc = (String) map.get("note_tpc");
                int pitch = Integer.parseInt(pitchText);
                Measure measure = (Measure) element;
                measure.pitchOffset = pitch;
                if (((String) map.get("grace")) != null) {
                    measure.setFlag1024(true);
                }
                Token token = new Token(typeId);
                // key is the pitch less 21, so note_pitch 60 gives key 39, and the SoloPiece keeps
                // the highest and lowest key seen.
                int key = pitch - 21;
                if (this.scoreSettings != null) {
                    if (key > this.scoreSettings.highestKey) {
                        this.scoreSettings.highestKey = key;
                    }
                    if (key < this.scoreSettings.lowestKey) {
                        this.scoreSettings.lowestKey = key;
                    }
                }
                // The text is the tpc spelling plus an octave from spellPitchName; C with pitch 60
                // gives C4.
                token.text = spellPitchName(pitch, tpc);
                String noteDuration = (String) map.get("note_dur");
                if (noteDuration != null) {
                    token.left = Double.parseDouble(noteDuration);
                }
                // score_dur is required, while note_dur may be absent, which leaves left at its
                // default.
                double scoreDuration = token.top = Double.parseDouble((String) map.get("score_dur"));
                measure.noteName = tpc;
                measure.noteLetter = tpc;
                measure.duration = token.left;
                measure.scale = scoreDuration;
                token.right = Double.parseDouble((String) map.get("pos_x"));
                token.bottom = Double.parseDouble((String) map.get("pos_y"));
                // row, column and width keep tupid, tup and tup_dur for the tuplet checks in the
                // note builders.
                String tupletId = (String) map.get("tupid");
                if (tupletId != null) {
                    token.row = Integer.parseInt(tupletId);
                }
                String tuplet = (String) map.get("tup");
                if (tuplet != null) {
                    token.column = Integer.parseInt(tuplet);
                }
                String tupletDuration = (String) map.get("tup_dur");
                if (tupletDuration != null) {
                    token.width = Double.parseDouble(tupletDuration);
                }
                if (this.scoreSettings != null) {
                    // Both durations go through scaleDuration. minScoreX becomes the smallest
                    // positive scaled duration of a note whose tup value is not skipped.
                    token.left = this.scoreSettings.scaleDuration(token.left);
                    token.top = this.scoreSettings.scaleDuration(token.top);
                    if (token.left > 0.0 && !shouldSkipTuplet(token.column)) {
                        double duration = token.left;
                        if (duration < this.scoreSettings.minScoreX) {
                            this.scoreSettings.minScoreX = duration;
                        }
                    }
                }
                // Notes with a grace attribute go to the pending lists, apart from the nodes the
                // builders read first tokens from, and reach a Track only through the pending
                // named map.
                if (measure.isFlag1024()) {
                    shapeBuilder.addPending(token);
                    shapeBuilder.addPendingNamed(token.text, element);
                    return;
                }
                shapeBuilder.add(token);
                shapeBuilder.addNamed(token.text, element);
                return;
            }
            case 16: {
                int uid = Integer.parseInt((String) map.get("uid"));
                int firstUid = this.timeSigUid;
                // The time signature with the smallest uid wins, as for tempo, and 0 means none
                // seen yet.
                if (firstUid != 0 && uid >= firstUid) {
                    return;
                }
                String numerator = (String) map.get("numerator");
                if (this.scoreSettings != null) {
                    this.scoreSettings.beatsPerMeasure = Integer.parseInt(numerator);
                }
                String denominator = (String) map.get("denominator");
                if (this.scoreSettings != null) {
                    this.scoreSettings.beatUnit = Integer.parseInt(denominator);
                    // A half-note beat is rewritten in quarters, so 3/2 becomes 6/4.
                    if (this.scoreSettings.beatUnit == 2) {
                        this.scoreSettings.beatUnit = 4;
                        this.scoreSettings.beatsPerMeasure *= 2;
                    }
                }
                this.timeSigUid = uid;
                return;
            }
            case 17: {
                shapeBuilder = findSegment(layer, map);
                if (shapeBuilder == null) {
                    return;
                }
                Note note = (SplineSeries) element;
                Token token = new Token(typeId);
                // Rests get the text N and use rest_dur for both durations.
                token.text = "N";
                token.top = token.left = Double.parseDouble((String) map.get("rest_dur"));
                String tupletId = (String) map.get("tupid");
                if (tupletId != null) {
                    token.row = Integer.parseInt(tupletId);
                }
                String tuplet = (String) map.get("tup");
                if (tuplet != null) {
                    token.column = Integer.parseInt(tuplet);
                }
                String tupletDuration = (String) map.get("tup_dur");
                if (tupletDuration != null) {
                    token.width = Double.parseDouble(tupletDuration);
                }
                note.duration = token.left;
                note.scale = token.top;
                token.right = Double.parseDouble((String) map.get("pos_x"));
                token.bottom = Double.parseDouble((String) map.get("pos_y"));
                if (this.scoreSettings != null) {
                    double scaleDuration = this.scoreSettings.scaleDuration(token.left);
                    token.left = scaleDuration;
                    token.top = scaleDuration;
                    if (scaleDuration > 0.0 && !shouldSkipTuplet(token.column)) {
                        double duration = token.left;
                        if (duration < this.scoreSettings.minScoreX) {
                            this.scoreSettings.minScoreX = duration;
                        }
                    }
                }
                shapeBuilder.add(token);
                shapeBuilder.addNamed(token.text, element);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Returns the builder for the group's measure and segment attributes, or null when either
     * attribute is absent or no timeline comes back.
     */
    private ShapeBuilder findSegment(StaffLayer staffLayer, Map<String, String> map) {
        String measure = map.get("measure");
        ShapeBuilder shapeBuilder = null;
        Timeline2 timeline;
        if (measure != null) {
            timeline = staffLayer.entryAt(Integer.parseInt(measure));
        } else {
            timeline = null;
        }
        if (timeline != null) {
            String segment = map.get("segment");
            if (segment != null) {
                shapeBuilder = timeline.getOrCreateSubTrack(Integer.parseInt(segment));
            }
        }
        return shapeBuilder;
    }

    /**
     * Returns the slur group for an id, creating it on first request and storing it in slursById.
     */
    private SlurGroup getOrCreateSlur(int i) {
        SlurGroup slurGroup = this.slursById.get(i);
        if (slurGroup == null) {
            slurGroup = new SlurGroup(i);
            this.slursById.put(slurGroup.type, slurGroup);
        }
        return slurGroup;
    }

    /**
     * Builds a note name from the spelling and an octave of pitch / 12 - 1, so pitch 60 with C
     * gives C4. B# is written an octave lower and Cb one higher: pitch 60 as B# gives B#3, and
     * pitch 71 as Cb gives Cb5.
     */
    private String spellPitchName(int i, String str) {
        int i2 = (i / 12) - 1;
        if (str.equals("B#")) {
            i2--;
        }
        if (str.equals("Cb")) {
            i2++;
        }
        return str + String.valueOf(i2);
    }

    /**
     * Copies the current start tag's attributes into a new map by name, and a repeated name keeps
     * its last value.
     */
    private Map<String, String> readAttributes(XmlPullParser xmlPullParser) {
        Map<String, String> hashMap = new HashMap<>();
        int attributeCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            hashMap.put(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
        }
        return hashMap;
    }

    /**
     * Reads only absolute M, L and C tokens written like M0,0 and separated by whitespace, and
     * skips any other token. M0,0 L10,0 C1,1 2,2 3,3 gives three commands.
     */
    private void parsePathData(PathSegment pathSegment, String str) {
        String[] split = str.split("\\s+");
        for (int i = 0; i < split.length; i++) {
            String part = split[i];
            PathCommand pathCommand;
            if (part.startsWith("M")) {
                pathCommand = new PathCommand("M");
                String[] coords = part.substring(1).split("\\,");
                pathCommand.points[0].x = Double.parseDouble(coords[0]);
                pathCommand.points[0].y = Double.parseDouble(coords[1]);
            } else if (part.startsWith("L")) {
                pathCommand = new PathCommand("L");
                String[] coords = part.substring(1).split("\\,");
                pathCommand.points[0].x = Double.parseDouble(coords[0]);
                pathCommand.points[0].y = Double.parseDouble(coords[1]);
            } else if (part.startsWith("C")) {
                // a cubic curve spans three whitespace-separated points
                pathCommand = new PathCommand("C");
                String[] coords = part.substring(1).split("\\,");
                pathCommand.points[0].x = Double.parseDouble(coords[0]);
                pathCommand.points[0].y = Double.parseDouble(coords[1]);
                i++;
                coords = split[i].split("\\,");
                pathCommand.points[1].x = Double.parseDouble(coords[0]);
                pathCommand.points[1].y = Double.parseDouble(coords[1]);
                i++;
                coords = split[i].split("\\,");
                pathCommand.points[2].x = Double.parseDouble(coords[0]);
                pathCommand.points[2].y = Double.parseDouble(coords[1]);
            } else {
                continue;
            }
            pathSegment.addCommand(pathCommand);
        }
    }

    /**
     * Voice variant of applyElementAttributes: tokens go under index i2 with addById or
     * addPendingById, which keeps voices apart within one segment. It returns true only when a
     * note token was stored, which is when the caller flags the voice.
     */
    private boolean addElementAtPosition(Element element, Map map, int i, int i2, SparseArray sparseArray) {
        LayerGroup layerGroup = (LayerGroup) sparseArray.get(i, null);
        if (layerGroup == null) {
            layerGroup = new LayerGroup();
            sparseArray.put(i, layerGroup);
        }
        StaffLayer layer = layerGroup.getLayer(Integer.parseInt((String) map.get("system")));
        int typeId = element.typeId;
        ShapeBuilder findSegment;
        switch (typeId) {
            case 11:
                findSegment = findSegment(layer, map);
                if (findSegment != null) {
                    findSegment.direction = (String) map.get("dir");
                    findSegment.addNamed("stem", element);
                }
                return false;
            case 12:
                findSegment = findSegment(layer, map);
                if (findSegment != null) {
                    Token token = new Token(typeId);
                    String pitchText = (String) map.get("note_pitch");
                    String tpc = (String) map.get("note_tpc");
                    int parseInt = Integer.parseInt(pitchText);
                    Measure measure = (Measure) element;
                    measure.pitchOffset = parseInt;
                    if (((String) map.get("grace")) != null) {
                        measure.setFlag1024(true);
                    }
                    int key = parseInt - 21;
                    if (this.scoreSettings != null) {
                        if (key > this.scoreSettings.highestKey) {
                            this.scoreSettings.highestKey = key;
                        }
                        if (key < this.scoreSettings.lowestKey) {
                            this.scoreSettings.lowestKey = key;
                        }
                    }
                    token.text = spellPitchName(parseInt, tpc);
                    String noteDuration = (String) map.get("note_dur");
                    if (noteDuration != null) {
                        token.left = Double.parseDouble(noteDuration);
                    }
                    double scoreDuration = token.top = Double.parseDouble((String) map.get("score_dur"));
                    measure.noteName = tpc;
                    measure.noteLetter = tpc;
                    double duration = measure.duration = token.left;
                    measure.scale = scoreDuration;
                    token.right = Double.parseDouble((String) map.get("pos_x"));
                    token.bottom = Double.parseDouble((String) map.get("pos_y"));
                    String tupletId = (String) map.get("tupid");
                    if (tupletId != null) {
                        token.row = Integer.parseInt(tupletId);
                    }
                    String tuplet = (String) map.get("tup");
                    if (tuplet != null) {
                        token.column = Integer.parseInt(tuplet);
                    }
                    String tupletDuration = (String) map.get("tup_dur");
                    if (tupletDuration != null) {
                        token.width = Double.parseDouble(tupletDuration);
                    }
                    if (this.scoreSettings != null) {
                        token.left = this.scoreSettings.scaleDuration(duration);
                        token.top = this.scoreSettings.scaleDuration(token.top);
                        if (token.left > 0.0 && !shouldSkipTuplet(token.column)) {
                            double scaled = token.left;
                            if (scaled < this.scoreSettings.minScoreX) {
                                this.scoreSettings.minScoreX = scaled;
                            }
                        }
                    }
                    if (measure.isFlag1024()) {
                        findSegment.addPendingById(i2, token);
                        findSegment.addPendingNamed(token.text, element);
                    } else {
                        findSegment.addById(i2, token);
                        findSegment.addNamed(token.text, element);
                    }
                    return true;
                }
                return false;
            // Rests here store no token; they only set the element's scale and may lower
            // minScoreX.
            case 17:
                if (findSegment(layer, map) != null) {
                    Note note = (SplineSeries) element;
                    double parseDouble = Double.parseDouble((String) map.get("rest_dur"));
                    String tupletId = (String) map.get("tupid");
                    if (tupletId != null) {
                        Integer.parseInt(tupletId);
                    }
                    String tuplet = (String) map.get("tup");
                    int tupletKind = tuplet != null ? Integer.parseInt(tuplet) : 0;
                    String tupletDuration = (String) map.get("tup_dur");
                    if (tupletDuration != null) {
                        Double.parseDouble(tupletDuration);
                    }
                    note.scale = parseDouble;
                    Double.parseDouble((String) map.get("pos_x"));
                    Double.parseDouble((String) map.get("pos_y"));
                    if (this.scoreSettings != null) {
                        double scaled = this.scoreSettings.scaleDuration(parseDouble);
                        if (scaled > 0.0 && !shouldSkipTuplet(tupletKind)) {
                            if (scaled < this.scoreSettings.minScoreX) {
                                this.scoreSettings.minScoreX = scaled;
                            }
                        }
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * True for tup values 5 and 7 upward; 0, the value used when tup is absent, is false.
     */
    private boolean shouldSkipTuplet(int i) {
        return i == 5 || i > 6;
    }

    /**
     * Moves a staff index between the upper range 0 to 3 and the lower range from 4 by hand value.
     * Hand 1 brings 5 to 1, hand 2 sends 2 to 6, and any other hand keeps the index. Indices
     * already in the target range are unchanged, and hand 2 turns any negative index into 4.
     */
    protected int adjustStaffIndex(int i, int i2) {
        switch (i2) {
            case 1:
                return i > 3 ? i - 4 : i;
            case 2:
                return i < 4 ? i + 4 < 4 ? 4 : i + 4 : i;
            default:
                return i;
        }
    }

    public LayerIndexer getMainLayer() {
        return this.mainLayer;
    }

    /**
     * resetState runs on the new SoloPiece at once; parseScore itself does not reset the model.
     */
    public void setScoreSettings(SoloPiece soloPiece) {
        this.scoreSettings = soloPiece;
        if (soloPiece != null) {
            soloPiece.resetState();
        }
    }

    /**
     * Takes effect at the start of the next load, when parseScore decides whether to clear the
     * caches.
     */
    public void setCacheEnabled(boolean z) {
        this.cacheEnabled = z;
    }

    public void setCollectPaths(boolean z) {
        this.collectPaths = z;
    }

    /**
     * Claims slot i for a Track unless that Track already holds a slot in this load. The slot's
     * old holder is replaced without a check, so callers compare indices first.
     */
    protected boolean registerSlot(int i, Track track) {
        if (this.usedSlots.contains(track)) {
            return false;
        }
        this.slotsByIndex.put(i, track);
        this.usedSlots.add(track);
        return true;
    }

    /**
     * Opens the name plus .svg from the app assets, parses it and closes the stream. Any exception
     * from I/O, XML or parsing is printed and turns into false.
     */
    public boolean loadFromAssets(AssetManager assetManager, String str) {
        try {
            InputStream open = assetManager.open(str + ".svg");
            try {
                parseScore(open);
            } finally {
                open.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses a file at the given path and closes the stream. Any exception is printed and turns
     * into false.
     */
    public boolean loadFromFile(String str) {
        try {
            InputStream fileInputStream = new FileInputStream(str);
            try {
                parseScore(fileInputStream);
            } finally {
                fileInputStream.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a new list of namedPaths, newest first; the bindings themselves are the same
     * objects.
     */
    public List<Binding> getNamedPaths() {
        List<Binding> arrayList = new ArrayList<>();
        for (int size = this.namedPaths.size() - 1; size >= 0; size--) {
            arrayList.add(this.namedPaths.get(size));
        }
        return arrayList;
    }

    public void setUseScale(boolean z) {
        this.useScale = z;
    }

    public LayerIndexer getDownLayer() {
        return this.downLayer;
    }

    public LayerIndexer getPreLayer() {
        return this.preLayer;
    }

    public LayerIndexer getUpLayer() {
        return this.upLayer;
    }

    /**
     * Orders vector nodes by bounds top, then left, smallest first, and equal top and left compare
     * as 0.
     */
    static class PositionComparator implements Comparator {
        @Override
        public int compare(Object obj, Object obj2) {
            VectorNode vectorNode = (VectorNode) obj;
            VectorNode vectorNode2 = (VectorNode) obj2;
            if (vectorNode.bounds.top < vectorNode2.bounds.top) {
                return -1;
            }
            if (vectorNode.bounds.top == vectorNode2.bounds.top) {
                if (vectorNode.bounds.left < vectorNode2.bounds.left) {
                    return -1;
                }
                if (vectorNode.bounds.left == vectorNode2.bounds.left) {
                    return 0;
                }
            }
            return 1;
        }
    }
}
