/*
 * Builds and drives the solo-practice control strip on top of SoloPracticeView. buildLayout places
 * either a tempo panel with its popup, or minus and plus buttons with long-press repeat, then a
 * best-score badge at the right edge, advancing the shared layoutMetrics.cursorX as it places
 * controls. onPrepareLayout shows the score's tempo capped at 92, onPrepare records it as
 * savedTempo, and onPracticeSetup restarts recognition only when the tempo has changed since. When
 * a run ends, a score dialog offers another try or closes the activity.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSServiceEnums;

/**
 * 独奏练习面板
 */
public class SoloPracticePanel extends SoloPracticeView {

	// Switched on by SoloPracticeScreen
	protected boolean missedNoteReplayEnabled;
	protected boolean rangeSelectEnabled;
	protected boolean handSplitEnabled;

	// The tempo panel (built when useTempoPanel is on; nothing turns it off) with its arrow, the
	// tempo a run started with, and whether the tempo buttons are locked
	protected boolean useTempoPanel = true;
	protected RelativeLayout tempoPanel;
	protected ImageView downArrow;
	/**
	 * Read by onPracticeSetup: recognition restarts only when tempoValue differs from this
	 * snapshot.
	 */
	protected int savedTempo;
	/**
	 * Also the playback-mode switch: while true, isPlaybackMode is false and the minus/plus
	 * long-press and touch handlers do nothing and return false.
	 */
	protected boolean tempoLocked;

	public SoloPracticePanel(Activity activity) {
		super(activity);
		// Added to the inherited supportedExtensions list on top of whatever the parent
		// constructor registered.
		supportedExtensions.add("cfg");
		supportedExtensions.add("svg");
		supportedExtensions.add("zip");
	}

	@Override
	protected boolean isPlaybackMode() {
		return !tempoLocked;
	}

	@Override
	protected int getBackgroundColorResId() {
		return R.drawable.xs_solo_practice_background;
	}

	@Override
	protected XSServiceEnums.PracticeMode getPlayMode() {
		return XSServiceEnums.PracticeMode.SOLO_PRACTICE;
	}

	@Override
	protected String getPlayModeName() {
		return "SoloPractice";
	}

	@Override
	protected int getScoreBoarderColorResId() {
		return R.drawable.xs_solo_practice_score_border;
	}

