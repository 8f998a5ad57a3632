package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.zennolia.xsrmservice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws highlight bitmaps for pressed keys over the piano background. Key indices run 0..87, but
 * only firstKey..lastKey are drawn.
 */
public class PianoKeyboardView extends View {

	/**
	 * Scale factor applied to the base offsets
	 */
	double scale;
	/**
	 * Position of each of the 88 keys
	 */
	PointF[] keyPositions;
	/**
	 * Bitmap drawn for each key when pressed
	 */
	Bitmap[] keyBitmaps;
	/**
	 * Unscaled vertical offset of the white keys
	 */
	int baseWidth;
	/**
	 * Unscaled vertical offset of the black keys
	 */
	int baseHeight;
	/**
	 * First key that is drawn
	 */
	int firstKey;
	/**
	 * Last key that is drawn
	 */
	int lastKey;
	/**
	 * Keys currently pressed
	 */
	List<Integer> pressedKeys;
	Paint paint;
	/**
	 * Reused source rectangle for drawing
	 */
	private Rect srcRect;
	/**
	 * Reused destination rectangle for drawing
	 */
	private RectF dstRect;
	/**
	 * 白键宽度
	 */
	float keyWidth;
	/**
	 * 黑键宽度
	 */
	float blackKeyWidth;
	/**
	 * Black key height relative to the view height
	 */
	float blackKeyHeightRatio;

	/**
	 * Shared by all instances and decoded only by the first constructor that finds keyLeft null.
	 */
	static Bitmap keyLeft;
	static Bitmap keyMiddle;
	static Bitmap keyRight;
	static Bitmap keyBlack;

	public PianoKeyboardView(Activity activity, int keyWidth, double base) {
		super(activity);
		scale = 1.0;
		keyPositions = new PointF[88];
		keyBitmaps = new Bitmap[88];
		baseWidth = 100;
		baseHeight = 50;
		firstKey = 14;
		lastKey = 65;
		pressedKeys = new ArrayList<Integer>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		srcRect = new Rect(0, 0, 0, 0);
		dstRect = new RectF(0, 0, 0, 0);

		// Static decode
		if (keyLeft == null) {
			keyLeft = BitmapFactory.decodeResource(getResources(), R.drawable.xs_img_left_key);
			keyMiddle = BitmapFactory.decodeResource(getResources(), R.drawable.xs_img_middle_key);
			keyRight = BitmapFactory.decodeResource(getResources(), R.drawable.xs_img_right_key);
			keyBlack = BitmapFactory.decodeResource(getResources(), R.drawable.xs_img_black_key);
		}
		for (int i = 0; i < 88; i++) {
			keyPositions[i] = new PointF();
		}

		// The given width holds 31 white keys: 14..65 covers 31 white indices. For example, 1240
		// px gives 40 px keys.
		this.keyWidth = (float) (keyWidth / 31.0);
		this.scale = base;
		setBackgroundResource(R.drawable.xs_img_piano);

		float mWidth = (float)((double)baseWidth * (double)scale);
		float blackKeyHeight = (float)((double)baseHeight * (double)scale);
		// A 40 px white key gives a black key of about 27.6 px. Each black key's x is one
		// blackKeyWidth right of the preceding white key's left edge.
		blackKeyWidth = (float) ((double) this.keyWidth * 0.6904761904761905);
		blackKeyHeightRatio = 0.5426357F;

		// White-key indices within each 12-key octave. A gap of 2 between neighbours means a black
		// key lies between them, giving 7 white and 5 black keys per octave.
		int[] whiteKeyOffsets = new int[] { 15, 17, 19, 20, 22, 24, 26 };
		Bitmap[] keysWhite = new Bitmap[] { keyLeft, keyMiddle, keyRight, keyLeft, keyMiddle, keyMiddle, keyRight };

		// 先把白键位置算完
		keyPositions[14].x = 0f;
		keyPositions[14].y = mWidth;
		int previous = 14;
		// Five octaves fill white keys up to index 74. Indices never set keep a null bitmap and
		// are skipped when drawing.
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 7; j++) {
				int index = whiteKeyOffsets[j] + (i * 12);
				keyPositions[index].x = keyPositions[previous].x + this.keyWidth;
				keyPositions[index].y = mWidth;
				keyBitmaps[index] = keysWhite[j];
				if (index - previous == 2) { // a black key lies between the two white keys
					keyPositions[previous + 1].x = keyPositions[previous].x + blackKeyWidth;
					keyPositions[previous + 1].y = blackKeyHeight;
					keyBitmaps[previous + 1] = keyBlack;
				}
				previous = index;
			}
		}
	}

	/**
	 * Invalidates so the highlights disappear on the next draw.
	 */
	public void clearPressedKeys() {
		pressedKeys.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int index = 0;

		while (true) {
			if (index >= pressedKeys.size()) {
				break;
			}

			int key = pressedKeys.get(index);
			// The range check also keeps any out-of-range int in pressedKeys from indexing past
			// the 88-entry arrays.
			if (key >= firstKey && key <= lastKey) {
				Bitmap bitmap = keyBitmaps[key];

				// 按下了某个琴键
				if (bitmap != null) {
					float left = keyPositions[key].x;
					float right = keyWidth + left;
					float bottom = 0.0f + (float)getHeight();
					// 是黑色键
					if (bitmap == keyBlack) {
						right = blackKeyWidth + left;
						// Black keys cover blackKeyHeightRatio of the view height, so a 258 px
						// view gives 140 px.
						bottom = 0.0f + (float) (getHeight()) * blackKeyHeightRatio;
					}

					// The whole source bitmap is stretched into the key's rectangle.
					srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
					dstRect.set(left, 0.0f, right, bottom);
					canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
				}
			}

			++index;
		}
	}
}
