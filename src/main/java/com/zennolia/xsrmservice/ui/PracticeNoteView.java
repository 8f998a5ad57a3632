/*
 * Draws one score system from a LayerRenderer and layers practice marks over it: translucent range
 * bands beneath the notation, and symbol icons and locked marker lines above it. Marks arrive
 * through setPracticeMark, setPracticeAll and isNoteHit, which sort them by type into lazily
 * created lists. They leave through removePracticeMark, isInRange or clearNotes. A renderer must
 * be set through setSvgScoreDrawer before layout, selection or filter calls, because those use it
 * without a null check; only onDraw tolerates its absence. getTopOffset grows backgroundHeight to
 * fit the renderer's bounds and sizes the indicator and shadow views to match.
 */
package com.zennolia.xsrmservice.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.doodle.GestureDetector;
import com.zennolia.xsrmservice.model.Judgement;
import com.zennolia.xsrmservice.model.Lane;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.render.Bounds;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.LayerRenderer;

import java.util.ArrayList;
import java.util.List;

public class PracticeNoteView extends ScoreView2 implements GestureDetector.GestureListener {
   /**
    * Marks of type 1, as Lane instances; each is drawn as a band from its own position rightward.
    */
   protected List linePracticeMarks;
   /**
    * Marks of type 2, as Lane instances; a bar mark sharing a line mark's timestamp ends that line
    * mark's band.
    */
   protected List barPracticeMarks;
   /**
    * Judgement marks shown as icons; hasNote, isInRange and isNoteHit act on this list.
    */
   protected List symbolMarks;
   /**
    * Type-3 Lane copies made by setPracticeAll, each filling the whole system.
    */
   protected List practiceAllMarks = null;
   protected boolean lastView;
   /**
    * Static, so a change applies to every instance that does not override getIndicatorWidthRatio.
    */
   public static double indicatorWidthRatio = 0.6D;
   /**
    * Reused as the destination rectangle for each icon in onDraw, so no rectangle is allocated per
    * icon.
    */
   protected RectF iconRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
   protected int backgroundHeight;
   protected int highlightColor;
   /**
    * Icon bitmaps and their source rectangles are static and shared by all instances; the
    * constructor fills them once per process.
    */
   protected static Bitmap kadunIcon;
   protected static Bitmap activeIcon;
   protected static Rect kadunIconRect;
   protected static Bitmap speedUpIcon;
   protected static Rect speedUpIconRect;
   protected static Bitmap slowDownIcon;
   protected static Rect slowDownIconRect;
   protected static Bitmap newSegIcon;
   protected static Rect newSegIconRect;
   protected Handler drawingHandler;
   protected LayerRenderer svgScoreDrawer;

