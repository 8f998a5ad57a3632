/*
 * Lays out and draws one pitched note as vector groups when Defaults.selected is 3, and otherwise
 * uses the inherited drawing. draw calls layoutNotes whenever segments is null. layoutNotes
 * resolves the note's letter and octave through PitchTable and Theory, places the main symbol
 * against the bounds Timeline collects, and adds one tone-8 mark per octave below or above 4, plus
 * tone-9 marks for scale 2 or more. Tied notes share a TieGroup threshold for x, stack by the gaps
 * recorded in each TieInfo, and share beat x positions through Timeline.storeTime and lookupTime.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.notes.PitchNames;

import java.util.ArrayList;

public class Measure extends Note {

    /**
     * Turned into a table index as pitchOffset - 21 - Theory.keyOffset, and also returned by
     * getOffset.
     */
    public int pitchOffset;
    /**
     * noteName is the input name; noteLetter is set by layoutNotes to the first character of the
     * resolved full name.
     */
    public String noteName, noteLetter;

    /**
     * Null for an untied note; otherwise count is this note's position in the group at
     * layout.groups[startIndex].
     */
    public TieInfo tieInfo;
    public Element prevNode, nextNode;

    /**
     * Returns false only when flag 2 is set and the tie group's threshold is still 0. draw then
     * discards the segments, so the layout is retried on the next draw.
     */
    protected boolean layoutNotes(Timeline layout) {
        boolean requiresLayout = true;
        this.bounds = new Bounds();
        bounds.reset();
        PitchTable pitchTable = XSRMService.getAssetLoader();
        String nn = noteName;
        int keyOffset = Theory.keyOffset;
        // Example: pitchOffset 60 with keyOffset 0 gives keyIndex 39.
        int keyIndex = pitchOffset - 21 - keyOffset;
        int n = PitchNames.find(nn, Theory.noteNames);
        String fullName;
        // A find result of 0 sends the name through Theory.shiftName and a lookup by name; any
        // other result is used directly as a column of the pitch table.
        if (0 == n) {
            nn = Theory.shiftName(noteName);
            fullName = pitchTable.findNoteName(keyIndex, nn);

        } else {
            fullName = pitchTable.getNoteName(keyIndex, n);
        }


        // The full name must start with the letter and end with a single octave digit; for example
        // "G5" gives letter G, octave 5 and delta 1. A non-digit last character makes parseInt
        // throw.
        noteLetter = fullName.substring(0, 1);
        int len = fullName.length();
        String noteNumber = fullName.substring(len-1, len);
        int octave = Integer.parseInt(noteNumber);

        // The letter must be a key of Theory.letterToIndex, or unboxing the null lookup throws.
        // The index chosen here also picks the tone symbol and the weight.
        int letterIndex = Theory.letterToIndex.get(noteLetter);
        
        Binding symbol = Theory.tones.get(letterIndex);

        int delta = octave - 4;

        Bounds noteBounds = new Bounds();
        noteBounds.reset();

        layout.collectBounds(id, index, noteBounds);
        this.segments = new ArrayList<VectorGroup>();

        VectorGroup first = this.beams.get(0);
        VectorGroup copy = new VectorGroup();
        copy.copyFrom(first);
        PathSegment mm = new PathSegment();
        AffineMatrix u = new AffineMatrix(headShape);
        // step is a quarter of the distance from the centre to the bottom; for example, bottom 200
        // and centerY 160 give step 10.
        double step = (noteBounds.bottom - noteBounds.centerY()) / 4;
        double ratioY = 1;
        double maxPadding = 0;
        int tieCount = 1;
        TieGroup tieGroup;
        // maxPadding adds up the gaps of the ties before this one, so each later member sits above
        // the earlier ones. Groups of more than two ties are squeezed vertically to 0.7.
        if (null != tieInfo) {
            tieGroup = layout.groups.get(tieInfo.startIndex);
            tieCount = tieGroup.ties.size();
            if (tieInfo.count > 0) {
                for (int i = 0; i < tieInfo.count; i++) {
                    TieInfo tieInfo = tieGroup.ties.get(i);
                    maxPadding += tieInfo.gap;
                }
            }
            ratioY = tieGroup.ties.size() > 2 ? 0.7 : 1;
            boolean isMin = hasFlag(2);
            
            // The first member without flag 2 seeds the threshold with its head x. Later such
            // members lower it to the smallest x seen, so all of them line up on the leftmost one.
            // Flag-2 members only adopt the threshold and defer layout while it is unset.
            if (!isMin) {
                if (0 == tieGroup.threshold) {
                    tieGroup.threshold = u.translateX;
                }
            }

            if (hasFlag(2)) {
                requiresLayout = tieGroup.threshold != 0;
                if (requiresLayout) {
                    u.translateX = tieGroup.threshold;
                }
            } else {
                if (tieGroup.threshold != 0) {
                    if (tieGroup.threshold < u.translateX) {
                        u.translateX = tieGroup.threshold;
                    }
                }
            }

        }

        // With flag 1024 the symbol sits at the top edge; otherwise it sits midway between the
        // bottom and the centre, for example (200 + 160) / 2 = 180 with no padding. In a tie group
        // of more than two with scale at least 1, it moves to the bottom instead.
        if (hasFlag(1024)) {
            u.translateY = noteBounds.top - maxPadding;
        } else {
            final double manyOctaveBelow = 2;
            double mid = (noteBounds.bottom + noteBounds.centerY())/2 - maxPadding;
            if (tieCount> manyOctaveBelow) {
                if (this.scale >= 1) {
                    mid = noteBounds.bottom - maxPadding;
                }
            }
            u.translateY = mid;
        }

        // isMaxShown2 is true for an untied note or for the first member of a tie group.
        boolean isMaxShown2 = tieInfo == null ? true : false;
        if (null != tieInfo) {
            if (0 == tieInfo.count) {
                isMaxShown2 = true;
            }
        }
        // Later tie members below octave 4 move up by one mark height plus step/2 per octave. The
        // height is measured before the 0.7 scale is applied.
        if (delta < 0) {
            if (!isMaxShown2) {
                AffineMatrix tmpTransform = u;
                double bottomOffset = Bounds.transform(Theory.tones.get(8).source.bounds, tmpTransform).height() + step/2;
                u.translateY -=  (-delta * bottomOffset);
            }
        }
        final double mainScale = 0.7;
        u.scaleX *= mainScale;
        u.scaleY *= mainScale*ratioY;

        // position and bounds2 record the main symbol's box and transform; PhraseMarker reads both
        // of them later.
        PathSegment.build(mm, symbol.source, u);

        this.position = new Bounds(mm.bounds);
        this.bounds2 = new AffineMatrix(u);

        // Stores this note's x under (id, flagCount) so that beat marks and other notes can look
        // it up.
        layout.storeTime(id, this.flagCount, u.translateX);
        final double referenceLine = position.bottom;
        double maxTrack = position.top;
        
        boolean isMaxShown1 = false;
        double bottomRightY = referenceLine;
        VectorGroup copy2 = null;
        if (delta < 0) {
            copy2 = new VectorGroup();
            copy2.copyFrom(first);
            Element n11 = layout.findNode(id, index);
            VectorGroup n2 = n11.beams.get(0);
            double _weight = Theory.weights.get(letterIndex);
            double dis = -delta;
            Binding tone = Theory.tones.get(8);
            Bounds toneBounds = Bounds.transform(tone.source.bounds, u);
            // Horizontal offset of the octave marks: half the note width minus weight times half
            // the mark width. With width 30 and mark width 10, weight 1 gives 10 and weight 0
            // gives 15.
            double treble = position.width()/2 - _weight*toneBounds.width()/2;
            double coreY = toneBounds.height();
            double subtractPadding = step/2;
            double cellV = coreY + subtractPadding;
            // Each mark starts from a fresh copy of u and stacks downward by i * cellV, so shifts
            // do not build up across iterations.
            for (int i = 0; i < dis; i++) {
                AffineMatrix u1 = new AffineMatrix(u);
                u1.translateX += treble;
                // Example extra drop: scale 0.125 gives den 4, rank 2 and count 3; scale 0.5 gives
                // den 1 and count 1. Once it applies, the spacing uses step/2 instead of step.
                if (isMaxShown2 && this.scale < 1) {
                    int den = Math.max(1, (int)(0.5/this.scale));
                    double rank = Math.log10(den)/Math.log10(2);
                    int count = ((int) rank) + 1;
                    u1.translateY += count * (step + n2.strokeWidth * 2);
                    isMaxShown1 = true;
                }
                if (isMaxShown1) {
                   u1.translateY += subtractPadding + coreY + i * cellV;
                } else {
                    u1.translateY += step + coreY + i * cellV;
                }
                u1.scaleX = u.scaleX;
                u1.scaleY = u.scaleY;
                PathSegment n1 = new PathSegment();
                PathSegment.build(n1, tone.source, u1);
                copy2.bounds.unionBounds(n1.bounds);
                copy2.children.add(n1);
            }
            this.bounds.unionBounds(copy2.bounds);
            this.segments.add(copy2);
            bottomRightY = copy2.bounds.bottom;
        }

        // Segments are drawn in the order they are added: the marks below, then the main symbol,
        // then the marks above, then the beat marks.
        copy.trackBounds = true;
        copy.bounds.unionBounds(mm.bounds);
        copy.children.add(mm);
        this.bounds.unionBounds(copy.bounds);
        this.segments.add(copy);

        if (delta > 0) {
            VectorGroup n3 = new VectorGroup();
            n3.copyFrom(first);
            double _weight = Theory.weights.get(letterIndex);
            Binding tone = Theory.tones.get(8);
            Bounds toneBounds = Bounds.transform(tone.source.bounds, u);
            double treble = position.width()/2 - _weight*toneBounds.width()/2;
            double coreY = toneBounds.height();
            double subtractPadding = step/2;
            double cellV = coreY + subtractPadding;
            // The marks above stack upward from the symbol's top, and maxTrack is lifted to the
            // highest one.
            for (int i = 0; i < delta; i++) {
                AffineMatrix u2 = new AffineMatrix(u);
                u2.translateX += treble;
                u2.translateY -= (position.height() + subtractPadding + i * cellV);
                u2.scaleX = u.scaleX;
                u2.scaleY = u.scaleY;
                PathSegment n4 = new PathSegment();
                PathSegment.build(n4, tone.source, u2);
                n3.bounds.unionBounds(n4.bounds);
                n3.children.add(n4);
            }
            this.bounds.unionBounds(n3.bounds);
            this.segments.add(n3);
            maxTrack = n3.bounds.top;
        }

        // The gap is computed only once, as the full vertical extent plus step. Example: top 100,
        // bottom 160 and step 10 give 70, which later members add to their maxPadding.
        if (null != tieInfo) {
            if (tieInfo.gap == 0) {
                double span;
                if (isMaxShown2) {
                    span = referenceLine - maxTrack;
                } else {
                    span = bottomRightY - maxTrack;
                }
                span += step;
                tieInfo.gap = span;
            }
            tieInfo.owner = this;
        }

        // Only a scale of 2 or more adds marks: scale 3 gives 2 marks. With a track of 90 the
        // spacing is 90 / 3 = 30, so the marks fall at 30 and 60 plus 1.5 * step to the right.
        if (!hasFlag(1024)) {
            int scale = (int)(this.scale - 1);
            if (scale > 0) {
                VectorGroup m = new VectorGroup();
                m.copyFrom(copy);
                symbol = Theory.tones.get(9);
                Element n5 = layout.findNodeBefore(this, flagCount);
                double fix = 1.5;
                double track = n5.bounds.left - position.right;
                double offset = track/(scale + 1);
                for (int i = 0; i < scale; i++) {
                    PathSegment n6 = new PathSegment();
                    AffineMatrix u3 = new AffineMatrix(u);
                    int n7 = id;
                    // each further beat is stored 480 ticks after the previous one
                    int flag = flagCount + 480 * (i+1);
                    // A stored x from an earlier layout wins, so repeated layouts reuse the same
                    // beat positions; -1 means none is stored yet and a new one is computed and
                    // saved.
                    double offsetW = layout.lookupTime(n7, flag);
                    if(-1 == offsetW) {
                        u3.translateX += (i+1)*offset + fix*step;
                        layout.storeTime(id, flagCount + 480 * (i+1), u3.translateX);
                    } else {
                        u3.translateX = offsetW;
                    }
                    u3.translateY = position.centerY();
                    PathSegment.build(n6, symbol.source, u3);
                    m.bounds.unionBounds(n6.bounds);
                    m.children.add(n6);
                }

                this.bounds.unionBounds(m.bounds);
                this.segments.add(m);
            }
        }
        
        return requiresLayout;
    }

    /**
     * Only in mode 3: true for an untied note or for a tie group with exactly one member.
     */
    public boolean isFirstMeasure(Timeline layout) {
        if (Defaults.selected == 3) {
            if (null == tieInfo) {
                return true;
            }
            TieGroup group = layout.groups.get(tieInfo.startIndex);
            if (group.ties.size() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only in mode 3: true for an untied note or for the last member, where count equals size - 1.
     */
    public boolean isLastMeasure(Timeline layout) {
        if (Defaults.selected == 3) {
            if (null == tieInfo) {
                return true;
            }
            TieGroup group = layout.groups.get(tieInfo.startIndex);
            int tiesCount = group.ties.size();
            if (tiesCount - 1 == tieInfo.count) {
                return true;
            }
        }
        return false;
    }

    public Measure(int id) {
        super(id, 12);
    }

    @Override
    protected void drawBasic(Canvas paint, Paint pen) {
        super.drawBasic(paint, pen);
    }

    /**
     * In mode 3 the cached extents are reset and the stored segments are reused until layout was
     * deferred, which clears them for the next draw.
     */
    @Override
    public void draw(Canvas canvas, Paint surface, AffineMatrix screen, Cursor pageBounds, Timeline layout) {
        if (Defaults.selected == 3) {
            this.extraBounds.reset();
            this.clipBounds.reset();
            this.cachedPath = null;

            boolean requiresLayout = true;
            if (null == this.segments) {
                requiresLayout = layoutNotes(layout);
            }

            int count = this.segments.size();
            for (int i = 0; i < count; i++) {
                VectorGroup vector = this.segments.get(i);
                vector.drawElement(canvas, surface, this, this.style, screen, pageBounds);

            }

            if (!requiresLayout) {
                this.segments = null;
            }
        } else {
            super.draw(canvas, surface, screen, pageBounds, layout);
        }
    }

    @Override
    public boolean isVisible(int layout) {
        return this.hasFlagDefault(layout);
    }

    @Override
    public int getOffset() {
        return pitchOffset;
    }

    @Override
    public Element getParent() {
        return prevNode;
    }

    @Override
    public Element getNext() {
        return nextNode;
    }
}
