/*
 * Turns a piece's phraseRangeList into Region2 entries that hold the note criteria each range
 * covers. Inside each covered stretch every criteria is disabled except the first one with
 * candidates. Numbered labels can be placed on the score views. The list is built only when
 * phraseRanges is still null after the parent rebuild, and the listener hears of it only then.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.json.PhraseRange;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.render.Bounds;

import java.util.ArrayList;
import java.util.List;

public class PhraseRangePage extends SentenceSelectionPage {

	
	@Override
	protected void rebuildBeatTimes()
	{
		super.rebuildBeatTimes();

		writableRangeLimit = 10;
		
		if(phraseRanges == null)
		{
			// No phrase data yields an empty list, which is still passed to the listener.
			if(soloPiece.phraseRangeList == null) phraseRanges = new ArrayList<Region2>();
			else {
				List<Criteria> cp = allNotes;
				// allNotes must be non-empty; its first and last resultIndex bound the piece for
				// the overlap check.
				int absoluteLeft = cp.get(0).resultIndex;
				int absoluteRight = cp.get(cp.size()-1).resultIndex;

				phraseRanges = new ArrayList<Region2>();
				for(int i=0, length=soloPiece.phraseRangeList.size(); i<length; ++i) {
					Region2 phrase = new Region2();
					PhraseRange r = soloPiece.phraseRangeList.get(i);
					int sm = r.sm;
					int em = r.em;
					
					if(sm > absoluteRight || em < absoluteLeft) {
						Log.e("XSRMService", "Phrases data mismatched in: "+bookId+"-"+pieceIndex);
						continue;
					}
					
					phrase.left = sm;
					int sb = r.sb;
					phrase.top = sb;
					phrase.right = em;
					int eb = r.eb;
					phrase.bottom = eb;
					phrase.depth = r.h;
					
					if(phrase.depth<=0) {
						continue;
					}

					// These shifted values feed the start lookup; an sb of 0 becomes negative and
					// the lookup then uses 0.
					sm--;
					sb--;
					em--;
					eb--;

					int s, e;

					int count = cp.size();
					if(sb>=0) {
						s = findSegmentIndex(cp, sm, sb);
					}
					else {
						s = findSegmentIndex(cp, sm, 0);
					}

					if(s==-1) {
						continue;
					}

					// the end boundary is looked up with the unadjusted end beat or measure
					if(eb>=0) {
						e = findSegmentIndex(cp, em, phrase.bottom);
					}
					else {
						e = findSegmentIndex(cp, phrase.right, 0);
					}

					if(e==-1) {
						continue;
					}

					Criteria criteria;
					phrase.children = new ArrayList<Criteria>();
					// depth becomes a bit mask from here: 1 if any covered criteria is active for
					// 1, 2 for 2, so 3 means both.
					phrase.depth = 0;
					// Covers s up to but not including e; each criteria there is disabled, and
					// only those with candidates become children.
					for(int j=s; j<e; ++j) {
						criteria = cp.get(j);
						criteria.enabled = false;
						if(criteria.isActive(1)) phrase.depth |= 1;
						if(criteria.isActive(2)) phrase.depth |= 2;
						if(criteria.hasAnyCandidate()) {
							phrase.children.add(criteria);
						}
					}

					if(phrase.children.size()>0) {
						criteria = phrase.children.get(0);
						criteria.enabled = true;
						// The first child's startIndex picks the score view that carries the
						// label.
						phrase.index = criteria.startIndex;
						criteria = phrase.children.get(phrase.children.size()-1);
						int endIndex = criteria.startIndex;
					}

					if(phrase.children != null && phrase.children.size()>0) {
						phraseRanges.add(phrase);
					}
				}
				
				if(needsLabel) {
					// Numbering counts only kept phrases: if the second of three ranges is
					// skipped, the other two read 第一乐句 and 第二乐句.
					for(int i=0, length=phraseRanges.size(); i<length; ++i) {
						Region2 phrase = phraseRanges .get(i);
						ScoreView2 view = systemViews.get(phrase.index);
						Criteria criteria = phrase.children.get(0);
						Bounds b = new Bounds();
						b.reset();
						criteria.applyTo(b, 3);
						
						view.setPlaybackLabel(b.left, " 第"+MEASURE_NAMES[i]+"乐句 ");
					}
				}
			}
			
			if(listener != null) {
				listener.onNotesReady(phraseRanges, allNotes);
			}
		}
	}
	
	
	public PhraseRangePage(Activity activity,
			RelativeLayout parent,
			int viewWidth, int viewHeight, int phraseMode) {
		super(activity, parent, viewWidth, viewHeight, phraseMode);
	}
	
}