   public PracticeNoteView(Context context, int width, int height, SoloPiece piece) {
      super(context, width, height, piece);
      this.highlightColor = Color.rgb(221, 165, 0);
      // kadunIcon serves as the guard, so the four decodes run only for the first instance
      // constructed.
      if(kadunIcon == null) {
         kadunIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.sdk_icon_kadun);
         kadunIconRect = new Rect(0, 0, kadunIcon.getWidth(), kadunIcon.getHeight());
         speedUpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.sdk_speed_up);
         speedUpIconRect = new Rect(0, 0, speedUpIcon.getWidth(), speedUpIcon.getHeight());
         slowDownIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.sdk_slow_down);
         slowDownIconRect = new Rect(0, 0, slowDownIcon.getWidth(), slowDownIcon.getHeight());
         newSegIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.sdk_new_seg);
         newSegIconRect = new Rect(0, 0, newSegIcon.getWidth(), newSegIcon.getHeight());
         // activeIcon starts as the same bitmap as kadunIcon; type-5 marks draw activeIcon using
         // kadunIconRect as the source rectangle.
         activeIcon = kadunIcon;
      }

   }

   @Override
   public float mapX(float value) {
      // Subtracts the viewport's top edge; mapY below subtracts its left edge.
      return value - (float)this.viewport.top;
   }

   // Grows the background to fit the score content, repositions the indicator views and returns the added height.
   @Override
   public int getTopOffset() {
      Bounds bounds = new Bounds();
      Bounds lineBounds = new Bounds();
      bounds.reset();
      lineBounds.reset();
      this.svgScoreDrawer.computeBounds(lineBounds, bounds);
      double lineHeight = lineBounds.height();
      // The needed height is the content height plus one line height above and one below.
      double totalHeight = bounds.height() + lineHeight * 2.0D;
      double currentHeight = (double)this.backgroundHeight;
      double extra = 0.0D;
      if(totalHeight > currentHeight) {
         extra = 0.0D + (totalHeight - currentHeight);
      }

      double bottomEdge = bounds.bottom + extra / 2.0D + lineHeight;
      double limit = currentHeight + extra;
      if(bottomEdge > limit) {
         extra += bottomEdge - limit;
      }

      // The cast truncates, so the added height can be up to one pixel short of extra.
      int added = (int)extra;
      this.backgroundHeight = this.backgroundHeight + added;
      if(this.noteHead != null) {
         double top = bounds.top + extra / 2.0D;
         RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.noteHead.getLayoutParams();
         // The indicator starts half a line above the shifted content top, offset by spacing, and
         // spans the content plus one line height.
         layoutParams.topMargin = (int)(top + spacing - lineHeight / 2.0D);
         layoutParams.height = (int)(bounds.height() + lineHeight);
         int indicatorWidth = (int)((double)Defaults.defaultSize * this.getIndicatorWidthRatio());
         // Example: defaultSize 20 and ratio 0.6 give 12; defaultSize 4 gives 2, which is raised
         // to the 3-pixel floor.
         layoutParams.width = indicatorWidth < 3?3:indicatorWidth;
         this.noteHead.setLayoutParams(layoutParams);
         // The shadow copies the indicator's top, height and width, so the two stay aligned.
         if(this.shadowView != null) {
            RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams)this.shadowView.getLayoutParams();
            shadowParams.topMargin = layoutParams.topMargin;
            shadowParams.height = layoutParams.height;
            shadowParams.width = layoutParams.width;
            this.shadowView.setLayoutParams(shadowParams);
         }
      }

      // The renderer is shifted by the unrounded extra, not the truncated added value.
      this.svgScoreDrawer.shiftView(extra);
      return added;
   }

   /**
    * Both getTopOffset and getNoteHeadOffset read this ratio, so one override changes the
    * indicator's width and its offset together.
    */
   protected double getIndicatorWidthRatio() {
      return indicatorWidthRatio;
   }

   @Override
   public void setPlaybackPosition(double position) {
      this.svgScoreDrawer.selectAbove(position);
   }

   protected void filterByType(List marks, int category) {
      // Works from a copy because the list is emptied and refilled. Only marks whose category
      // equals the argument are kept, in their original order. The list must be mutable.
      ArrayList copy = new ArrayList(marks);
      marks.clear();
      int count = copy.size();

      for(int i = 0; i < count; ++i) {
         Judgement mark = (Judgement)copy.get(i);
         if(mark.category == category) {
            marks.add(mark);
         }
      }

   }

   @Override
   public boolean hasNote(long noteId) {
      // Linear scan by markId; returns false when no symbol list exists yet.
      if(this.symbolMarks != null) {
         for(Object mark : this.symbolMarks) {
            if(((Judgement)mark).markId == noteId) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public boolean isInRange(long markId) {
      if(this.symbolMarks == null) {
         return false;
      } else {
         ArrayList remaining = new ArrayList();
         int count = this.symbolMarks.size();
         boolean removed = false;

         for(int i = 0; i < count; ++i) {
            Judgement mark = (Judgement)this.symbolMarks.get(i);
            if(mark.markId != markId) {
               remaining.add(mark);
            } else {
               removed = true;
            }
         }

         if(removed) {
            this.symbolMarks.clear();
            this.symbolMarks.addAll(remaining);
         }

         return removed;
      }
   }

   @Override
   public boolean isNoteHit(Judgement mark) {
      // Appends without a duplicate check, so the same mark added twice is drawn twice. The result
      // is always true.
      if(this.symbolMarks == null) {
         this.symbolMarks = new ArrayList();
      }

      this.symbolMarks.add(mark);
      return true;
   }

   @Override
   public float mapY(float value) {
      return value - (float)this.viewport.left;
   }

   @Override
   protected void addCanvas() {
      // The shadow is raised after the indicator, so it ends up above it in z-order. noteHead is
      // used without a null check.
      this.noteHead.bringToFront();
      if(this.shadowView != null) {
         this.shadowView.bringToFront();
      }

   }

   @Override
   public void setScrollPosition(double position) {
      this.svgScoreDrawer.selectBelow(position);
   }

   public void removePracticeMark(Judgement mark) {
      // Routes by type the same way setPracticeMark does. List.remove drops only the first equal
      // element. Type-3 practice-all marks and other types are not handled here.
      if(mark.type == 1 && this.linePracticeMarks != null) {
         this.linePracticeMarks.remove(mark);
      }

      if(mark.type == 2 && this.barPracticeMarks != null) {
         this.barPracticeMarks.remove(mark);
      }

      if((mark.type == 4 || mark.type == 5) && this.symbolMarks != null) {
         this.symbolMarks.remove(mark);
      }

   }

   @Override
   public double pixelToTime(double value) {
      // Subtracts fixedScoreLeft only when useFixedLeft is set, while timeToPixel always adds it.
      return this.useFixedLeft?value - fixedScoreLeft:value;
   }

   @Override
   public float mapScale(float value) {
      // Scales a length by the viewport's current scale factor.
      return (float)((double)value * this.viewport.getScale());
   }

   protected Lane findLineMarkById(long timestamp) {
      // The loop does not break, so on duplicate timestamps the last match wins. Returns null when
      // the list is absent or nothing matches.
      Lane found = null;
      if(this.linePracticeMarks != null) {
         int count = this.linePracticeMarks.size();

         for(int i = 0; i < count; ++i) {
            Lane mark = (Lane)this.linePracticeMarks.get(i);
            if(mark.timestamp == timestamp) {
               found = mark;
            }
         }
      }

      return found;
   }

    protected Lane findBarMarkById(long timestamp) {
        // Same last-match rule as findLineMarkById. onDraw uses it to pair a line mark with the
        // bar mark that ends its band.
        Lane found = null;
        if(this.barPracticeMarks != null) {
            int count = this.barPracticeMarks.size();

            for(int i = 0; i < count; ++i) {
                Lane mark = (Lane)this.barPracticeMarks.get(i);
                if(mark.timestamp == timestamp) {
                    found = mark;
                }
            }
        }

        return found;
    }

   @Override
   public void clearNotes() {
      // Each list is cleared before it is nulled, so any other holder of the same list also sees
      // it empty. The setters recreate the lists on demand.
      if(this.linePracticeMarks != null) {
         this.linePracticeMarks.clear();
         this.linePracticeMarks = null;
      }

      if(this.barPracticeMarks != null) {
         this.barPracticeMarks.clear();
         this.barPracticeMarks = null;
      }

      if(this.practiceAllMarks != null) {
         this.practiceAllMarks.clear();
         this.practiceAllMarks = null;
      }

      if(this.symbolMarks != null) {
         this.symbolMarks.clear();
         this.symbolMarks = null;
      }

   }

   @Override
   public double timeToPixel(double value) {
      return fixedScoreLeft + value;
   }

   @Override
   public void clearSelection() {
      this.svgScoreDrawer.setAllSelected(true);
   }

   @Override
   public void onDetach() {
      this.svgScoreDrawer.setAllSelected(false);
   }

   @Override
   public int getBackgroundHeight() {
      return this.backgroundHeight;
   }

   @Override
   protected double getNoteHeadOffset() {
      // Centers the indicator within a defaultSize-wide slot: defaultSize 20 and ratio 0.6 give a
      // 12-wide indicator with an offset of 20*0.4/2 = 4.
      return (double)Defaults.defaultSize * (1.0D - this.getIndicatorWidthRatio()) / 2.0D;
   }

   @Override
   public float getImageYScale() {
      return 1.0F;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // Without a renderer nothing is drawn, not even the background.
      if(this.svgScoreDrawer != null) {
         if(this.useFixedLeft) {
            canvas.save();
            // Doodle strokes are drawn before the fixedScoreLeft translation. save and restore
            // keep any canvas changes the drawer makes from reaching the score.
            if(this.doodleDrawingControl != null && this.doodleDrawingControl.enabled) {
               List strokes = this.doodleDrawingControl.target;
               this.doodleDrawingControl.drawer.draw(this, canvas, strokes, this.viewport, null);
            }

            canvas.restore();
         }

         canvas.save();
         if(this.useFixedLeft) {
            canvas.translate(fixedScoreLeft, 0.0F);
         }

         if(this.fillBackground) {
            this.paint.setStyle(Paint.Style.FILL);
            // -1 is the ARGB int 0xFFFFFFFF, opaque white.
            this.paint.setColor(-1);
            canvas.drawRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), this.paint);
         }

         if(this.currentSystem) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.highlightColor);
            // Alpha 30 of 255 gives a faint tint. The rectangle runs past the view's size on the
            // right and bottom.
            this.paint.setAlpha(30);
            canvas.drawRect(0.0F, 0.0F, (float)(this.getWidth() + 10), (float)(this.getHeight() + 4), this.paint);
         }

         Bounds bounds = new Bounds();
         ArrayList lineBoundsList = new ArrayList();
         bounds.reset();
         // Fills one Bounds per line plus the overall content bounds. The first line supplies
         // lineHeight, and the last line anchors icons whose anchor is 2.
         this.svgScoreDrawer.collectPoints(lineBoundsList, bounds);
         int count = lineBoundsList.size();
         Bounds firstLine = null;
         Bounds lastLine = null;
         if(count > 0) {
            firstLine = (Bounds)lineBoundsList.get(0);
            lastLine = (Bounds)lineBoundsList.get(lineBoundsList.size() - 1);
         }

         // With no lines, lineHeight stays 0 and every band hugs the content bounds exactly.
         double lineHeight = 0.0D;
         if(firstLine != null) {
            lineHeight = firstLine.height();
         }

         int index;
         // Every practice-all mark fills the same rectangle: the content bounds extended half a
         // line above and below, colored by priority. Later marks therefore paint over earlier
         // ones.
         if(this.practiceAllMarks != null && this.practiceAllMarks.size() > 0) {
            count = this.practiceAllMarks.size();

            for(index = 0; index < count; ++index) {
               Lane mark = (Lane)this.practiceAllMarks.get(index);
               int color = mark.priority;
               double left = bounds.left;
               double top = bounds.top;
               double halfLine = lineHeight / 2.0D;
               double right = bounds.right;
               double bottom = bounds.bottom + halfLine;
               this.paint.setStyle(Paint.Style.FILL);
               this.paint.setColor(color);
               canvas.drawRect((float)left, (float)(top - halfLine), (float)right, (float)bottom, this.paint);
            }
         }

         if(this.linePracticeMarks != null) {
            count = this.linePracticeMarks.size();

            for(index = 0; index < count; ++index) {
               Lane mark = (Lane)this.linePracticeMarks.get(index);
               if(mark.enabled) {
                  // A line band runs from the left edge of the mark's stroke to a paired bar mark.
                  // If the bar mark is visible, the band ends at its endX, minus half its width
                  // when selected; otherwise it ends at the bar's right edge. With no pair, the
                  // band ends at the content's right edge. Example: x 100 and width 4 give left
                  // 98.
                  Lane barMark = this.findBarMarkById(mark.timestamp);
                  double left = mark.x - mark.width / 2.0D;
                  double top = bounds.top - lineHeight / 2.0D;
                  double right = bounds.right;
                  double bottom = bounds.bottom + lineHeight / 2.0D;
                  if(barMark != null) {
                     if(barMark.visible) {
                        right = barMark.endX;
                        if(barMark.selected) {
                           right -= barMark.width / 2.0D;
                        }
                     } else {
                        right = barMark.x + barMark.width / 2.0D;
                     }
                  }

                  this.paint.setStyle(Paint.Style.FILL);
                  this.paint.setColor(mark.priority);
                  canvas.drawRect((float)left, (float)top, (float)right, (float)bottom, this.paint);
               }
            }
         }

         if(this.barPracticeMarks != null) {
            count = this.barPracticeMarks.size();

            for(index = 0; index < count; ++index) {
               Lane mark = (Lane)this.barPracticeMarks.get(index);
               if(mark.enabled) {
                  Lane lineMark = this.findLineMarkById(mark.timestamp);
                  // Bar marks paired with a line mark were already covered by the line band above.
                  // An unpaired bar mark draws from the content's left edge to its own right edge,
                  // or to endX when visible.
                  if(lineMark == null) {
                     double left = bounds.left;
                     double top = bounds.top - lineHeight / 2.0D;
                     double right = mark.x + mark.width / 2.0D;
                     if(mark.visible) {
                        right = mark.endX;
                        if(mark.selected) {
                           right -= mark.width / 2.0D;
                        }
                     }

                     double bottom = bounds.bottom + lineHeight / 2.0D;
                     this.paint.setStyle(Paint.Style.FILL);
                     this.paint.setColor(mark.priority);
                     canvas.drawRect((float)left, (float)top, (float)right, (float)bottom, this.paint);
                  }
               }
            }
         }

         // Bands are drawn before the score, so notation sits on top of them; icons and locked
         // lines follow and sit above it.
         this.svgScoreDrawer.draw(canvas, this.paint);
         // Only the last view posts message 18, with mode as arg1, and it does so on every draw
         // while mode is 1 or 2, to the page's handler (pages that don't listen set none).
         if(this.lastView && this.drawingHandler != null) {
            int mode = this.svgScoreDrawer.getMode();
            if(mode == 1 || mode == 2) {
               this.drawingHandler.sendMessage(this.drawingHandler.obtainMessage(18, mode, 0));
            }
         }

         if(this.symbolMarks != null) {
            // Icons are square, twice the renderer's average measure, and centered on mark.x. Each
            // icon's bottom sits half an icon above the baseline: the content top, the last line's
            // top for anchor 2, or mark.y if that is higher. Example: measure 10, x 50, baseline
            // 100 give the rectangle 40..60 by 70..90.
            double measure = this.svgScoreDrawer.averageMeasure();
            count = this.symbolMarks.size();

            for(index = 0; index < count; ++index) {
               Judgement mark = (Judgement)this.symbolMarks.get(index);
               double iconSize = 2.0D * measure;
               double iconLeft = mark.x - iconSize / 2.0D;
               double baseline = bounds.top;
               if(mark.anchor == 2 && lastLine != null) {
                  baseline = lastLine.top;
               }

               if(mark.y < baseline) {
                  baseline = mark.y;
               }

               double iconTop = baseline - iconSize - iconSize / 2.0D;
               this.iconRect.set((float)iconLeft, (float)iconTop, (float)(iconLeft + iconSize), (float)(iconTop + iconSize));
               Bitmap icon;
               Rect iconSource;
               if(mark.type == 4) {
                  icon = kadunIcon;
                  iconSource = kadunIconRect;
               } else if(mark.type == 5) {
                  icon = activeIcon;
                  iconSource = kadunIconRect;
               } else if(mark.type == 6) {
                  icon = speedUpIcon;
                  iconSource = speedUpIconRect;
               } else if(mark.type == 7) {
                  icon = slowDownIcon;
                  iconSource = slowDownIconRect;
               } else if(mark.type == 8) {
                  icon = newSegIcon;
                  iconSource = newSegIconRect;
               } else {
                  // Types outside 4 to 8 have no icon and are skipped. setPracticeMark files only
                  // types 4 and 5 here, while isNoteHit accepts any type.
                  continue;
               }

               canvas.drawBitmap(icon, iconSource, this.iconRect, this.paint);
            }
         }

         double lineX;
         double lineTop;
         double lineBottom;
         if(this.linePracticeMarks != null) {
            count = this.linePracticeMarks.size();

            for(index = 0; index < count; ++index) {
               Lane mark = (Lane)this.linePracticeMarks.get(index);
               // A locked mark draws a vertical stroke at its x, as wide as the mark, colored by
               // order, and spanning the content plus half a line at each end. The BUTT cap keeps
               // the stroke from extending past those ends.
               if(mark.locked) {
                  lineX = mark.x;
                  lineTop = bounds.top - lineHeight / 2.0D;
                  lineBottom = bounds.bottom + lineHeight / 2.0D;
                  this.paint.setStyle(Paint.Style.STROKE);
                  this.paint.setStrokeWidth((float)mark.width);
                  this.paint.setColor(mark.order);
                  this.paint.setStrokeCap(Paint.Cap.BUTT);
                  canvas.drawLine((float)lineX, (float)lineTop, (float)lineX, (float)lineBottom, this.paint);
               }
            }
         }

         if(this.barPracticeMarks != null) {
            count = this.barPracticeMarks.size();

            for(index = 0; index < count; ++index) {
               Lane mark = (Lane)this.barPracticeMarks.get(index);
               if(mark.locked) {
                  lineX = mark.x;
                  lineTop = bounds.top - lineHeight / 2.0D;
                  lineBottom = bounds.bottom + lineHeight / 2.0D;
                  this.paint.setStyle(Paint.Style.STROKE);
                  this.paint.setStrokeWidth((float)mark.width);
                  this.paint.setColor(mark.order);
                  this.paint.setStrokeCap(Paint.Cap.BUTT);
                  canvas.drawLine((float)lineX, (float)lineTop, (float)lineX, (float)lineBottom, this.paint);
               }
            }
         }

         // Undoes the fixedScoreLeft translation made after the doodle pass.
         canvas.restore();
      }
   }

    public void setBackgroundHeight(int height) {
        // Sets the height that getTopOffset compares against and then grows.
        this.backgroundHeight = height;
    }

    public void setDrawingHandler(Handler handler) {
        this.drawingHandler = handler;
    }

    public void setLastView(boolean last) {
        this.lastView = last;
    }

    @Override
    public void setNoteInvisible(int filter) {
        this.svgScoreDrawer.applyFilter(filter);
    }

    /**
     * Each call appends a new type-3 Lane copying the source's category and priority and tagged
     * with this view's system. Repeated calls stack fills that only clearNotes removes.
     */
    public void setPracticeAll(Lane source) {
        if(this.practiceAllMarks == null) {
            this.practiceAllMarks = new ArrayList();
        }

        Lane mark = new Lane(3);
        mark.category = source.category;
        mark.priority = source.priority;
        mark.system = this.system;
        this.practiceAllMarks.add(mark);
    }

   /** Re-files a mark this view already holds after its flags changed (a range's start mark once locked) and redraws. */
   public void updatePracticeMark(Judgement mark) {
      // Removing and re-adding moves the mark to the end of its list, so it now draws after its
      // peers.
      removePracticeMark(mark);
      setPracticeMark(mark);
      invalidate();
   }

   public void setPracticeMark(Judgement mark) {
      // Types 1 and 2 are cast to Lane, so a mark of those types that is not a Lane throws
      // ClassCastException. There is no duplicate check, and other types are ignored.
      if(mark.type == 1) {
         if(this.linePracticeMarks == null) {
            this.linePracticeMarks = new ArrayList();
         }

         this.linePracticeMarks.add((Lane)mark);
      }

      if(mark.type == 2) {
         if(this.barPracticeMarks == null) {
            this.barPracticeMarks = new ArrayList();
         }

         this.barPracticeMarks.add((Lane)mark);
      }

      if(mark.type == 4 || mark.type == 5) {
         if(this.symbolMarks == null) {
            this.symbolMarks = new ArrayList();
         }

         this.symbolMarks.add(mark);
      }

   }

    public void setSvgScoreDrawer(LayerRenderer drawer) {
        // Tells the renderer this view's system at once; layout, selection and filter calls need
        // this setter to have run first.
        this.svgScoreDrawer = drawer;
        this.svgScoreDrawer.onStateChanged(this.system);
    }

}
