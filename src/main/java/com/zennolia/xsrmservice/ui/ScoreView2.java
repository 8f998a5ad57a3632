/*
 * Paints one row of a score inside a RelativeLayout set through setParentLayout: setShown(true)
 * adds a full-size CanvasView that draws the row image into imageRect and then any enabled doodle
 * overlay, and setShown(false) removes it. The image is either a PixelBuffer turned into a black
 * alpha bitmap or the SoloPiece bitmap for this row, scaled to imageRect, which setScoreRect
 * derives from the width and sourceRect. A note-head view and an optional fainter shadow view sit
 * above the canvas, sized from imageRect's height and moved along it by timeToPixel. Several
 * public hooks here do nothing or return false or zero.
 */
package com.zennolia.xsrmservice.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.doodle.DoodleDrawingControl;
import com.zennolia.xsrmservice.doodle.GestureDetector;
import com.zennolia.xsrmservice.doodle.Style;
import com.zennolia.xsrmservice.holy.hview.StarViewControl;
import com.zennolia.xsrmservice.graphics.PixelBuffer;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Judgement;
import com.zennolia.xsrmservice.model.NoteLayout;
import com.zennolia.xsrmservice.model.PointPresets;
import com.zennolia.xsrmservice.model.SoloPiece;

import java.util.List;

public class ScoreView2 extends View {

	/**
	 * Shared by every row: setScoreRect keeps this many pixels free on each side when the source
	 * image is too wide to fit between them.
	 */
	public static int horizontalMargin = 50;
	public static int fixedScoreLeft = 200;
	public static double offsetX = 0;
	public static int spacing = 5;
	/**
	 * Scales baseWidth to the pixel width of the note head and shadow, rounded to nearest: 10 *
	 * 1.5 + 0.5 truncates to 15.
	 */
	public static double density = 1.0;
	// Set by the pages for every note view: a grid cell's width, and the phrase labels' size and top.
	public static int cellWidth;
	public static double labelSize;
	public static double labelTop;

	/**
	 * Full-size child added by addCanvas; it does the drawing and maps gesture points through this
	 * row's viewport.
	 */
	public class CanvasView extends View implements GestureDetector.GestureListener
	{
		/**
		 * Built from pixelData on the first draw only and reused after that, so later changes to
		 * the pixels are not shown; setShown(false) recycles it.
		 */
		Bitmap bitmap;
		public CanvasView(Context context) {
			super(context);
		}


		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = ScoreView2.this.paint;

			canvas.save();

			// The white fill spans the canvas's full width but only the image's rows, so the
			// margins beside the image turn white too.
			if (fillBackground) {
				Rect r = new Rect();
				r.left = 0;
				r.top = imageRect.top;
				r.right = r.left + getWidth() - 1;
				r.bottom = r.top + imageRect.height() - 1;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xffffffff);
				canvas.drawRect(r, paint);
			}

			ScoreView2 view = ScoreView2.this;

			PixelBuffer pixelData = view.pixelData;
			Bitmap source;
			boolean hasSource;
			if (pixelData != null) {
				final int n = pixelData.width * pixelData.height;
				if (bitmap == null) {
					bitmap = Bitmap.createBitmap(pixelData.width, pixelData.height, Bitmap.Config.ARGB_8888);
					int[] pixels = new int[n];

					// pixel values are used as the alpha channel
					for (int i = 0; i < n; i++) {
						// The value moves into the top byte and leaves RGB at zero, giving black
						// at that opacity: 0x80 becomes 0x80000000, and bits above the low eight
						// shift out.
						pixels[i] = pixelData.pixels[i] << 24;
					}
					bitmap.setPixels(pixels, 0, pixelData.width, 0, 0, pixelData.width, pixelData.height);
				}
				source = this.bitmap;
				hasSource = source != null && !source.isRecycled();
			} else {
				// Without pixel data the row's bitmap is looked up in sheetData.systemBitmaps by
				// system; with neither source only the background and doodles are drawn.
				hasSource = view.sheetData != null;
				source = hasSource ? view.sheetData.systemBitmaps.get(view.system) : null;
			}

			if (hasSource) {
				Bitmap bitmap = scaleBitmap(source, imageRect.width(), imageRect.height());

				drawRect.set(0, 0, imageRect.width(), imageRect.height());
				canvas.drawBitmap(bitmap, drawRect, imageRect, paint);
				// createBitmap can return its input unchanged, so only a separate copy is recycled
				// and the cached or shared source survives.
				if (bitmap != source) {
					bitmap.recycle();
				}
			}

