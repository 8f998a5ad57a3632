/*
 * Static helpers over NotePair lists. They score and compare candidate segmentations and measure
 * runs of notes above a sensitivity. They group note bounds by gap into Box rectangles, detect
 * boxes from Boundary levels, and filter boxes along with a parallel list of run measures. Box
 * corners use featureIndex as one coordinate and position as the other. findFirstAtOrAbove and
 * measureRun stop at the first position past a bound, so callers need notes sorted ascending by
 * position, as sortByPosition arranges in place.
 */
package com.zennolia.xsrmservice.segment;

import android.util.Pair;
import android.util.SparseArray;

import com.zennolia.xsrmservice.model.Box;
import com.zennolia.xsrmservice.model.NotePair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SegmentUtils 
{
	public SegmentUtils()
	{
	}

	public static void sortByPosition(List<NotePair> notes)
	{
		notes.sort(new Comparator() 
		{
			@Override
			public int compare(Object o1, Object o2)
			{
				NotePair a = (NotePair) o1;
				NotePair b = (NotePair) o2;
				return a.position - b.position;
			}
		});
	}
	
    public static double totalScore( List<NotePair> segment )
    {
        double sum = 0;
        for( NotePair slice : segment ) 
        {
            sum += slice.score();
        }
        return sum;
    }

    public static int sumWeights( List<NotePair> segment )
    {
        int count = 0;
        for( NotePair slice : segment )
        {
            count += slice.weight;
        }
        return count;
    }

    /**
     * Counts notes whose isActive() returns false.
     */
    public static int countActive( List<NotePair> segment )
    {
        int count = 0;
        for( NotePair slice : segment )
        {
            if( !slice.isActive() )
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns 1 when segment2 is preferred, otherwise 0. segment2 wins if it has more notes, or at
     * equal size a higher total score. It also wins if its score is lower by less than 0.1 and it
     * has fewer inactive notes, or equal inactive counts and a smaller weight sum. Example: scores
     * 2.00 and 1.95 reach the tie-break, 2.00 and 1.80 return 0, and equal scores return 0.
     */
    public static int isBetterSegmentation( List<NotePair> segment1, List<NotePair> segment2 )
    {
        if( segment2.size() > segment1.size() ) return 1;
        if( segment2.size() == segment1.size() )
        {
            double x = totalScore( segment1 );
            double y = totalScore( segment2 );
            if( y > x ) return 1;
            if( y < x && x - y < 0.1 ) 
            {
                int a = countActive( segment1 );
                int b = countActive( segment2 );
                x = sumWeights( segment1 );
                y = sumWeights( segment2 );

                if( b < a || ( b == a && y < x ) ) return 1;
            }
        }
        return 0;
    }

    /**
     * Walks forward from noteIndex and stops at the first note with position at or above
     * xUpperBound. It counts and sums only scores of at least sensitivity + 0.001. Example:
     * sensitivity 0.5 and scores 0.5, 0.7 give count 1, score 0.7.
     */
    public static Pair< Integer, Double > measureRun( List<NotePair> notes, int noteIndex, int xUpperBound, double sensitivity )
    {
        int count = 0;
        double score = 0;
        for( int index = notes.size(); noteIndex < index; ++noteIndex )
        {
            NotePair note = notes.get( noteIndex );
            if( note.position >= xUpperBound ) break;
            double x = note.score();
            if( x >= sensitivity + 1e-3 ) 
            {
                ++count;
                score += x;
            }
        }

        return new Pair< Integer, Double >( count, score );
    }

    /**
     * Returns the first index from someStart whose position is at or above upperBound, else the
     * last index, or -1 for an empty list. Example: positions 10, 20, 30 with bound 25 give 2, and
     * bound 40 also gives 2.
     */
    public static int findFirstAtOrAbove( List<NotePair> some, int someStart, int upperBound )
    {
        int index = some.size();
        int last = index - 1;
        for( ; someStart < index; ++someStart )
        {
            if( some.get( someStart ).position >= upperBound ) 
            {
                last = someStart;
                break;
            }
        }
        return last;
    }

    /**
     * Needs non-empty noteBounds and notes, with bounds ascending since each search resumes from
     * lastNote. Group 0 is seeded with the note just before the first bound's note. A bound less
     * than maxGap after the previous one adds the note after its found index, clamped to the end.
     * A larger gap opens a group under the next id, seeded with the note before it, clamped to 0.
     * Example: maxGap 5 and bounds 10, 12, 30 put 12 in group 0 and start group 1 at 30.
     */
    public static SparseArray< List<NotePair> > groupByGap( List<Integer> noteBounds, List<NotePair> notes, int maxGap )
    {
        SparseArray< List<NotePair> > groups = new SparseArray< List<NotePair> >();
        int x = noteBounds.get( 0 );
        int lastNote = findFirstAtOrAbove( notes, 0, x );
        int begin = lastNote - 1;
        if( begin < 0 ) begin = 0;
        NotePair sentinel = notes.get( begin );
        List<NotePair> list = new ArrayList<NotePair>();
        list.add( sentinel );
        groups.put( 0, list );
        int id = 0;
        for( int i = 1, n = noteBounds.size(); i < n; ++i )
        {
            x = noteBounds.get( i );
            int y = noteBounds.get( i - 1 );
            if( x - y < maxGap )
            {
                lastNote = findFirstAtOrAbove( notes, lastNote, x );
                int next = lastNote + 1;
                if( next >= notes.size() ) next = notes.size() - 1;
                list.add( notes.get( next ) );
            }
            else
            {
                list = new ArrayList<NotePair>();
                groups.put( ++id, list );
                lastNote = findFirstAtOrAbove( notes, lastNote, x );
                int previous = lastNote - 1;
                if( previous < 0 ) previous = 0;
                sentinel = notes.get( previous );
                list.add( sentinel );
            }
        }
        return groups;
    }

    /**
     * Skips groups with fewer than minCount notes. Each remaining group becomes a Box from its
     * first note to its last, in SparseArray key order.
     */
    public static List< Box > buildBounds( SparseArray< List<NotePair> > groups, int minCount )
    {
        List< Box > boxes = new ArrayList< Box >();
        for( int i = 0, n = groups.size(); i < n; ++i )
        {
            List<NotePair> list = groups.valueAt( i );
            if( list.size() < minCount ) continue;
            NotePair begin = list.get( 0 ), end = list.get( list.size() - 1 );
            boxes.add( new Box( begin.featureIndex, begin.position, end.featureIndex, end.position ) );
        }
        return boxes;
    }

    /**
     * A boundary whose note position is compulsory opens a candidate if none is open, anchored on
     * the note before it (clamped to 0), and records its level. A later boundary at least one
     * level higher closes it. The box is kept when w >= threshold * h, h > minY and w * h <= 900 /
     * threshold, and each kept box appends one measureRun result to briefs. Example: threshold 2,
     * anchor (10, 5), end (40, 15) give w 30, h 10, area 300 <= 450, so it is kept if minY < 10.
     */
    public static List< Box > detectBoxes( List<NotePair> notes, Set<Integer> compulsory, List< Boundary > boxes, List< Pair< Integer, Double > > briefs, double threshold, int minY )
    {
        List< Box > result = new ArrayList< Box >();
        int lastLevel = -1;
        int count = boxes.size(), begin = -1, lastBegin = -1;
        NotePair lastBoundsBegin = null;
        for( int i = 0; i < count; ++i )
        {
            Boundary bounds = boxes.get( i );
            if( compulsory.contains( notes.get( bounds.index ).position ) )
            {
                if( lastBoundsBegin == null )
                {
                    begin = bounds.index - 1;
                    if( begin < 0 ) begin = 0;
                    lastBoundsBegin = notes.get( begin );
                    lastBegin = begin;
                }
                lastLevel = bounds.level;
            }
            if( lastLevel != -1 && bounds.level - lastLevel >= 1 )
            {
                NotePair end = notes.get( bounds.index );
                int w = end.featureIndex - lastBoundsBegin.featureIndex;
                int h = end.position - lastBoundsBegin.position;
                if( w >= threshold * h && h > minY && w * h <= 30.0 / threshold * 30.0 )
                {
                    result.add( new Box( lastBoundsBegin.featureIndex, lastBoundsBegin.position, end.featureIndex, end.position ) );
                    briefs.add( measureRun( notes, lastBegin+1, end.position, 0.5 ) );
                }
                lastLevel = -1;
                lastBoundsBegin = null;
            }
        }
        return result;
    }

    /**
     * Drops every box whose key() equals a key from removed, and drops the briefs entry at the
     * same index so both lists stay aligned. briefs may be null; otherwise it must be at least as
     * long as all. Both lists are refilled in place, so callers' references see the result.
     */
    public static void removeMatching( List<Box> all, List<Pair<Integer, Double>> briefs, List<Box> removed )
    {
        List<Box> newAll = new ArrayList< Box >();
        List< Pair< Integer, Double > > newBriefs = briefs != null ? new ArrayList< Pair< Integer, Double > >() : null;
        Set<Object> removedKeys = new HashSet<Object>();
        for( int i = 0, n = removed.size(); i < n; ++i ) removedKeys.add( removed.get( i ).key() );
        for( int i = 0, n = all.size(); i < n; ++i )
        {
            Box box = all.get( i );
            if( !removedKeys.contains( box.key() ) ) 
            {
                newAll.add( box );
                if( briefs != null ) newBriefs.add( briefs.get( i ) );
            }
        }
        all.clear();
        all.addAll( newAll );
        if( briefs != null )
        {
            briefs.clear();
            briefs.addAll( newBriefs );
        }
    }
}