	@Override
	protected void buildLayout(RelativeLayout container) {
		Activity activity = this.getParentRef();
		// Without a live parent activity no control is created at all.
		if (activity == null) {
			return;
		}

		// Snapshot of the layout metrics; only the horizontal cursor is updated live
		LayoutMetrics layoutMetrics = this.layoutMetrics;
		int screenWidth = (int) layoutMetrics.width;
		double scaleX = layoutMetrics.scaleX;
		double scale = layoutMetrics.scale;
		// Same value as scale; used only to size the best-score digits.
		double textScale = layoutMetrics.scale;
		double buttonSizeBase = layoutMetrics.barHeight;
		double buttonTopPx = layoutMetrics.barTop;
		double labelHeight = layoutMetrics.labelHeight;
		double labelSpacing = layoutMetrics.labelGap;
		double labelTextSize = layoutMetrics.textSize;
		double buttonSpacing = layoutMetrics.buttonSpacing;
		RelativeLayout.LayoutParams lp;
		double scoreW;
		double spacingLeft;
		int lmPx;
		int scoreHeightPx;

		if (useTempoPanel) {
			double tempoPanelW = 5.0;
			// Panel is 5/3 of a button wide and one button tall; for example a 90 px bar height
			// gives a 150 x 90 px panel.
			double tempoPanelWPx = buttonSizeBase * (tempoPanelW / 3.0);

			RelativeLayout flContainer = new RelativeLayout(activity);
			tempoPanel = flContainer;
			flContainer.setBackgroundResource(R.drawable.xs_change_tempo_newbg);

			// Tapping anywhere on the panel opens or closes the tempo popup.
			tempoPanel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoloPracticePanel.this.toggleTempoPopup();
				}
			});
			ImageView iv;
			TextView tv;
			// The compound assignment moves the shared cursor right by one spacing and uses the
			// new value as this panel's left edge, so controls placed later start from there.
			spacingLeft = layoutMetrics.cursorX += buttonSpacing;

			lp = new RelativeLayout.LayoutParams((int) tempoPanelWPx, (int) buttonSizeBase);
			lp.leftMargin = (int) spacingLeft;
			lp.topMargin = (int) buttonTopPx;
			contentLayout.addView(tempoPanel, lp);

			// "调速" label
			double m = lp.topMargin + buttonSizeBase + labelSpacing;
			tv = new TextView(activity);
			tv.setText("调速");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) labelTextSize);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			lp = new RelativeLayout.LayoutParams((int) tempoPanelWPx, (int) labelHeight);
			lp.leftMargin = (int) spacingLeft;
			lp.topMargin = (int) m;
			contentLayout.addView(tv, lp);

			// 速度值
			tv = new TextView(activity);
			tempoText = tv;
			// Placeholder only; onPrepareLayout replaces it with the score's tempo.
			tv.setText("56");
			// Digits are 14/30 of the button size, e.g. 42 px for a 90 px button.
			tempoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.4666666666666667 * buttonSizeBase));
			tempoText.setTextColor(Color.WHITE);
			tempoText.setGravity(Gravity.CENTER);
			lp = new RelativeLayout.LayoutParams((int) buttonSizeBase, (int) buttonSizeBase);
			// Positions inside the panel are in thirtieths of the button size: the tempo text
			// starts at 5/30 and the 10/30-square arrow at 34/30, both centred vertically.
			lp.leftMargin = (int) (buttonSizeBase * 5 / 30.0);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			tempoPanel.addView(tempoText, lp);

			// 向下箭头图标
			iv = new ImageView(activity);
			downArrow = iv;
			downArrow.setImageResource(R.mipmap.lianxi_btn_down);
			downArrow.setScaleType(ImageView.ScaleType.FIT_XY);
			lp = new RelativeLayout.LayoutParams((int) (buttonSizeBase * 10 / 30.0), (int) (buttonSizeBase * 10 / 30.0));
			lp.leftMargin = (int) (1.1333333333333333 * buttonSizeBase);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			tempoPanel.addView(downArrow, lp);

			// Popup anchor is the panel's horizontal centre and a point one more labelGap below
			// the bottom of the label.
			createTempoPopup(activity, (double) (spacingLeft + tempoPanelWPx / 2.0), (double) (m + labelHeight + labelSpacing), (double) buttonSizeBase, true);
		} else {
			// Decrease button (减速)
			ImageView btnMinus = new ImageView(activity);
			decreaseButton = btnMinus;
			// Minus button with separate normal and pressed icons, used when the tempo panel is
			// off.
			setIconWithStates(btnMinus, R.mipmap.lianxi_btn_subtract_nor, R.mipmap.lianxi_btn_subtract_sel, 0);

			btnMinus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoloPracticePanel.this.tryDecreaseTempo(v);
				}
			});
			// Long click repeat decrease
			btnMinus.setLongClickable(true);
			btnMinus.setOnLongClickListener(new android.view.View.OnLongClickListener() {
				// The longPressing check lets one press start the repeating decrease only once;
				// the flag stays set until the touch listener clears it on lift or cancel.
				public boolean onLongClick(View v) {
					if (!SoloPracticePanel.this.isPlaybackMode()) {
						return false;
					} else {
						if (!SoloPracticePanel.this.longPressing) {
							SoloPracticePanel.this.longPressing = true;
							SoloPracticePanel.this.setViewOn(v);
							SoloPracticePanel.this.startTempoRepeat();
						}
						// Returning true consumes the long click, so the single-step click handler
						// does not also fire on release.
						return true;
					}
				}
			});
			btnMinus.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (!SoloPracticePanel.this.isPlaybackMode()) {
						return false;
					} else {
						// Lifting or cancelling stops the repeat by clearing longPressing and
						// turns the pressed look off; returning false leaves click and long-click
						// detection to the view.
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							SoloPracticePanel.this.longPressing = false;
							SoloPracticePanel.this.setViewOff(v);
						}
						return false;
					}
				}
			});
			// Minus button's left edge is the cursor after one more spacing; it is a square of one
			// bar height.
			spacingLeft = layoutMetrics.cursorX += buttonSpacing;
			scoreW = buttonSizeBase;
			lp = new RelativeLayout.LayoutParams((int) scoreW, (int) scoreW);
			lp.leftMargin = (int) spacingLeft;
			lp.topMargin = (int) buttonTopPx;
			contentLayout.addView(btnMinus, lp);

			// Tempo display
			TextView tv = new TextView(activity);
			tempoText = tv;
			tv.setText("56");
			// Tempo digits are 1.5 times the label size in this layout.
			tempoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (labelTextSize * 1.5)); // * 1.5
			tempoText.setTextColor(Color.WHITE);
			tempoText.setGravity(Gravity.CENTER);
			tempoText.setBackground(ContextCompat.getDrawable(activity, R.drawable.xs_tempo_background));
			// A second advance puts the tempo display one buttonSpacing to the right of the minus
			// button's left edge; the label below shares that left edge and width.
			spacingLeft = layoutMetrics.cursorX += buttonSpacing; // 兩次加spacing
			lp = new RelativeLayout.LayoutParams((int) scoreW, (int) buttonSizeBase);
			lp.leftMargin = (int) spacingLeft;
			lp.topMargin = (int) buttonTopPx;
			contentLayout.addView(tempoText, lp);

			// Label "速度"
			tv = new TextView(activity); // label
			tv.setText("速度");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) labelTextSize);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			lp = new RelativeLayout.LayoutParams((int) scoreW, (int) labelHeight);
			lp.leftMargin = (int) spacingLeft;
			// Label top is the button top truncated to int, plus button height and labelGap,
			// matching the panel branch.
			lp.topMargin = (int) ((int) buttonTopPx + buttonSizeBase + labelSpacing);
			contentLayout.addView(tv, lp);

			// Increase button (加速)
			ImageView btnPlus = new ImageView(activity);
			increaseButton = btnPlus;
			setIconWithStates(increaseButton, R.mipmap.lianxi_btn_plus_nor, R.mipmap.lianxi_btn_plus_sel, 0);

			increaseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoloPracticePanel.this.tryIncreaseTempo(v);
				}
			});
			increaseButton.setLongClickable(true);
			increaseButton.setOnLongClickListener(new android.view.View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (!SoloPracticePanel.this.isPlaybackMode()) {
						return false;
					} else {
						// Same once-per-press guard as the minus button, but starting the
						// increasing repeat.
						if (!SoloPracticePanel.this.longPressing) {
							SoloPracticePanel.this.longPressing = true;
							SoloPracticePanel.this.setViewOn(v);
							SoloPracticePanel.this.startPlusRepeat();
						}
						return true;
					}
				}
			});
			increaseButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (!SoloPracticePanel.this.isPlaybackMode()) {
						return false;
					} else {
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							SoloPracticePanel.this.longPressing = false;
							SoloPracticePanel.this.setViewOff(v);
						}
						return false;
					}
				}
			});
			// Plus button sits one more spacing to the right, on the same top line as the other
			// buttons.
			spacingLeft = layoutMetrics.cursorX += buttonSpacing;
			lp = new RelativeLayout.LayoutParams((int) scoreW, (int) scoreW);
			lp.leftMargin = (int) spacingLeft;
			lp.topMargin = (int) buttonTopPx;
			contentLayout.addView(increaseButton, lp);
		}

		// Best-score badge is 230 x 130 scaled units, its right edge 40 scaled-x units from the
		// screen edge, centred vertically on the button row; with scale 1, bar height 90 and bar
		// top 20 its top is (90 - 130) / 2 + 20 = 0.
		scoreW = scale * 230.0;
		double scoreH_val = 130.0 * scale;
		double scoreRight = screenWidth - 40.0 * scaleX;
		double scoreTop = (buttonSizeBase - scoreH_val) / 2.0 + buttonTopPx;
		toggleButton = new ImageView(activity);
		toggleButton.setImageResource(R.mipmap.moshi_icon_score);
		lp = new RelativeLayout.LayoutParams((int) scoreW, (int) scoreH_val);
		lp.leftMargin = (int) (scoreRight - scoreW);
		lp.topMargin = (int) scoreTop;
		contentLayout.addView(toggleButton, lp);

		// Label "最高分"
		TextView tv = new TextView(activity);
		tv.setText("最高分");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) labelTextSize);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		// The same bottom padding goes on the label and the score number so both texts shift up by
		// the same amount.
		lmPx = (int) (scale * 5.0);
		tv.setPadding((int) (scaleX * 5.0), 0, 0, lmPx);
		scoreHeightPx = (int) scoreH_val;
		// Label takes the left 10/23 of the badge width; both label and number share the badge's
		// top and height.
		lp = new RelativeLayout.LayoutParams((int) (10.0 * scoreW / 23.0), scoreHeightPx);
		lp.leftMargin = (int) (scoreRight - scoreW);
		lp.topMargin = (int) scoreTop;
		contentLayout.addView(tv, lp);

		// Score number
		TextView tvScore = new TextView(activity);
		highScoreView = tvScore;
		tvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (38 * textScale));
		highScoreView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		highScoreView.setTextColor(Color.WHITE);
		highScoreView.setGravity(Gravity.CENTER);
		highScoreView.setPadding(0, 0, 0, lmPx);
		// Narrowed to the right 13/23 so the number's left edge, scoreRight minus this width,
		// lands exactly where the 10/23 label ends.
		scoreW = 13.0 * scoreW / 23.0;
		lp = new RelativeLayout.LayoutParams((int) scoreW, scoreHeightPx);
		lp.leftMargin = (int) (scoreRight - scoreW);
		lp.topMargin = (int) scoreTop;
		contentLayout.addView(highScoreView, lp);
	}

	@Override
	protected void onPracticeSetup() {
		// Recognition is restarted only when the tempo was changed after onPrepare stored
		// savedTempo.
		if (tempoValue != savedTempo) {
			this.startRecognition();
		}
	}

	@Override
	protected void onPracticeFinished() {
		Activity activity = this.getParentRef();
		if (activity == null) {
			return;
		}
		// Score scrolling is turned back on before the result dialog appears.
		setScoreSrollable(true);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = alertDialogBuilder.create();
		// Whether an outside touch closes the dialog follows AppConfig.logEnabled.
		dialog.setCanceledOnTouchOutside(AppConfig.logEnabled);
		// The dialog is shown before its window is styled and given its content layout.
		dialog.show();
		Window window = dialog.getWindow();
		// A colour of 0 is fully transparent, so only the custom layout's own shapes are visible.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.xs_dialog_solo_score);
		Button btnTryAgain = (Button) window.findViewById(R.id.xs_btnTryAgain);
		Button btnExit = (Button) window.findViewById(R.id.xs_btnExit);
		TextView tvScore = (TextView) window.findViewById(R.id.xs_tvScore);
		// Total score is cast to int, dropping any fraction.
		tvScore.setText(String.valueOf((int) this.practiceResult.total_score));
		Button[] scoreButtonArray = new Button[] {btnTryAgain, btnExit};
		View.OnClickListener tryAgainClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Dismisses first, then starts a fresh run in this same panel.
				SoloPracticePanel.this.startPractice();
			}
		};
		View.OnClickListener exitClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The activity is fetched again at click time, and finish is skipped if it is null
				// by then.
				Activity a = SoloPracticePanel.this.getParentRef();
				if (a != null) {
					a.finish();
				}
			}
		};
		btnTryAgain.setOnClickListener(tryAgainClickListener);
		btnExit.setOnClickListener(exitClickListener);
		ImageView ivNote = (ImageView) window.findViewById(R.id.xs_ivNote);
		TextView tvFeng = (TextView) window.findViewById(R.id.xs_tvFeng);

		// Posted to the note image's queue, so LayoutScaleTaskAlt runs after this method returns,
		// with the note image, score texts and both buttons.
		ivNote.post(new LayoutScaleTaskAlt(this, ivNote, tvFeng, tvScore, scoreButtonArray));
	}

	@Override
	protected void onPrepareLayout() {
		// Score tempo is cast to int and capped at 92, e.g. 120.5 becomes 92 while 60.9 becomes
		// 60.
		tempoValue = (int) currentScore.tempo;
		if (tempoValue > 92) {
			tempoValue = 92;
		}
		tempoText.setText(String.valueOf(tempoValue));

		if (useTempoPanel) {
			// tempoLabel is written only when the tempo panel is in use.
			tempoLabel.setText(tempoText.getText());
		}
	}

	@Override
	protected void onPrepare() {
		// This snapshot is what onPracticeSetup later compares tempoValue against.
		savedTempo = tempoValue;
	}
}