			DoodleDrawingControl control = view.doodleDrawingControl;
			if (control != null && control.enabled) {
				control.drawer.draw(this, canvas, control.target, viewport, null);
			}

			canvas.restore();
		}

		@Override
		public float mapX(float x) {
			// X is shifted by the viewport's offsetY and Y by its offsetX; after setViewport(800),
			// mapX(900) is 100 and mapY leaves y unchanged.
			return x - viewport.offsetY;
		}

		@Override
		public float mapY(float y) {
			return y - viewport.offsetX;
		}

		@Override
		public float mapScale(float s) {
			return (float) (s * viewport.getScale());
		}
	}


	/**
	 * Stretches each axis on its own to exactly w by h with filtering: 300 by 100 to 600 by 100
	 * uses factors 2 and 1.
	 */
	static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
		int iw = bitmap.getWidth();
		int ih = bitmap.getHeight();
		Matrix m = new Matrix();
		m.postScale(w / (float) iw, (float) h / ih);
		return Bitmap.createBitmap(bitmap, 0, 0, iw, ih, m, true);
	}

	/**
	 * Acts only on a change. Showing needs parentLayout and noteHead already set, since addCanvas
	 * uses both; hiding recycles the cached bitmap before detaching.
	 */
	public void setShown(boolean shown) {
		if (this.shown != shown) {
			this.shown = shown;

			if (shown) {
				addCanvas();
			} else if (canvasView != null) {
				Bitmap bitmap = canvasView.bitmap;
				if (bitmap != null) {
					bitmap.recycle();
				}
				parentLayout.removeView(canvasView);
				canvasView = null;
			}
		}
	}

	protected int system;
	protected int position;

	public int getSystem() {
		return system;
	}

	public ScoreView2(Context context, int position, int system, SoloPiece sheetData) {
		super(context);
		this.context = context;
		this.system = system;
		this.position = position;
		this.sheetData = sheetData;
	}

	public ScoreView2(Context context, int position, int system, PixelBuffer pixelData) {
		super(context);
		this.context = context;
		this.system = system;
		this.position = position;
		this.pixelData = pixelData;
	}

	public int getTopOffset() {
		return 0;
	}

	public void setPlaybackPosition(double pos) {
	}

	public void setPlaybackLabel(double time, String noteText) {
	}

	public boolean isInRange(long time) {
		return false;
	}

	/** Whether the system shows a mark for the note with this id. */
	public boolean hasNote(long noteId) {
		return false;
	}

	public boolean isNoteHit(Judgement judgement) {
		return false;
	}


	private ObjectAnimator blinkAnimator;
	/**
	 * Blinks noteHead's alpha between 1 and 0.3 in reversing 400 ms legs. Mode 1 runs three legs
	 * on the error background, then restores noteHeadRes at 0.8 alpha; mode 2 repeats until
	 * stopBlink, whose cancel also fires onAnimationEnd and resets alpha to 1. Any other mode runs
	 * one leg and leaves alpha at 0.3.
	 */
	public void startBlink(final int mode) {
		// A previous blink is cancelled first so it stops driving the same alpha.
		stopBlink();
		ObjectAnimator animator = ObjectAnimator.ofFloat(noteHead, "alpha", 1f, 0.3f)
					.setDuration(400);

		blinkAnimator = animator;
		switch (mode) {
			case 1: {
				animator.setRepeatCount(2);
				break;
			}
			case 2: {
				animator.setRepeatCount(ObjectAnimator.INFINITE);
				break;
			}
		}
		animator.setRepeatMode(ObjectAnimator.REVERSE);
		animator.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {
				switch (mode) {
				case 1:{
					noteHead.setBackgroundResource(errorBackgroundRes);
					break;
				}
				case 2: {
					noteHead.setBackgroundResource(noteHeadRes);
					break;
				}
				}
			}
			@Override public void onAnimationEnd(Animator animation) {
				switch (mode) {
					case 1: {
						if (noteHeadRes != 0) {
							noteHead.setBackgroundResource(noteHeadRes);
							noteHead.setAlpha(0.8f);
						}
						break;
					}
					case 2: {
						noteHead.setAlpha(1f);
						break;
					}
				}
			}

			@Override public void onAnimationRepeat(Animator animation) {
			}

			@Override public void onAnimationCancel(Animator animation) {
			}
		});

		animator.start();
	}

	protected Context context;
	protected SoloPiece sheetData;
	protected PixelBuffer pixelData;
	protected int scoreWidthOverride = -1;

	RelativeLayout parentLayout;
	private StarViewControl starViewControl;
	protected View noteHead;
	int noteHeadRes;

	protected View shadowView;
	protected int shadowRes;

	CanvasView canvasView;
	/**
	 * Size of the unscaled score image; this class only reads its width and height, in
	 * setScoreRect and getImageYScale.
	 */
	protected Rect sourceRect = new Rect();
	private Rect drawRect = new Rect();
	/**
	 * Where the score image is drawn, written only by setScoreRect and read by drawing, note
	 * placement, pixel/time mapping and the size getters.
	 */
	private Rect imageRect = new Rect();

	public RelativeLayout getParentLayout() {
		return parentLayout;
	}

	public void setParentLayout(RelativeLayout layout) {
		parentLayout = layout;
	}

	float scrollTopOffset;
	Style viewport;

	/**
	 * The canvas is added after the note views, so they are brought back in front of it; noteHead
	 * must not be null here.
	 */
	protected void addCanvas() {
		canvasView = new CanvasView(context);
		RelativeLayout.LayoutParams layoutA = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		parentLayout.addView(canvasView, layoutA);
		noteHead.bringToFront();
		if (shadowView != null) {
			shadowView.bringToFront();
		}
	}

	public int getScoreImageLeft() {
		return imageRect.left;
	}

	public int getScoreImageWidth() {
		return imageRect.width();
	}

	public void setScrollPosition(double y) {
	}


	public void setScrollTopOffset(float offset) {
		// Converts source units to displayed pixels: a source 200 high drawn 100 high gives scale
		// 0.5, so 40 is stored as 20.
		this.scrollTopOffset = offset * getImageYScale();
	}

	public int getBackgroundHeight() {
		return imageRect.height();
	}

	public float getImageYScale() {
		return imageRect.height() / (float) sourceRect.height();
	}

	public float getScrollTopOffset() {
		return scrollTopOffset;
	}

	public void setStarViewControl(StarViewControl control) {
		starViewControl = control;
	}

	protected double getNoteHeadOffset() {
		return 0;
	}

	// the image width spans 1500 time units, starting at the preset origin
	public double pixelToTime(double x) {
		Rect rect = this.imageRect;
		// Inverse of timeToPixel. With left 50 and width 750 (0.5 px per unit), x = 425 maps to
		// 750 + DEFAULT_POINT.x.
		return (x - rect.left) / (rect.width() / 1500.0) + PointPresets.DEFAULT_POINT.x;
	}

	public double timeToPixel(double time) {
		// With left 50, width 750 and time DEFAULT_POINT.x + 300, this gives 0.5 * 300 + 50 = 200.
		return imageRect.width() / 1500.0 * (time - PointPresets.DEFAULT_POINT.x) + imageRect.left;
	}

	public void setNoteTime(double time) {
		View star = noteHead;
		// Does nothing before addNoteHead; only the left margin changes, so height and top keep
		// their sizing.
		if (star == null) {
			return;
		}
		double noteX = timeToPixel(time);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) star.getLayoutParams();
		layoutParams.leftMargin = (int) (noteX + getNoteHeadOffset());
		star.setLayoutParams(layoutParams);
	}

	// for width being changed
	public void resizeScore(int width) {
		setScoreRect(width);

		if (noteHead == null) {
			return;
		}

		// The head is 88% of the image height and centred: an image 100 high gives height 88 and
		// top margin 6.
		int w = (int) (baseWidth * density + 0.5);
		double h = getBackgroundHeight() * 0.88, y = (getBackgroundHeight() - h) / 2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, (int) h);
		layoutParams.topMargin = (int) y;
		noteHead.setLayoutParams(layoutParams);

		if (shadowView != null) {
			layoutParams = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
			layoutParams.topMargin = (int) y;
			shadowView.setLayoutParams(layoutParams);
		}
	}

	public void refresh() {
		// Valid only while shown: canvasView is null before setShown(true) and after
		// setShown(false).
		canvasView.invalidate();
	}

	public void clearSelection() {
	}

	// Called when the board leaves selection mode (PracticeScoreView.onModeChanged); note views drop their selection
	public void onDetach() {
	}

	/**
	 * The given layout, not the parentLayout field, receives the head. Its size comes from
	 * imageRect, so setScoreRect or resizeScore must have run for a non-zero height.
	 */
	public void addNoteHead(RelativeLayout parentLayout, int resourceId) {

		noteHead = new View(context);
		noteHead.setAlpha(0.8f);
		noteHeadRes = resourceId;
		noteHead.setBackgroundResource(resourceId);
		int w = (int) (baseWidth * density + 0.5);
		double h = getBackgroundHeight() * 0.88, y = (getBackgroundHeight() - h) / 2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, (int) h);
		layoutParams.topMargin = (int) y;
		parentLayout.addView(noteHead, layoutParams);
		setNoteHeadVisible(false);
	}

	public void setNoteHeadVisible(boolean visible) {
		if (noteHead != null) {
			if (visible) {
				noteHead.setBackgroundResource(noteHeadRes);
				noteHead.setVisibility(View.VISIBLE);
			} else {
				noteHead.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void onDestroy() {
	}

	public void setNoteInvisible(int voice) {
	}

	public void stopBlink() {
		if (this.blinkAnimator != null) {
			this.blinkAnimator.cancel();
		}
	}

	DoodleDrawingControl doodleDrawingControl;
	public void setDoodleDrawingControl(DoodleDrawingControl control) {
		this.doodleDrawingControl = control;
	}

	/**
	 * Same geometry as the note head but at 0.4 alpha, added to the given layout and starting
	 * hidden.
	 */
	public void addShadowNote(RelativeLayout parentLayout, int resourceId) {
		shadowView = new View(context);
		shadowView.setAlpha(0.4f);
		shadowRes = resourceId;
		shadowView.setBackgroundResource(resourceId);
		int w = (int) (baseWidth * density + 0.5);
		double h = getBackgroundHeight() * 0.88, y = (getBackgroundHeight() - h) / 2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, (int) h);
		layoutParams.topMargin = (int) y;
		parentLayout.addView(shadowView, layoutParams);
		setShadowVisible(false);
	}

	public void setShadowVisible(boolean visible) {
		if (shadowView != null) {
			if (visible) {
				shadowView.setBackgroundResource(shadowRes);
				shadowView.setVisibility(View.VISIBLE);
			} else {
				shadowView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void clearNotes() {
	}

	public void setNoteRanges(List<NoteLayout> ranges) {
	}

	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Fits the source into width without enlarging it. With width 1000 and margin 50: an 800 by
	 * 200 source stays 800 by 200, centred at x 100; a 1200 by 300 source shrinks to 900 by 225 at
	 * x 50. The top is always 0.
	 */
	protected void setScoreRect(int width) {
		int visibleWidth = width - horizontalMargin * 2;
		int w, x;
		if  (visibleWidth >= sourceRect.width()) {
			w = sourceRect.width();
			x = (int) ((width - w) / 2);
		} else {
			x = horizontalMargin;
			w = visibleWidth;
		}
		int h = (int) ((double) w * sourceRect.height() / sourceRect.width());
		int y = 0;
		imageRect.set(x, y, x + w, y + h);
		return;
	}

	private int baseWidth = 10;

	public void setScoreWidth(int width) {
		scoreWidthOverride = width;
		if (width < 0) {
			scoreWidthOverride = -1;
		}
	}

	public int getScoreWidth() {
		return scoreWidthOverride == -1 ? getWidth() : scoreWidthOverride;
	}

	// returns fixedScoreLeft when useFixedLeft is set, otherwise the view's own left
	public int getScoreLeft() {
		return useFixedLeft ? fixedScoreLeft : getLeft();
	}


	boolean shown = false;
	public boolean currentSystem = false;
	SparseArray<Criteria> systemMap = new SparseArray<>();

	public void setIsCurrentSystem(boolean current) {
		boolean draw = currentSystem != current;
		currentSystem = current;
		if (draw) {
			invalidate();
		}
	}

	public void setFillBackground(boolean flag) {
		this.fillBackground = flag;
	}

	public void setViewport(int width) {
		// A fresh Style on each call, with offsetY set to the given width, which CanvasView
		// subtracts from x; its height comes from imageRect.
		this.viewport = new Style();
		this.viewport.offsetX = 0;
		this.viewport.offsetY = width;
		this.viewport.setPosition(this.position);
		this.viewport.setHeight(this.getBackgroundHeight());
	}

	boolean fillBackground = false;
	public boolean useFixedLeft = false;

	int errorBackgroundRes = R.drawable.xs_indicator_bar_for_ai_error;

}
