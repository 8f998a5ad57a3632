/*
 * Base page for choosing phrase ranges on a score. It fixes the inherited flags: range selection
 * on, doodling off, not ready to render, board not clickable and footer shown. Each item is built
 * as a PhraseLabelView. findSegmentIndex maps a boundary and a span onto a position in the note
 * criteria list for subclasses.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Region2;

import java.util.List;

public class SentenceSelectionPage extends PracticeScoreView {
    protected List<Region2> phraseRanges;
    /** Most phrase ranges the page offers (PhraseRangePage: 10), whether a range is being chosen, and whether the report shows. */
    protected int writableRangeLimit;
    protected boolean isSelectRange;
    protected boolean showingReport;


    /**
     * Chinese numerals one to twenty; entry i numbers the (i+1)-th phrase label.
     */
    public static final String[] MEASURE_NAMES = {"一", "二", "三", "四", "五", "六", "七", "八",
            "九", "十", "十一", "十二", "十三", "十四", "十五",
            "十六", "十七", "十八", "十九", "二十"};


    public SentenceSelectionPage(Activity activity,
                                 RelativeLayout parent,
                                 int viewWidth, int viewHeight, int phraseMode) {
        super(activity, parent, viewWidth, viewHeight, phraseMode);
        isSelectRange = false;
        boardClickable = false;
        showFooter = true;
    }

    @Override
    protected boolean canSelectRange()
    {
        return true;
    }

    @Override
    protected boolean supportsDoodle()
    {
        return false;
    }

    @Override
    protected boolean isReadyToRender()
    {
        return false;
    }



    /**
     * Finds the criteria ending at startIndex and returns the index of the last criteria
     * whose threshold lies within the span given by height, or -1 if none ends at startIndex.
     */
    protected int findSegmentIndex(List<Criteria> criteriaList, int startIndex, int height)
    {
        // The list must be non-empty; a startIndex past the last endIndex returns size, not -1.
        int lastIndex = criteriaList.get(criteriaList.size() - 1).endIndex;
        if(startIndex > lastIndex) return criteriaList.size();

        double preciseThreshold = 0D;
        int i=0;
        int j=0;
        int length = criteriaList.size();
        boolean called = false;
        // For example, tempo 120, beatUnit 4 and height 2 give 4/120/4*2 ≈ 0.0167; a height of 0
        // keeps only criteria at the matched threshold.
        double heightThreshold = 4d/soloPiece.tempo/soloPiece.beatUnit*height;
        for( ; i<length; ++i) {
            Criteria criteria = criteriaList.get(i);

            // When several criteria share the endIndex, the first one wins.
            if(criteria.endIndex == startIndex) {
                preciseThreshold = criteria.threshold;
                j = i;
                called = true;
                break;
            }
        }

        if(called==false) return -1;

        for( ; j<length; ++j) {
            Criteria criteria = criteriaList.get(j);

            // For thresholds 0, 0.5, 1.0 and 1.5 with a match at index 1 and a span of 0.5, the
            // scan breaks at 3 and returns 2; the 0.0001 margin absorbs rounding.
            if(criteria.threshold - preciseThreshold - heightThreshold > 0.0001) {
                break;
            }
        }

        // Without a break j equals the size, so the last index is returned.
        j--;
        return j;
    }


    @Override
    protected ScoreView2 createItemView(Context context, int i)
    {
        return new PhraseLabelView(context, viewWidth, i, soloPiece);
    }

    @Override
    public void setIsSelectRange(boolean selected)
    {
        isSelectRange = selected;
    }

    @Override
    public void setShowingReport(boolean showingReport)
    {
        this.showingReport = showingReport;
    }
}
