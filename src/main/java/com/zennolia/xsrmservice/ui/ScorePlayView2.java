/*
 * Builds a score-play screen with playback controls, a bordered score view, and an explanation
 * mode in which the teacher draws on the score with pen, clear, undo, redo, save and open tools.
 * buildToolBar places every control as absolute margins in rootLayout, using pixel sizes from
 * layoutMetrics, and ends by calling setupDoodleView. setupDoodleView creates the doodle controls
 * hidden and collects them in doodleViews, which enterNoteMode and exitReturnMode show and hide
 * while flipping returnMode. DoodleLayout callbacks such as onAction feed updateDoodleButtons,
 * which also sets doodleStatus; onExitClicked reads doodleStatus to ask about unsaved drawings.
 * Notes are written to and listed from "dle" files named by the current user's prefix, and
 * onPieceLoaded restores the last chosen accompaniment from shared preferences.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.doodle.Dispatcher;
import com.zennolia.xsrmservice.doodle.DoodleLayout;
import com.zennolia.xsrmservice.doodle.Glyph;
import com.zennolia.xsrmservice.doodle.Listener;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.render.DisplayConfig;
import com.zennolia.xsrmservice.view.RoundCornerImageView;
import com.zennolia.xsrmservice.view.XSCircleProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import b.a.a.d.d_2;

/**
 * Score callbacks arrive through Listener, because buildToolBar sets scoreView.listener to this.
 * Doodle-controller callbacks arrive through DoodleListener, which setupDoodleView registers on
 * the score's DoodleLayout.
 */
public class ScorePlayView2 extends ScorePracticeView2
	implements Listener, DoodleLayout.DoodleListener
{
	protected String account;
	protected String token;
	protected String saveDir;

	/** Option views of the two side panels; OptionClickRouter routes their clicks. */
	protected List<View> leftViews = new ArrayList<>();
	protected List<View> rightViews = new ArrayList<>();

	/**
	 * 笔记日期格式
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("M\u6708d\u65e5", Locale.US);

	TextView				backButton;
	ImageView				volumeButton;
	TextView				selectBanzouText;
	TextView				switchModeText;
	TextView				pushText;
	TextView				upFlipLeftText;
	TextView				downFlipLeftText;
	TextView				upFlipRightText;
	TextView				downFlipRightText;
	/**
	 * updatePenState copies scoreView's current doodle color and pen indexes into this preview.
	 * Tapping it opens the pen popup, which is positioned relative to this view's layout params.
	 */
	WavePenPreview			penView;            // 画笔小窗口
	ImageView				undoButton;
	ImageView				redoButton;
	ImageView				clearButton;
	ImageView				keepButton;
	ImageView				openButton;
	/**
	 * buildToolBar reads this once, so it must be set before the toolbar is built; otherwise
	 * pushText is never created and stays null.
	 */
	protected boolean       hasPushButton       = false; // 是否有推送功能标志
	/**
	 * Set to true by enterNoteMode and back to false by exitReturnMode. onSwitchModeClicked
	 * branches on it to decide which of the two it calls.
	 */
	boolean					returnMode			= false; // 返回弹奏模式
	/**
	 * updateDoodleButtons sets this to 1 when the doodle layer can undo and to 0 otherwise.
	 * onExitClicked asks the user to save whenever it is not 0, and the "exit without saving"
	 * choice resets it to 0.
	 */
	protected int 			doodleStatus 		= 0;     // 当前涂鸦状态
	protected boolean 		pendingFlag 		= false;
	/**
	 * Holds every control setupDoodleView creates, including the text labels and the four
	 * page-flip buttons. They are shown and hidden together, so anything added here is toggled
	 * with explanation mode.
	 */
	List<View>				doodleViews			= new ArrayList<View>();
	/**
	 * Screen rectangle built in buildToolBar. Left, top and right come from the progress
	 * background, and bottom is set only after the play-count label below it is placed, so the
	 * rectangle covers both.
	 */
	RectF					progressRect		= new RectF();
	/** Background of the play-count dialog's OK button. */
	protected int buttonBgResId = R.drawable.teacher_dialog_okbtn_bg;
	/**
	 * Obtained in the constructor from Dispatcher.getOrCreate(this) and installed as the doodle
	 * layout's action callback in setupDoodleView. onDestroy releases it through
	 * Dispatcher.releaseAsync after the superclass has torn down.
	 */
	Dispatcher				dispatcher;

	/**
	 * Static helper that receives the view as a. It validates the typed note name and then either
	 * saves at once or first asks before overwriting an existing file.
	 */
	static void saveNote(ScorePlayView2 a, String name)
	{
		// 保存画笔文件
		String name2 = name.trim();
		// A name of only spaces trims to empty and ends here. A three-second hint is shown and
		// nothing is written.
		if (name2.isEmpty()) {
			// 未输入名字
			a.showStrongHint("\u65e0\u6548\u540d\u5b57", "\u672a\u8f93\u5165\u540d\u5b57\uff0c\u8bf7\u8f93\u5165\u6709\u6548\u540d\u5b57\u540e\u518d\u4fdd\u5b58", 3);
		} else {
			// 保存笔记，已存在时需要选择"放弃"/"覆盖"
			String path = a.buildFilePath(name2, "dle");
			// When a note file of that name already exists, nothing is written yet. The query
			// dialog's left button goes to DiscardSaveClickListener and its right button to
			// OverwriteNoteClickListener, which receives the resolved path.
			if (new File(path).exists()) {
				a.showQueryDialog("\u540c\u540d\u7b14\u8bb0\u5df2\u5b58\u5728\uff0c \u662f\u5426\u8986\u76d6\u8be5\u7b14\u8bb0\uff1f", true,
					"\u653e\u5f03", new DiscardSaveClickListener(a),
					"\u8986\u76d6", new OverwriteNoteClickListener(a, path));
			} else {
				// saveDoodleResult shows its own success or failure hint and refreshes the doodle
				// buttons afterwards.
				a.saveDoodleResult(path);
			}
		}
	}

	/**
	 * Opens the name-entry dialog for saving the current drawings. The close button gets
	 * DialogDismissListener2, and the save button gets DialogConfirmListener2 with the name field
	 * and the dialog. Nothing is shown when the activity reference is gone, though the icon still
	 * flashes.
	 */
	static void showSaveNotesDialog(final ScorePlayView2 a, final View view)
	{
		a.flashIcon(view);
		final Activity parent = a.getParentRef();
		if (parent != null) {
			final AlertDialog d = new AlertDialog.Builder(parent).create();
		    d.setCanceledOnTouchOutside(true);
		    // The dialog is shown before its window content is set. AlertDialog installs its
		    // default content while showing, and the later setContentView replaces it with the
		    // custom layout.
		    d.show();
	        // A zero-sized UNSPECIFIED spec lets the layout report its natural size. That measured
	        // size then becomes the window size.
	        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

			Window win = d.getWindow();
			// The transparent window background leaves only the layout's own rounded shapes
			// visible.
			win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			win.setContentView(R.layout.xs_dialog_save_notes);

			// 设置/Layout对齐
	        WindowManager.LayoutParams lap = win.getAttributes();
	        LinearLayout layoutMain = (LinearLayout)win.findViewById(R.id.layoutTop);
	        layoutMain.measure(w, h); 
	        lap.width = layoutMain.getMeasuredWidth();
	        lap.height = layoutMain.getMeasuredHeight();
	        // AlertDialog windows start without input focus for the keyboard. Clearing both flags
	        // lets the name EditText receive focus and bring up the soft keyboard.
	        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
	        	           WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	        win.setAttributes(lap);
			
	        Button ibtnClose = (Button)win.findViewById(R.id.xs_btnLeft);
	        Button ibtnSave = (Button)win.findViewById(R.id.xs_btnRight);
	        ibtnClose.setOnClickListener(new DialogDismissListener2(a, d));
	        final EditText etDoodleName = (EditText)win.findViewById(R.id.etDoodleName);
	        ibtnSave.setOnClickListener(new DialogConfirmListener2(a, etDoodleName, d));
		}
	}

	/**
	 * Pops up the pen picker just above penView. It wires every pen-width and color swatch to one
	 * PenClickListener and pre-selects the swatches that match the score's current doodle color
	 * and pen.
	 */
	static void showPenDialog(final ScorePlayView2 a, final View view)
	{
		final Activity parent = a.getParentRef();
		if (parent != null) {
			// 获取触发按钮位置
			RelativeLayout.LayoutParams lap0 = (RelativeLayout.LayoutParams)a.penView.getLayoutParams();

			// 创建对话框
			final AlertDialog d = new AlertDialog.Builder(parent).create();
		    d.setCanceledOnTouchOutside(true);
		    d.show();
	        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

			Window win = d.getWindow();
			win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			win.setContentView(R.layout.xs_dialog_select_pen);

			// 设置/Layout对齐
	        WindowManager.LayoutParams lap = win.getAttributes();
	        // FLAG_DIM_BEHIND with a dim amount of 0 keeps the screen behind the popup at full
	        // brightness.
	        lap.dimAmount = 0f;
			win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        RelativeLayout layoutMain = (RelativeLayout)win.findViewById(R.id.layoutTop);
	        layoutMain.measure(w, h); 
	        int w1 = layoutMain.getMeasuredWidth();
	        int h1 = layoutMain.getMeasuredHeight();
	        lap.width = w1;
	        lap.height = h1;
	        // With top-left gravity, x centers the popup over penView. For example, a button at
	        // leftMargin 940 and width 80 with a 400-wide popup gives 940 + 40 − 200 = 780.
	        lap.x = (int)(lap0.leftMargin + lap0.width / 2d - w1 / 2d);
	        // The popup's bottom edge sits 5·scaleY above the button's top. For example, topMargin
	        // 900, scaleY 2 and popup height 300 give y = 900 − 10 − 300 = 590.
	        lap.y = (int)(lap0.topMargin - a.layoutMetrics.scaleY * 5 - h1);
	        win.setGravity(Gravity.LEFT | Gravity.TOP);
	        win.setAttributes(lap);

	        // 选择画笔按钮（POPUP）
	        a.penViews.clear();
	        a.colorViews.clear();
	        View.OnClickListener listener = new PenClickListener(a);
			// Position in penViewIds (thin, mid, wide) becomes the pen index that selectPenWidth
			// writes, so the ids' order must match the doodle layout's pen indexes.
			for (int i = 0; i < a.penViewIds.length; i++) {
				ImageView iv = (ImageView)win.findViewById(a.penViewIds[i]);
				iv.setOnClickListener(listener);
				a.penViews.add(iv);
			}
			for (int i = 0; i < a.colorViewIds.length; i++) {
				ImageView iv = (ImageView)win.findViewById(a.colorViewIds[i]);
				iv.setOnClickListener(listener);
				a.colorViews.add(iv);
			}

			// 选择当前画笔颜色
			int bookColor = a.scoreView.getDoodleColor();
			// The score's color index is used directly as a position in colorViews, so it must lie
			// in 0..8 for the nine color ids. Likewise the pen index below must lie in 0..2.
			ImageView iv = a.colorViews.get(bookColor);
			a.selectPenColor(iv);
			
			// 选择当前画笔粗细
			int bookWidth = a.scoreView.getDoodlePen();
			iv = a.penViews.get(bookWidth);
			a.selectPenWidth(iv);
		}
	}

	/**
	 * Undoes one doodle step. If further undo remains the icon flashes; otherwise the button is
	 * disabled at once. updateDoodleButtons then re-evaluates every doodle button and
	 * doodleStatus, which also re-enables redo.
	 */
	static void undoDoodle(ScorePlayView2 a, View v) {
		// 撤销
		a.scoreView.doodleLayout.undo();
		if (a.scoreView.getDoodleLayout().hasUndo()) {
			a.flashIcon(v);
		} else {
			a.setViewDisabled(v);
		}
		a.updateDoodleButtons();
	}
	
	/**
	 * Mirror of undoDoodle. It redoes one step, flashes or disables the redo icon depending on
	 * whether more redo remains, and then refreshes all doodle buttons.
	 */
	static void redoDoodle(ScorePlayView2 a, View v) {
		// 恢复
		a.scoreView.doodleLayout.redo();
		if (a.scoreView.getDoodleLayout().hasRedo()) {
			a.flashIcon(v);
		} else {
			a.setViewDisabled(v);
		}
		a.updateDoodleButtons();
	}

	/**
	 * Lists the current user's saved note files from the lesson folder in a dialog, one row per
	 * note with name, modification date and a select button. With no notes it shows a three-second
	 * hint instead.
	 */
	static void showLoadNotesDialog(final ScorePlayView2 a, final View view)
	{
		// 加载笔记
		a.flashIcon(view);
		Activity parent = a.getParentRef();
		if (parent != null) {
			// Note files for a user share this prefix, and DleFileFilter2 receives it, so only
			// files listed with it are offered.
			String prefix = a.getFileStemByCurrentUser();
			DleFileFilter2 filter = new DleFileFilter2(a, prefix);
			List<String> fns = new ArrayList<String>();
			File f = new File(a.getLessonFolder());
			String[] children = f.list(filter);
			// The listing is walked from its end, so rows appear in reverse of the order File.list
			// returned. File.list guarantees no particular order.
			for (int i = children.length - 1; i >= 0; i--) {
				String fn = children[i];
				// Removes the prefix and the last four characters, which for a name ending in
				// ".dle" is the extension. For example, prefix "u1_" and "u1_scale.dle" give
				// "scale". A bare "u1_.dle" leaves an empty name and is skipped.
				fn = fn.substring(prefix.length(), fn.length() - 4);
				if (!fn.isEmpty()) fns.add(fn);
			}
			
			// 提示当前不存在笔记
			if (fns.size() == 0) {
				a.showStrongHint("\u6253\u5f00\u7b14\u8bb0", "\u5f53\u524d\u7528\u6237\u5c1a\u672a\u4fdd\u5b58\u8fc7\u8bb2\u89e3\u7b14\u8bb0", 3);
				return;
			}

			// 创建对话框
			final AlertDialog d = new AlertDialog.Builder(parent).create();
		    d.setCanceledOnTouchOutside(true);
		    d.show();
	        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

			Window win = d.getWindow();
			win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			win.setContentView(R.layout.xs_dialog_load_notes);

			// 设置/Layout对齐
	        WindowManager.LayoutParams lap = win.getAttributes();
	        LinearLayout layoutMain = (LinearLayout)win.findViewById(R.id.layoutTop);
	        layoutMain.measure(w, h); 
	        w = layoutMain.getMeasuredWidth();
	        h = layoutMain.getMeasuredHeight();
	        lap.width = w;
	        lap.height = h;
	        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
	        	           WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	        win.setAttributes(lap);
			
	        Button xs_btnClose = (Button)win.findViewById(R.id.xs_btnClose);
	        xs_btnClose.setOnClickListener(new CloseDialogListener(a, d));
	        LinearLayout items = (LinearLayout)win.findViewById(R.id.layoutItems);
	        // 获取全部名称列表
	        View.OnClickListener listener = new OpenNoteClickListener(a, d);
	        // Cleared first so the map only keys this dialog's select buttons, each mapped to the
	        // full path of its note.
	        a.fileNameByView.clear();
			int count = fns.size();
			for (int i = 0; i < count; i++) {
				String name = fns.get(i);
				View ll = View.inflate(parent, R.layout.item_load_notes, null);
		        TextView textView = (TextView)ll.findViewById(R.id.tvName);
		        textView.setText(name);
		        // 更新日期
		        String path = a.buildFilePath(name, "dle");
		        long lastModified = new File(path).lastModified();
		        Date date = new Date(lastModified);
		        String date2 = dateFormat.format(date);
		        textView = (TextView)ll.findViewById(R.id.tvDate);
		        textView.setText(date2);
		        // 选择按钮
		        Button btn = (Button)ll.findViewById(R.id.btnSelect);
		        btn.setOnClickListener(listener);
		        a.fileNameByView.put(btn, path);
		        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
		            	   LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each row gets 12·scaleY of margin above and below, so neighbouring rows are
				// 24·scaleY apart.
				int m = (int)(a.layoutMetrics.scaleY * 12);
				clp.topMargin = clp.bottomMargin = m;
		        items.addView(ll, clp);
			}
		}
	}
	
	/**
	 * Matches view by identity against colorViews. The matching position i selects both the
	 * highlighted drawable and the color index written to the doodle layout. Every other swatch
	 * gets its normal drawable. A view not in the list leaves all swatches unselected and changes
	 * no color.
	 */
	protected void selectPenColor(View view) {
		int count = colorViews.size();
		for (int i = 0; i < count; i++) {
			ImageView iv = colorViews.get(i);
			if (iv != view) {
				// colorNormalResIds and colorSelectedResIds are indexed by the same i, so they
				// must be at least as long as colorViews.
				int resId = colorNormalResIds[i];
				iv.setImageResource(resId);
			} else {
				int resId = colorSelectedResIds[i];
				iv.setImageResource(resId);
				scoreView.doodleLayout.setColorIndex(i);
				updatePenState();
			}
		}
	}

	/**
	 * Same identity scan as selectPenColor for the three width swatches. Only the border drawable
	 * changes, and the matched position becomes the doodle layout's pen index.
	 */
	protected void selectPenWidth(View view) {
		int count = penViews.size();
		for (int i = 0; i < count; i++) {
			ImageView iv = penViews.get(i);
			if (iv != view) {
				int resId = R.drawable.xs_pen_border;
				iv.setBackgroundResource(resId);
			} else {
				int resId = R.drawable.xs_pen_selected_border;
				iv.setBackgroundResource(resId);
				scoreView.doodleLayout.setPenIndex(i);
				updatePenState();
			}
		}
	}

	@Override
	protected void onReady() {
		// Playback is stopped before the score view reloads, so no sound continues over the fresh
		// score.
		stopPlayback();
		scoreView.reload();
	}
	
	/**
	 * Switches to explanation mode. Overlays are hidden and every doodle control is shown, then
	 * button states and the pen preview are refreshed before the score starts doodle mode and
	 * shows its drawing layer.
	 */
	protected void enterNoteMode() {
		// 进入笔记模式
		hideOverlays();
		int count = doodleViews.size();
		for (int i = 0; i < count; i++) {
			View v = doodleViews.get(i);
			v.setVisibility(View.VISIBLE);
		}
		updateDoodleButtons();
		updatePenState();
		// Called with false here and with true in exitReturnMode.
		scoreView.startDoodleMode(false);
		scoreView.showDoodleLayer();
		// The border swaps to the note-mode drawable. exitReturnMode restores the one from
		// getScoreBoarderColorResId.
		scoreBorder.setBackgroundResource(R.drawable.xs_teach_note_score_border);
		switchModeText.setText("\u8fd4\u56de\u4f34\u594f\u6a21\u5f0f");
		returnMode = true;
	}

	/**
	 * Creates the whole toolbar, title, progress bar, score border and score view as
	 * absolute-positioned children of rootLayout. It also re-derives the horizontal scale from the
	 * screen width. Nothing is built when the activity reference is gone.
	 */
	@Override
	protected void buildToolBar(boolean basicOnly) {
		// 创建UI
		final Activity parent = getParentRef();
		if (parent == null) return;
		RelativeLayout root = this.rootLayout;

		// 背景星点
		List<View> stars = new ArrayList<View>();
		// Fifty decorative star images. The alpha index comes from nextInt(6), so it is 0..5 (1.0
		// down to 0.3). The size index comes from nextInt(5), so it is 0..4 (16 down to 4, times
		// scale). The image is icon_star when nextInt(2) yields 0.
		float alphas[] = new float[] { 1f, 0.8f, 0.6f, 0.5f, 0.4f, 0.3f, 0.2f };
		int sizes[] = new int[] { 16, 12, 8, 6, 4, 1 };
		int starCount = 50;
		Random rand = new Random();
		rand.setSeed(System.currentTimeMillis());
		for (int i = 0; i < starCount; i++) {
			ImageView iv = new ImageView(parent);
			iv.setImageResource((rand.nextInt(2) % 3) == 0 ? R.mipmap.icon_star : R.drawable.xs_circle_star);
			iv.setAlpha(alphas[rand.nextInt(6) % 7]);
			int s = (int)(sizes[rand.nextInt(5) % 6] * layoutMetrics.scale);
			RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(s, s);
			// Random.nextInt needs a positive bound. Left margins fall in 0..width−2 (0..1918 for
			// width 1920), and top margins in 0..height/2−1, so the stars stay in the upper half.
			int range = (int)(layoutMetrics.width - 1.0);
			double v = rand.nextInt(range) % (range + 1);
			slp.leftMargin = (int)v;
			range = (int)(layoutMetrics.height / 2.0);
			slp.topMargin = rand.nextInt(range) % (range + 1);
			root.addView(iv, slp);
			stars.add(iv);
		}

		// 按屏幕宽度计算工具栏尺寸
		double screenWidth = layoutMetrics.width;
		int scrW = (int)screenWidth;
		int scrH = (int)layoutMetrics.height;
		double oldCF = layoutMetrics.scaleY;
		double ceg = 1.0;
		// Screens narrower than 1920 shrink every horizontal size by width/1902. For example, 1280
		// gives ceg ≈ 0.673 and buttons of about 53.8 px; at 1920 or more ceg stays 1.
		if (screenWidth < 1920.0) {
			ceg = screenWidth / 1902.0;
		}
		// Overwrites the horizontal scales that computeScale produced, so later horizontal
		// layout uses ceg.
		layoutMetrics.scaleX = ceg;
		layoutMetrics.scale = ceg;
		double buttonSize = ceg * 80.0;
		layoutMetrics.buttonSize = buttonSize;
		// The toolbar row sits 5/3 button heights above the bottom. At ceg 1 and height 1080 that
		// is 1080 − 133.3 = 946.7.
		double toolbarTop = scrH - 5.0 * buttonSize / 3.0;
		layoutMetrics.toolbarTop = toolbarTop;
		double sideMargin = layoutMetrics.sideMargin = ceg * 130.0;
		double leftMargin = layoutMetrics.buttonLeft = ceg * 40.0;
		double spacing = ceg * 104.0;
		layoutMetrics.buttonSpacing = spacing;
		// Text is 45% of a button, so 36 px at ceg 1. The float textSize below is cut to a whole
		// pixel first.
		double fontSize = layoutMetrics.fontSize = buttonSize * 0.45;
		layoutMetrics.progressWidth = layoutMetrics.scaleX * 300.0;
		// labelHeight is taken from layoutMetrics as is; this method does not change it.
		double labelHeight = layoutMetrics.labelHeight;
		// The voice selector is one button high.
		double selectorHeight = buttonSize;
		float textSize = (int)fontSize;
		
		// 返回按钮
		backButton = new TextView(parent);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		backButton.setTextColor(0xffffffff);
		backButton.setText("\u8fd4\u56de");
		backButton.setGravity(Gravity.CENTER);
		setIconWithStates(backButton, R.mipmap.banzou_btn_back_nor, R.mipmap.banzou_btn_back_sel, 0);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onExitClicked(view);
			}
		});
		int h = (int)buttonSize;
		// The back button is 2.25 buttons wide (180 px at ceg 1) and starts at buttonLeft, 40·ceg.
		RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams((int)(2.25 * buttonSize), h);
		slp.leftMargin = (int)leftMargin;
		int t = (int)toolbarTop;
		slp.topMargin = t;
		rootLayout.addView(backButton, slp);
		toolbarViews.add(backButton);
		
		// 播放/暂停
		setIconWithStates(startButton = new ImageView(parent), R.mipmap.banzou_btn_start_nor, R.mipmap.banzou_btn_zanting_nor, 0);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onPlayClicked(view);
			}
		});
		// Playback controls start at 280·ceg and step right by spacing (104·ceg). At ceg 1, play
		// is at 280, again at 384, metronome at 488, play count at 592 and the tempo field at 696.
		double playLeft = 280.0 * ceg;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)playLeft;
		slp.topMargin = t;
		rootLayout.addView(startButton, slp);
		toolbarViews.add(startButton);
		
		// 重新演奏
		setIconWithStates(againButton = new ImageView(parent), R.mipmap.banzou_btn_again_nor, R.mipmap.banzou_btn_again_sel, 0);
		againButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAgainClicked(view);
			}
		});
		double l = playLeft + spacing;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)l;
		slp.topMargin = t;
		rootLayout.addView(againButton, slp);
		toolbarViews.add(againButton);
		
		// 节拍器
		setIconWithStates(metronomeIcon = new ImageView(parent), R.mipmap.banzou_btn_metronome_nor, R.mipmap.banzou_btn_metronome_sel, 0);
		metronomeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleMetronome();
			}
		});
		l += spacing;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)l;
		slp.topMargin = t;
		rootLayout.addView(metronomeIcon, slp);
		// In basic mode the control is made invisible rather than skipped, so later controls keep
		// their positions.
		if (basicOnly) {
			metronomeIcon.setVisibility(View.INVISIBLE);
		} else {
			toolbarViews.add(metronomeIcon);
		}
		
		// 遍数
		setIconWithStates(playCountButton = new ImageView(parent), R.mipmap.banzou_btn_bianshu_nor, R.mipmap.banzou_btn_bianshu_sel, 0);
		playCountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPlayCountDialog(view);
			}
		});
		l += spacing;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)l;
		slp.topMargin = t;
		rootLayout.addView(playCountButton, slp);
		if (basicOnly) {
			playCountButton.setVisibility(View.INVISIBLE);
		}
		toolbarViews.add(playCountButton);

		// 节奏显示
		l += spacing;
		(tempoText = new TextView(parent)).setText("56");
		tempoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tempoText.setTextColor(0xffffffff);
		tempoText.setGravity(Gravity.CENTER);
		tempoText.setBackgroundResource(R.drawable.xs_teach_change_tempo_bg);
		slp = new RelativeLayout.LayoutParams((int)(260.0 * ceg), h);
		// The decrease button shares the tempo field's left edge. The field is 260·ceg wide and
		// the increase button sits 180·ceg further right, so at ceg 1 its 80 px end exactly at the
		// field's right edge.
		int tempoLeft = slp.leftMargin = (int)l;
		slp.topMargin = t;
		rootLayout.addView(tempoText, slp);
		if (basicOnly) {
			tempoText.setVisibility(View.INVISIBLE);
		} else {
			toolbarViews.add(tempoText);
		}

		// 节奏减按钮
		setIconWithStates(decreaseButton = new ImageView(parent), R.mipmap.banzou_btn_subtract_nor, R.mipmap.banzou_btn_subtract_sel, 0);
		decreaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tryDecreaseTempo(view)) {
					onTempoChanged();
				}
			}
		});
        // Long press starts repeated decreasing once, with the longPressing flag guarding against
        // a second start. The touch listener below ends it on release or cancel. Both listeners
        // ignore input while playing.
        decreaseButton.setLongClickable(true);
        decreaseButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (isPlaying()) return false;
				if (!longPressing) {
					longPressing = true;
					setViewOn(v);
					startTempoRepeat();
				}
				return true;
			}
        });
        decreaseButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isPlaying()) return false;
				// Release or cancel clears the long-press flag, restores the icon and reports the
				// tempo. Returning false lets the normal click and long-click handling still run.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					longPressing = false;
					setViewOff(v);
					onTempoChanged();
				}
				return false;
			}
        });
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = tempoLeft;
		slp.topMargin = t;
		rootLayout.addView(decreaseButton, slp);
		if (basicOnly) {
			decreaseButton.setVisibility(View.INVISIBLE);
		} else {
			toolbarViews.add(decreaseButton);
		}

		// 节奏加按钮
		setIconWithStates(increaseButton = new ImageView(parent), R.mipmap.banzou_btn_plus_nor, R.mipmap.banzou_btn_plus_sel, 0);
		increaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tryIncreaseTempo(view)) {
					onTempoChanged();
				}
			}
		});
        increaseButton.setLongClickable(true);
        // Same long-press scheme as the decrease button, but it starts startPlusRepeat.
        increaseButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (isPlaying()) return false;
				if (!longPressing) {
					longPressing = true;
					setViewOn(v);
					startPlusRepeat();
				}
				return true;
			}
        });
        increaseButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isPlaying()) return false;
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					longPressing = false;
					setViewOff(v);
					onTempoChanged();
				}
				return false;
			}
        });
		// The increase button is 180·ceg to the right of the tempo field's left edge. l then
		// continues from there for the volume button.
		l += 180.0 * ceg;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)l;
		slp.topMargin = t;
		rootLayout.addView(increaseButton, slp);
		if (basicOnly) {
			increaseButton.setVisibility(View.INVISIBLE);
		} else {
			toolbarViews.add(increaseButton);
		}

		// 音量（弹窗）
		setIconWithStates(volumeButton = new ImageView(parent), R.mipmap.banzou_btn_yinliang_nor, R.mipmap.banzou_btn_yinliang_sel, 0);
		// Opens a volume popup anchored above the volume button, placed with the same centering
		// and 5·scaleY gap as the pen popup. Its seek bar and minus and plus buttons are wired to
		// the music stream.
		volumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				flashIcon(view);
				final Activity parent = getParentRef();
				if (parent != null) {
					// 获取触发按钮位置
					RelativeLayout.LayoutParams lap0 = (RelativeLayout.LayoutParams)volumeButton.getLayoutParams();

					// 创建对话框
					final AlertDialog d = new AlertDialog.Builder(parent).create();
				    d.setCanceledOnTouchOutside(true);
				    d.show();
				    // The key listener is attached after show(); VolumeKeyDismissListener receives
				    // the page.
				    d.setOnKeyListener(new VolumeKeyDismissListener(ScorePlayView2.this));
			        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

					Window win = d.getWindow();
					win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					win.setContentView(R.layout.xs_dialog_change_volume_svg);

					WindowManager.LayoutParams lap = win.getAttributes();
			        ImageView reduce = (ImageView)win.findViewById(R.id.btn_reduce_volume);
					ImageView plus = (ImageView)win.findViewById(R.id.btn_plus_volume);
					TextView xs_tv_Count_volume = (TextView)win.findViewById(R.id.xs_tv_Count_volume);
					
					// 设置/Layout对齐
			        lap.dimAmount = 0f;
					win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			        RelativeLayout layoutMain = (RelativeLayout)win.findViewById(R.id.layoutTop);
			        layoutMain.measure(w, h); 
			        int w1 = layoutMain.getMeasuredWidth();	
			        int h1 = layoutMain.getMeasuredHeight();
			        lap.width = w1;
			        lap.height = h1;
			        lap.x = (int)(lap0.leftMargin + lap0.width / 2d - w1 / 2d);
			        lap.y = (int)(lap0.topMargin - layoutMetrics.scaleY * 5 - h1);
			        win.setGravity(Gravity.LEFT | Gravity.TOP);
			        // Only NOT_FOCUSABLE is cleared, so the popup can take focus and receive key
			        // events.
			        win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			        win.setAttributes(lap);
					
					SeekBar sbVolume = (SeekBar)win.findViewById(R.id.sbVolume);
					AudioManager audioMgr = (AudioManager)parent.getSystemService(Context.AUDIO_SERVICE);
					int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int currentVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
					// The seek bar shows the music stream as a percentage of its maximum. For
					// example, level 7 of 15 gives (7/15)·100 = 46.67, cut to 46. The label shows
					// the raw level 7.
					sbVolume.setProgress((int)(((double)currentVolume / maxVolume) * 100));
					xs_tv_Count_volume.setText("" + currentVolume);
					sbVolume.setOnSeekBarChangeListener(new VolumeSeekBarListener(ScorePlayView2.this, xs_tv_Count_volume));
					reduce.setOnClickListener(new VolumeDownListener(ScorePlayView2.this, parent, sbVolume, xs_tv_Count_volume));
					plus.setOnClickListener(new VolumeUpClickListener(ScorePlayView2.this, parent, sbVolume, xs_tv_Count_volume));
				}
			}
		});
		l += spacing;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)l;
		slp.topMargin = t;
		rootLayout.addView(volumeButton, slp);
		if (basicOnly) {
			volumeButton.setVisibility(View.INVISIBLE);
		} else {
			toolbarViews.add(volumeButton);
		}

		// 选择伴奏（弹窗）
		(selectBanzouText = new TextView(parent)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		selectBanzouText.setTextColor(0xffffffff);
		selectBanzouText.setGravity(Gravity.CENTER);
		selectBanzouText.setText("\u9009\u62e9\u4f34\u594f");
		selectBanzouText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		setIconWithStates(selectBanzouText, R.mipmap.banzou_btn_more_nor, R.mipmap.banzou_btn_more_sel, 0);
		// Opens the accompaniment list. It is refused with a toast while playing, and builds
		// nothing if the activity is gone.
		selectBanzouText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isPlaying()) {
					showToast("\u505c\u6b62\u64ad\u653e\u540e\u65b9\u53ef\u52a0\u8f7d\u66f4\u591a\u4f34\u594f");
					return;
				}
				flashIcon(view);
				final Activity parent = getParentRef();
				if (parent == null) return;
				// 创建对话框
				final AlertDialog d = new AlertDialog.Builder(parent).create();
			    d.setCanceledOnTouchOutside(true);
			    d.show();
		        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

				Window win = d.getWindow();
				win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				win.setContentView(R.layout.xs_dialog_load_banzou);

				// 设置/Layout对齐
		        WindowManager.LayoutParams lap = win.getAttributes();
				LinearLayout layoutMain = (LinearLayout)win.findViewById(R.id.layoutTop);
		        layoutMain.measure(w, h); 
		        lap.width = layoutMain.getMeasuredWidth();
		        lap.height = layoutMain.getMeasuredHeight();
		        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | 
		        	           WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		        win.setAttributes(lap);
				
		        // 关闭按钮
		        Button xs_btnClose = (Button)win.findViewById(R.id.xs_btnClose);
		        xs_btnClose.setOnClickListener(new ClearDialogClickListener(ScorePlayView2.this, d));
		        
		        LinearLayout items = (LinearLayout)win.findViewById(R.id.layoutItems);
		        // banzouButtons is rebuilt for each dialog in barInfos order, so a button's
		        // position matches the index i passed to its DownloadClickListener.
		        banzouButtons.clear();
		        int count = barInfos.size();
				for (int i = 0; i < count; i++) {
					BZ info = barInfos.get(i);
					View ll = View.inflate(parent, R.layout.item_load_banzou, null);
			        TextView textView = (TextView)ll.findViewById(R.id.tvName);
			        textView.setText(info.n);
			        
			        // 初始状态
			        ImageView ivState = (ImageView)ll.findViewById(R.id.ivState);
			        String fileName = getBanzouPath(info);
			        // A row shows the downloaded mark only when the file at getBanzouPath already
			        // exists; the progress circle starts at 0 and hidden.
			        if (new File(fileName).exists()) {
			        	ivState.setImageResource(R.mipmap.icon_yi_xia_zai);
			        	ivState.setVisibility(View.VISIBLE);
			        } else {
			        	ivState.setVisibility(View.INVISIBLE);
			        }
					XSCircleProgressBar pbDownloading = (XSCircleProgressBar)ll.findViewById(R.id.pbDownloading);
					pbDownloading.setProgress(0);
					pbDownloading.setVisibility(View.GONE);
			        
			        // 选择按钮
			        Button btn = (Button)ll.findViewById(R.id.btnSelect);
			        int resId;
			        // The entry at currentIndex is styled as the one in use; every other row shows
			        // the plain select style.
			        if (currentIndex == i) {
				        btn.setText("\u4f7f\u7528\u4e2d");
				        btn.setTextColor(Color.parseColor("#6086FF"));
				        resId = R.drawable.xs_banz_selected_border;
			        } else {
				        btn.setText("\u9009\u62e9");
				        btn.setTextColor(Color.WHITE);
				        resId = R.drawable.xs_roundcorner_select;
			        }
			        btn.setBackgroundResource(resId);
			        btn.setOnClickListener(new DownloadClickListener(ScorePlayView2.this, i, ll));
			        banzouButtons.add(btn);
			        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
				            	   LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			        int m = (int)(layoutMetrics.scaleY * 11);
			        clp.topMargin = clp.bottomMargin = m;
					items.addView(ll, clp);
				}
			}
		});
		slp = new RelativeLayout.LayoutParams((int)(2.625 * buttonSize), h);
		slp.leftMargin = (int)(l + spacing);
		slp.topMargin = t;
		rootLayout.addView(selectBanzouText, slp);
		// Starts hidden; updateSelectBanzou shows it only when there is more than one
		// accompaniment.
		selectBanzouText.setVisibility(View.INVISIBLE);
		toolbarViews.add(selectBanzouText);
		
		// 模式切换
		(switchModeText = new TextView(parent)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		switchModeText.setTextColor(0xffffffff);
		switchModeText.setText("\u8fdb\u5165\u8bb2\u89e3\u6a21\u5f0f");
		switchModeText.setGravity(Gravity.CENTER);
		setIconWithStates(switchModeText, R.mipmap.banzou_btn_qiehuan_nor, R.mipmap.banzou_btn_qiehuan_sel, 0);
		switchModeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSwitchModeClicked(view);
			}
		});
		double scrWidth = scrW;
		slp = new RelativeLayout.LayoutParams((int)(buttonSize * 3.5), h);
		// The mode switch mirrors the left inset on the right. At width 1920 and ceg 1 its left is
		// 1920 − 40 − 280 = 1600, and it is 3.5 buttons (280 px) wide, so it ends at 1880.
		slp.leftMargin = (int)(scrWidth - leftMargin - playLeft);
		slp.topMargin = t;
		rootLayout.addView(switchModeText, slp);

		// 推送乐谱
		double lessonPromptY = oldCF * 30.0;
		if (hasPushButton) {
			(pushText = new TextView(parent)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			pushText.setTextColor(0xffffffff);
			pushText.setText("\u63a8\u9001\u4e50\u8c31 0/0");
			pushText.setGravity(Gravity.CENTER);
			setIconWithStates(pushText, R.mipmap.unison_push_nor, R.mipmap.unison_push_sel, 0);
			pushText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onUnisonPressed(view);
				}
			});
			slp = new RelativeLayout.LayoutParams((int)(4.0 * buttonSize), h);
			// buttonLeft is cast to int before doubling, so 40.6 gives 80, not 81.
			slp.leftMargin = (int)layoutMetrics.buttonLeft * 2;
			slp.topMargin = (int)lessonPromptY;
			rootLayout.addView(pushText, slp);
		}
		
		// 标题
		(titleView = new TextView(parent)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(42.0 * ceg));
		titleView.setTextColor(0xffffffff);
		titleView.setGravity(Gravity.CENTER);
		// The title spans the screen minus 320·ceg and starts at sideMargin (130·ceg), so at ceg 1
		// it leaves 130 px on the left and 190 px on the right. It stays hidden here.
		slp = new RelativeLayout.LayoutParams((int)(scrWidth - 320.0 * ceg), (int)(oldCF * 122.0));
		int titleLeft = slp.leftMargin = (int)sideMargin;
		slp.topMargin = 0;
		rootLayout.addView(titleView, slp);
		titleView.setVisibility(View.GONE);
		
		// 进度条底图
		double pw0 = layoutMetrics.progressWidth, ph0 = ceg * 30.0;
		// The progress bar is right-aligned inside sideMargin. At width 1920 and ceg 1 it starts
		// at 1920 − 130 − 300 = 1490.
		double progressLeft = scrWidth - sideMargin - pw0;
		double progressTop = oldCF * 40.0;
		progressBg = new ImageView(parent);
		int pw;
		slp = new RelativeLayout.LayoutParams(pw = (int)pw0, (int)ph0);
		int pl = slp.leftMargin = (int)progressLeft;
		slp.topMargin = (int)progressTop;
		progressBg.setBackgroundResource(R.drawable.xs_teach_progress_bg);
		rootLayout.addView(progressBg, slp);
		toolbarViews.add(progressBg);
		progressRect.left = slp.leftMargin;
		progressRect.top = slp.topMargin;
		progressRect.right = progressRect.left + slp.width;

		// 进度条前景（内边距为0）
		double pw1 = ceg * 0.0, ph1 = 0.0 * oldCF;
		// The foreground has zero inset, so its maximum width equals the background width. It
		// starts at width 0, and layoutProgress sizes it later.
		progressMaxWidth = (int)(pw0 - pw1 * 2.0);
		(progressView = new RoundCornerImageView(parent)).setRadiusDp(20.0f);
		slp = new RelativeLayout.LayoutParams(0, (int)(ph0 - ph1 * 2.0));
		slp.leftMargin = (int)(progressLeft + pw1);
		slp.topMargin = (int)(ph1 + progressTop);
		progressView.setScaleType(ScaleType.CENTER_CROP);
		progressView.setImageResource(R.drawable.xs_teach_progress_fg);
		rootLayout.addView(progressView, slp);
		toolbarViews.add(progressView);
		
		// 遍数显示（进度条下方）
		(playCountText = new TextView(parent)).setText("\u904d\u6570\uff1a0/1");
		playCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(ceg * 28.0));
		playCountText.setTextColor(0xffffffff);
		playCountText.setGravity(Gravity.CENTER);
		slp = new RelativeLayout.LayoutParams(pw, (int)labelHeight);
		slp.leftMargin = pl;
		// The play-count label sits 8·scaleY below the bar and is as wide as the bar.
		slp.topMargin = (int)(progressTop + ph0 + 8.0 * oldCF);
		rootLayout.addView(playCountText, slp);
		if (basicOnly) {
			playCountText.setVisibility(View.INVISIBLE);
		} else {
			toolbarViews.add(playCountText);
		}
		int countTop = slp.topMargin;
		// progressRect now reaches down to the label's bottom edge.
		progressRect.bottom = slp.height + countTop;

		// 乐谱边框
		double borderTop = countTop + labelHeight;
		double sbW = scrWidth - sideMargin * 2.0;
		double sbH = toolbarTop - buttonSize * 0.5 - borderTop;
		scoreBorder = new View(parent);
		Drawable shape = ContextCompat.getDrawable(parent, getScoreBoarderColorResId());
		if (shape != null) {
			scoreBorder.setBackground(shape);
		}
		slp = new RelativeLayout.LayoutParams((int)sbW, (int)sbH);
		slp.leftMargin = titleLeft;
		slp.topMargin = (int)borderTop;
		rootLayout.addView(scoreBorder, slp);
		scoreBorder.setVisibility(View.INVISIBLE);
		
		// 乐谱内部
		scoreContainer = new RelativeLayout(parent);
		// The score container is inset 11 units on each side inside the border: 11·ceg
		// horizontally and 11·oldCF vertically.
		slp = new RelativeLayout.LayoutParams((int)(sbW - 22.0 * ceg), (int)(sbH - 22.0 * oldCF));
		slp.leftMargin = (int)(sideMargin + 11.0 * ceg);
		slp.topMargin = (int)(borderTop + 11.0 * oldCF);
		rootLayout.addView(scoreContainer, slp);
		scoreContainer.setVisibility(View.GONE);
		
		// 声部选择
		if (hasRangeSelection) {
			// The voice selector is centered over the border. Its total width is
			// getPhraseSelectorWidth() button sizes, placed at the push button's height.
			double selectorLeft = sideMargin + (sbW - getPhraseSelectorWidth() * buttonSize) / 2.0;
			addVoiceSelector(rootLayout, selectorLeft, lessonPromptY, buttonSize, selectorHeight, spacing);
		}
		
		// 创建乐谱容器（重点）
		ScoreView2.density = ceg;
		(scoreView = createBoard(parent, scoreContainer, bookId, pieceId, 2)).setIndicatorColorResId(getIndicatorColorResId());
		RelativeLayout.LayoutParams lap = new RelativeLayout.LayoutParams(
			 	   RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scoreContainer.addView(scoreView, lap);
		scoreView.listener = this;
		scoreView.setIndicatorSytle(2);
		// setupDoodleView reads scoreBorder's layout params and layoutMetrics.toolbarTop and
		// buttonSize. It must therefore run after both are set, as it does here.
		setupDoodleView(scoreView);
		setTotalPlayCount(totalCount);
		layoutProgress(pw0, ph0, labelHeight * 0.8, labelHeight);
		updateButtons();

		// Resource checks run last, after the score view and progress bar exist.
		checkResourcesOnStart();
	}

	/**
	 * Lets the user pick a total play count from 1 to 100. It is refused with a toast while
	 * playing. Cancel only closes; OK applies the count and reports it through onSettingChanged.
	 */
	@Override
	protected void showPlayCountDialog(final View view) {
		// 判断当前状态
		if (isPlaying()) {
			showToast("\u505c\u6b62\u64ad\u653e\u540e\u65b9\u53ef\u8c03\u6574\u904d\u6570");
			return;
		}
		
		Activity parent = getParentRef();
		if (parent == null) return;
		flashIcon(view);
		// 创建对话框
		final AlertDialog d = new AlertDialog.Builder(parent).create();
	    d.setCanceledOnTouchOutside(true);
	    d.show();
		Window win = d.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setContentView(R.layout.xs_dialog_set_play_count_teacher);
		final ImageView reduceButton = (ImageView)win.findViewById(R.id.btnReduce);
		// popupStyle, when present, replaces the default minus and plus icons and the count
		// background; otherwise the built-in drawables are used.
		if (popupStyle != null && popupStyle.primaryIcons != null) {
			setIconWithStatesClamped(reduceButton, popupStyle.primaryIcons);
		} else {
			setIconWithStates(reduceButton, R.mipmap.sdk_icon_subtract_nor, R.mipmap.moshi_btn_subtract_sel, 0);
		}
		final ImageView plusButton = (ImageView)win.findViewById(R.id.btnPlus);
		if (popupStyle != null && popupStyle.secondaryIcons != null) {
			setIconWithStatesClamped(plusButton, popupStyle.secondaryIcons);
		} else {
			setIconWithStates(plusButton, R.mipmap.sdk_icon_plus_nor, R.mipmap.moshi_btn_plus_sel, 0);
		}
		Button cancelButton = (Button)win.findViewById(R.id.xs_btnCancel);
		Button okButton = (Button)win.findViewById(R.id.xs_btnOk);
		okButton.setBackground(parent.getDrawable(buttonBgResId));
		final TextView count = (TextView)win.findViewById(R.id.xs_tvCount);
        if (popupStyle != null) {
        	count.setBackgroundResource(popupStyle.countBgResId);
        }        
		count.setText(String.valueOf(totalCount));
		TextView xs_tvSDKVer = (TextView)win.findViewById(R.id.xs_tvSDKVer);
		xs_tvSDKVer.setText(XSRMService.getVersion());

		// 加减遍数事件
		reduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flashIcon(v);
				// The count is parsed from the label, which only this dialog writes. Minus stops
				// at 1, so 1 stays 1, and 2 becomes 1.
				int value = Integer.valueOf(count.getText().toString());
				if(value > 1) {
					value--;
				}
				count.setText(String.valueOf(value));
			}
		});
		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flashIcon(v);
				int value = Integer.valueOf(count.getText().toString());
				// Plus stops at 100, so 100 stays 100, and 99 becomes 100.
				if(value < 100) {
					value++;
				}
				count.setText(String.valueOf(value));
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				dialogViews.remove(reduceButton);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				dialogViews.remove(plusButton);
				// The count shown when OK is pressed becomes the total play count and is also
				// passed to onSettingChanged.
				int playCount = Integer.valueOf(count.getText().toString());
				setTotalPlayCount(playCount);
				onSettingChanged(playCount);
			}
		});
	}
	
	/**
	 * With no undoable drawings the page stops practice and leaves at once. Otherwise a query
	 * dialog offers leaving without saving or opening the save dialog.
	 */
	@Override
	protected void onExitClicked(View view) {
		if (doodleStatus == 0) {
			// 未涂鸦直接退出
			stopPractice();
			flashIcon(view);
			onBackPressed();
		} else {
			// 涂鸦结果未保存，提示是否保存
			showQueryDialog("\u4fdd\u5b58\u63d0\u9192", "\u60a8\u6709\u672a\u4fdd\u5b58\u7684\u5185\u5bb9\uff0c\u662f\u5426\u8981\u4fdd\u5b58\uff1f", 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// doodleStatus is reset before exitPractice, so no further save prompt is
						// raised during the exit.
						doodleStatus = 0;
						exitPractice();
						queryDialog.dismiss();
					}
				}, "\u4e0d\u4fdd\u5b58\u9000\u51fa", 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saving opens the name dialog and closes the query. The page is not left
						// after the save.
						showSaveNotesDialog(ScorePlayView2.this, v);
						queryDialog.dismiss();
					}
				}, "\u4fdd\u5b58");
		}
	}
	
	/**
	 * Returns from explanation mode to accompaniment mode by hiding every doodle control,
	 * restoring the overlays and select-accompaniment visibility, hiding the drawing layer, and
	 * restoring the normal border and switch caption.
	 */
	protected void exitReturnMode(Activity parent) {
		// 退出笔记返回伴奏
		int count = doodleViews.size();
		for (int i = 0; i < count; i++) {
			View v = doodleViews.get(i);
			v.setVisibility(View.GONE);
		}
		// super is named explicitly, so this class's own showOverlays, if it has one, is bypassed
		// here.
		super.showOverlays();
		updateSelectBanzou();
		scoreView.doodleLayout.setVisibility(View.GONE);
		scoreView.startDoodleMode(true);
		Drawable shape = ContextCompat.getDrawable(parent, getScoreBoarderColorResId());
		if (shape != null) {
			scoreBorder.setBackground(shape);
		}
		switchModeText.setText("\u8fdb\u5165\u8bb2\u89e3\u6a21\u5f0f");
		returnMode = false;
	}
	
	/**
	 * Connects the score's doodle layout to the dispatcher and this page, then creates every
	 * explanation-mode control hidden. The controls are the mode label, four page-flip buttons and
	 * six tool buttons with labels, all added to doodleViews.
	 */
	@Override
	protected void setupDoodleView(ScoreView g) {
		// 画笔/笔记初始化
		DoodleLayout doodleLayout = g.getDoodleLayout();
		doodleLayout.setActionCallback(dispatcher);
		doodleLayout.setDoodleControllerListener(this);
		new WeakReference<>(doodleLayout);

		// 在顶层播放器添加涂鸦控制
		Activity parent = getParentRef();
		// With no activity the layout is still wired, but no controls are created, so doodleViews
		// stays empty.
		if (parent == null) return;
		int w, h, l, t;
		RelativeLayout.LayoutParams slp;

		// 功能提示
		TextView liangjieText = new TextView(parent);
		liangjieText.setText("\u8bb2\u89e3\u6a21\u5f0f");
		liangjieText.setTextColor(0xffffffff);
		liangjieText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(layoutMetrics.scale * 36.0));
		slp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The mode label is placed 327·scaleX in from the right edge and 46·scaleY from the top.
		slp.leftMargin = (int)(layoutMetrics.width - layoutMetrics.scaleX * 327.0);
		slp.topMargin = (int)(layoutMetrics.scaleY * 46.0);
		rootLayout.addView(liangjieText, slp);
		liangjieText.setVisibility(View.GONE);
		doodleViews.add(liangjieText);
		
		// 两侧翻页按钮
		// - 左
		RelativeLayout.LayoutParams borderLap = (RelativeLayout.LayoutParams)scoreBorder.getLayoutParams();
		// The flip buttons are placed from the border's bottom. The first sits 230·scaleY above
		// it, and the second one button plus 20·scaleY lower.
		double b1 = borderLap.topMargin + borderLap.height;
		double b2 = b1 - layoutMetrics.scaleY * 230.0;
		double b3 = borderLap.leftMargin;
		double buttonSize = layoutMetrics.buttonSize;
		h = (int)buttonSize;
		w = (int)(layoutMetrics.scaleX * 110.0);
		double leftX = (int)(b3 - 90.0 * layoutMetrics.scaleX);
		RelativeLayout.LayoutParams lap = new RelativeLayout.LayoutParams(w, h);
		// leftX is border left − 90·scaleX, and the margin subtracts another 20·scaleX. With a
		// width of 110·scaleX the button's right edge touches the border's left edge.
		lap.leftMargin = (int)(leftX - layoutMetrics.scaleX * 20.0);
		lap.topMargin = (int)b2;
		(upFlipLeftText = new TextView(parent)).setText("\u4e0a\u7ffb\u8c31");
		upFlipLeftText.setTextColor(0xffffffff);
		upFlipLeftText.setGravity(Gravity.CENTER);
		// setTextSize without a unit takes scaled pixels, unlike the pixel sizes used elsewhere in
		// this page.
		upFlipLeftText.setTextSize((float)(layoutMetrics.scale * 12.0));
		upFlipLeftText.setBackgroundResource(R.drawable.shape_doodle_left_blue_round);
		upFlipLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both "up" buttons, left and right, call onScrollBackClicked, and both "down"
				// buttons call onScrollForwardClicked.
				onScrollBackClicked(view);
			}
		});
		rootLayout.addView(upFlipLeftText, lap);
		upFlipLeftText.setVisibility(View.GONE);
		doodleViews.add(upFlipLeftText);
		b2 = b2 + (buttonSize + layoutMetrics.scaleY * 20.0);
		lap = new RelativeLayout.LayoutParams(w, h);
		lap.leftMargin = (int)(leftX - layoutMetrics.scaleX * 20.0);
		lap.topMargin = (int)b2;
		(downFlipLeftText = new TextView(parent)).setText("\u4e0b\u7ffb\u8c31");
		downFlipLeftText.setTextColor(0xffffffff);
		downFlipLeftText.setGravity(Gravity.CENTER);
		downFlipLeftText.setTextSize((float)(layoutMetrics.scale * 12.0));
		downFlipLeftText.setBackgroundResource(R.drawable.shape_doodle_left_blue_round);
		downFlipLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScrollForwardClicked(view);
			}
		});
		rootLayout.addView(downFlipLeftText, lap);
		downFlipLeftText.setVisibility(View.GONE);
		doodleViews.add(downFlipLeftText);
		
		// - 右
		b2 = borderLap.topMargin + borderLap.height - layoutMetrics.scaleY * 230.0;
		// The right-hand flip buttons start at the border's right edge, at the same heights as the
		// left pair.
		l = borderLap.leftMargin + borderLap.width;
		lap = new RelativeLayout.LayoutParams(w, h);
		lap.leftMargin = l;
		lap.topMargin = (int)b2;
		(upFlipRightText = new TextView(parent)).setText("\u4e0a\u7ffb\u8c31");
		upFlipRightText.setTextColor(0xffffffff);
		upFlipRightText.setGravity(Gravity.CENTER);
		upFlipRightText.setTextSize((float)(layoutMetrics.scale * 12.0));
		upFlipRightText.setBackgroundResource(R.drawable.shape_doodle_right_blue_round);
		upFlipRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScrollBackClicked(view);
			}
		});
		rootLayout.addView(upFlipRightText, lap);
		upFlipRightText.setVisibility(View.GONE);
		doodleViews.add(upFlipRightText);
		b2 = b2 + (buttonSize + layoutMetrics.scaleY * 20.0);
		lap = new RelativeLayout.LayoutParams(w, h);
		lap.leftMargin = l;
		lap.topMargin = (int)b2;
		(downFlipRightText = new TextView(parent)).setText("\u4e0b\u7ffb\u8c31");
		downFlipRightText.setTextColor(0xffffffff);
		downFlipRightText.setGravity(Gravity.CENTER);
		downFlipRightText.setTextSize((float)(layoutMetrics.scale * 12.0));
		downFlipRightText.setBackgroundResource(R.drawable.shape_doodle_right_blue_round);
		downFlipRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScrollForwardClicked(view);
			}
		});
		rootLayout.addView(downFlipRightText, lap);
		downFlipRightText.setVisibility(View.GONE);
		doodleViews.add(downFlipRightText);
		
		// 画笔
		double scaleY = layoutMetrics.scaleY;
		double scale = layoutMetrics.scale;
		// The tool buttons start at 940·scaleX on the toolbar row and step right by buttonSpacing:
		// pen, clear, undo, redo, save, open. Each has a label 6·scaleY below it.
		double x = layoutMetrics.scaleX * 940.0;
		penView = new WavePenPreview(parent);
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)x;
		slp.topMargin = (int)layoutMetrics.toolbarTop;
		penView.setBackgroundResource(R.mipmap.jiangjie_btn_pen_nor);
		penView.setOnClickListener(
			new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					showPenDialog(ScorePlayView2.this, v);
				}
			});
		rootLayout.addView(penView, slp);
		penView.setVisibility(View.GONE);
		doodleViews.add(penView);
		TextView penText = new TextView(parent);
		penText.setText("\u753b\u7b14");
		float labelSize = (int)(scale * 20.0);
		penText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
		penText.setTextColor(0xffffffff);
		penText.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(slp.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tlp.leftMargin = slp.leftMargin;
		double labelGap = scaleY * 6.0;
		tlp.topMargin = (int)(slp.topMargin + slp.height + labelGap);
		rootLayout.addView(penText, tlp);
		penText.setVisibility(View.GONE);
		doodleViews.add(penText);

		// 清除
		clearButton = new ImageView(parent);
		x += layoutMetrics.buttonSpacing;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)x;
		slp.topMargin = (int)layoutMetrics.toolbarTop;
		setIconWithStates(clearButton, R.mipmap.jiangjie_btn_reset_nor, R.mipmap.jiangjie_btn_reset_sel, R.mipmap.jiangjie_btn_reset_dis);
		clearButton.setOnClickListener(new View.OnClickListener() {
			// Clearing is irreversible, so it is confirmed first. Cancel goes to
			// DismissDialogClickListener and confirm to ClearDoodleConfirmListener.
			@Override
			public void onClick(View v) {
				// 提示用户是否清除
				showQueryDialog(
					"\u6e05\u9664\u63d0\u9192",
					"\u60a8\u786e\u5b9a\u8981\u6e05\u9664\u6240\u6709\u7684\u6d82\u9e26\u5185\u5bb9\u5417\uff1f\u64cd\u4f5c\u540e\u4e0d\u53ef\u9006",
					new DismissDialogClickListener(ScorePlayView2.this),
					"\u53d6\u6d88",
					new ClearDoodleConfirmListener(ScorePlayView2.this),
					"\u786e\u5b9a"
				);
			}
		});
		rootLayout.addView(clearButton, slp);
		clearButton.setVisibility(View.GONE);
		doodleViews.add(clearButton);
		TextView clearText = new TextView(parent);
		clearText.setText("\u6e05\u9664");
		clearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
		clearText.setTextColor(0xffffffff);
		clearText.setGravity(Gravity.CENTER);
		tlp = new RelativeLayout.LayoutParams(slp.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tlp.leftMargin = slp.leftMargin;
		tlp.topMargin = (int)(slp.topMargin + slp.height + labelGap);
		rootLayout.addView(clearText, tlp);
		clearText.setVisibility(View.GONE);
		doodleViews.add(clearText);

		// 撤销
		undoButton = new ImageView(parent);
		x += layoutMetrics.buttonSpacing;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)x;
		slp.topMargin = (int)layoutMetrics.toolbarTop;
		// Each tool button gets a disabled icon as its third state; updateDoodleButtons switches
		// undo, redo, clear and save between off and disabled.
		setIconWithStates(undoButton, R.mipmap.jiangjie_btn_turn_nor, R.mipmap.jiangjie_btn_turn_sel, R.mipmap.jiangjie_btn_turn_dis);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				undoDoodle(ScorePlayView2.this, v);
			}
		});
		rootLayout.addView(undoButton, slp);
		undoButton.setVisibility(View.GONE);
		doodleViews.add(undoButton);
		TextView undoText = new TextView(parent);
		undoText.setText("\u64a4\u9500");
		undoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
		undoText.setTextColor(0xffffffff);
		undoText.setGravity(Gravity.CENTER);
		tlp = new RelativeLayout.LayoutParams(slp.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tlp.leftMargin = slp.leftMargin;
		tlp.topMargin = (int)(slp.topMargin + slp.height + labelGap);
		rootLayout.addView(undoText, tlp);
		undoText.setVisibility(View.GONE);
		doodleViews.add(undoText);

		// 恢复
		redoButton = new ImageView(parent);
		x += layoutMetrics.buttonSpacing;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)x;
		slp.topMargin = (int)layoutMetrics.toolbarTop;
		setIconWithStates(redoButton, R.mipmap.jiangjie_btn_next_nor, R.mipmap.jiangjie_btn_next_sel, R.mipmap.jiangjie_btn_next_dis);
		redoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redoDoodle(ScorePlayView2.this, v);
			}
		});
		rootLayout.addView(redoButton, slp);
		redoButton.setVisibility(View.GONE);
		doodleViews.add(redoButton);
		TextView redoText = new TextView(parent);
		redoText.setText("\u6062\u590d");
		redoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
		redoText.setTextColor(0xffffffff);
		redoText.setGravity(Gravity.CENTER);
		tlp = new RelativeLayout.LayoutParams(slp.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tlp.leftMargin = slp.leftMargin;
		tlp.topMargin = (int)(slp.topMargin + slp.height + labelGap);
		rootLayout.addView(redoText, tlp);
		redoText.setVisibility(View.GONE);
		doodleViews.add(redoText);

		// 保存
		keepButton = new ImageView(parent);
		x += layoutMetrics.buttonSpacing;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)x;
		slp.topMargin = (int)layoutMetrics.toolbarTop;
		setIconWithStates(keepButton, R.mipmap.jiangjie_btn_keep_nor, R.mipmap.jiangjie_btn_keep_sel, R.mipmap.jiangjie_btn_keep_dis);
		keepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 showSaveNotesDialog(ScorePlayView2.this, view);
			}
		});
		rootLayout.addView(keepButton, slp);
		keepButton.setVisibility(View.GONE);
		doodleViews.add(keepButton);
		TextView saveText = new TextView(parent);
		saveText.setText("\u4fdd\u5b58");
		saveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
		saveText.setTextColor(0xffffffff);
		saveText.setGravity(Gravity.CENTER);
		tlp = new RelativeLayout.LayoutParams(slp.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tlp.leftMargin = slp.leftMargin;
		tlp.topMargin = (int)(slp.topMargin + slp.height + labelGap);
		rootLayout.addView(saveText, tlp);
		saveText.setVisibility(View.GONE);
		doodleViews.add(saveText);

		// 打开
		openButton = new ImageView(parent);
		x += layoutMetrics.buttonSpacing;
		slp = new RelativeLayout.LayoutParams(h, h);
		slp.leftMargin = (int)x;
		slp.topMargin = (int)layoutMetrics.toolbarTop;
		setIconWithStates(openButton, R.mipmap.jiangjie_btn_open_nor, R.mipmap.jiangjie_btn_open_sel, R.mipmap.jiangjie_btn_open_dis);
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				// 显示已存在的笔记，选中后读取
				showLoadNotesDialog(ScorePlayView2.this, view);
			}
		});
		rootLayout.addView(openButton, slp);
		openButton.setVisibility(View.GONE);
		doodleViews.add(openButton);
		TextView openText = new TextView(parent);
		openText.setText("\u6253\u5f00");
		openText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
		openText.setTextColor(0xffffffff);
		openText.setGravity(Gravity.CENTER);
		tlp = new RelativeLayout.LayoutParams(slp.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tlp.leftMargin = slp.leftMargin;
		tlp.topMargin = (int)(slp.topMargin + slp.height + labelGap);
		rootLayout.addView(openText, tlp);
		openText.setVisibility(View.GONE);
		doodleViews.add(openText);
	}
	
	/**
	 * The constructor replaces the inherited supportedExtensions with four entries. It then
	 * creates the drawing message handler and the dispatcher before any toolbar is built, because
	 * createBoard and setupDoodleView use them.
	 */
	public ScorePlayView2(Activity parent) {
		super(parent);
		
		// 支持的扩展名
		supportedExtensions.clear();
		supportedExtensions.add("json");
		supportedExtensions.add(d_2.a("mp3"));
		supportedExtensions.add(d_2.a("svg"));
		supportedExtensions.add(d_2.a("syn"));
		
		// 创建涂鸦消息处理器和事件分配器
		drawingHandler = new WeakMessageHandler(this);
		// Dispatcher.getOrCreate receives this page; onDestroy pairs it with
		// Dispatcher.releaseAsync.
		dispatcher = Dispatcher.getOrCreate(this);
	}

	/**
	 * Filled by showLoadNotesDialog: select button → full note path. Cleared each time that dialog
	 * opens.
	 */
	Map<View, String> fileNameByView = new HashMap<View, String>();

	int[] penViewIds = new int[] {
		R.id.ivPenThin, R.id.ivPenMid, R.id.ivPenWide
	};

	/**
	 * Nine color swatch ids. colorNormalResIds and colorSelectedResIds must list their drawables
	 * in the same order, since selectPenColor indexes all three by the same position.
	 */
	int[] colorViewIds = new int[] {
		R.id.ivColorRed,	R.id.ivColorOrange, R.id.ivColorYellow, R.id.ivColorGreen, R.id.ivColorBlue,
		R.id.ivColorCyan, R.id.ivColorMagenta, R.id.ivColorGrey,	R.id.ivColorBlack
	};

	int[] colorNormalResIds = new int[] {
		R.drawable.xs_pen_color_red,	R.drawable.xs_pen_color_orange, R.drawable.xs_pen_color_yellow, R.drawable.xs_pen_color_green, R.drawable.xs_pen_color_blue,
		R.drawable.xs_pen_color_cyan, R.drawable.xs_pen_color_magenta, R.drawable.xs_pen_color_grey,	R.drawable.xs_pen_color_black
	};

	int[] colorSelectedResIds = new int[] {
		R.drawable.xs_pen_color_red_selected,	R.drawable.xs_pen_color_orange_selected, R.drawable.xs_pen_color_yellow_selected, R.drawable.xs_pen_color_green_selected, R.drawable.xs_pen_color_blue_selected,
		R.drawable.xs_pen_color_cyan_selected, R.drawable.xs_pen_color_magenta_selected, R.drawable.xs_pen_color_grey_selected,	R.drawable.xs_pen_color_black_selected
	};

	/**
	 * Recomputes every doodle tool state from the layout. Clear and save are enabled when any
	 * action exists, undo when hasUndo and redo when hasRedo. doodleStatus becomes 1 or 0 from
	 * canUndo, which is a separate check from hasUndo.
	 */
	final void updateDoodleButtons() {
		// 更新按钮状态
		DoodleLayout doodleLayout = scoreView.getDoodleLayout();
		if (doodleLayout.hasActions()) {
			setViewOff(clearButton);
			setViewOff(keepButton);
		} else {
			setViewDisabled(clearButton);
			setViewDisabled(keepButton);
		}
		if (doodleLayout.hasUndo()) {
			setViewOff(undoButton);
		} else {
			setViewDisabled(undoButton);
		}
		if (doodleLayout.hasRedo()) {
			setViewOff(redoButton);
		} else {
			setViewDisabled(redoButton);
		}
		doodleStatus = doodleLayout.canUndo() ? 1 : 0;
	}
	
	/**
	 * Pushes the score's current doodle color and pen indexes into the preview and redraws it.
	 * Both selectPenColor and selectPenWidth call it after writing the new index.
	 */
	private void updatePenState() {
		// 更新画笔状态
		penView.setPenColorIndex(scoreView.getDoodleColor());
		penView.setPenWidthIndex(scoreView.getDoodlePen());
		penView.invalidate();
	}
	
	/**
	 * The title shows titleText and the current accompaniment's n joined by a dash. An
	 * out-of-range currentIndex, such as −1, leaves the title unchanged.
	 */
	final void updateTitle() {
		// 更新歌曲标题
		int index = currentIndex;
		if (index >= 0 && index < barInfos.size()) {
			BZ info = barInfos.get(currentIndex);
			titleView.setText(titleText + " \u2014 " + info.n);
		}
	}
	
	/**
	 * Shows a title and message dialog that closes itself after the given seconds; the user can
	 * also close it by touching outside. new Handler() binds to the calling thread's Looper, so
	 * this must be called on a thread that has one, such as the UI thread.
	 */
	void showStrongHint(String title, String message, final int seconds) {
		// 显示用户强提示，数秒后自动关闭
		Activity parent = getParentRef();
		if (parent == null) return;

		// 创建对话框
		final AlertDialog d = new AlertDialog.Builder(parent).create();
	    d.setCanceledOnTouchOutside(true);
	    d.show();
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		Window win = d.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setContentView(R.layout.xs_dialog_strong_hint);
		TextView tvTitle = (TextView)win.findViewById(R.id.xs_tvMessage);
		tvTitle.setText(title);
		TextView tvMessage = (TextView)win.findViewById(R.id.tvMessageDetails);
		tvMessage.setText(message);
		
		// 设置/Layout对齐
		LinearLayout layoutMain = (LinearLayout) win.findViewById(R.id.layoutTop);
		layoutMain.measure(w, h);
		w = layoutMain.getMeasuredWidth();
		h = layoutMain.getMeasuredHeight();
        WindowManager.LayoutParams lap = win.getAttributes();
        lap.width = w;
        lap.height = h;
        win.setAttributes(lap);

		// 延迟关闭
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				d.dismiss();
			}
        }, seconds * 1000);
	}
	
	/**
	 * Writes the drawings through scoreView.saveDoodles. Success shows a one-second hint and
	 * failure a three-second one. The doodle buttons are then refreshed, which recomputes
	 * doodleStatus from the layout.
	 */
	protected void saveDoodleResult(String path) {
		// 保存结果，并显示提示信息
		String title;
		String comments;
		int seconds;
		if (scoreView.saveDoodles(path)) {
			seconds = 1;
			title = "\u4fdd\u5b58\u6210\u529f";
			comments = "\u8be5\u66f2\u76ee\u8bb2\u89e3\u7b14\u8bb0\u5df2\u6210\u529f\u4fdd\u5b58\uff0c\u53ef\u70b9\u51fb\u201c\u6253\u5f00\u201d\u6309\u94ae\u52a0\u8f7d";
		} else {
			seconds = 3;
			title = "\u4fdd\u5b58\u5931\u8d25";
			comments = "\u65e0\u6cd5\u4fdd\u5b58\u8be5\u66f2\u76ee\u7684\u8bb2\u89e3\u7b14\u8bb0";
		}
		// 显示提示信息
		showStrongHint(title, comments, seconds);
		updateDoodleButtons();
	}

	@Override
	public void onLessonReady() {
		// The superclass runs first; the accompaniment is then loaded, the title updated and the
		// tick timer restarted, in that order.
		super.onLessonReady();
		loadAccompaniment();
		updateTitle();
		restartTickTimer();
	}

	@Override
	protected void showStoppedState() {
		super.showStoppedState();
		// After the superclass shows the stopped state, the start button's drawable is replaced
		// with the play focus image.
		startButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.s_play_focus));
	}

	/**
	 * Left empty, so the superclass's status views are not updated on this page.
	 */
	@Override
	protected void updateStatusViews() {
	}
	
	/**
	 * True when the current accompaniment entry exists and its t_ch is set. currentIndex must be a
	 * valid index into barInfos when this is called.
	 */
	@Override
	protected boolean hasNonUniformTempo() {
		// 是否含有变速伴奏
		BZ info = barInfos.get(currentIndex);
		return (info != null && info.t_ch != null);
	}

	/**
	 * Keeps the progress width at 300·scaleX, matching the value buildToolBar sets.
	 */
	@Override
	protected void updatePopupMetrics() {
		// 更新进度条宽度
		layoutMetrics.progressWidth = layoutMetrics.scaleX * 300.0;
	}
	
	protected void onTempoChanged() {
	}
	
	/**
	 * With one or zero accompaniments the selector stays invisible but keeps its place in the
	 * layout.
	 */
	protected void updateSelectBanzou() {
		// 多于一个伴奏时显示选择伴奏
        selectBanzouText.setVisibility(barInfos.size() > 1 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Creates the score page. fixedScoreLeft is static and set first to a tenth of the screen
	 * width (192 for width 1920), and the drawing handler from the constructor is attached before
	 * the board is returned.
	 */
	@Override
	protected ScoreView createBoard(Activity parent, RelativeLayout selectorLayout, int bookId, int pieceId, int index) {
		// 创建乐谱
		ScoreView2.fixedScoreLeft = (int)(layoutMetrics.width / 10.0);
		PracticeScoreView sboard = new ScorePageView(parent, selectorLayout, bookId, pieceId, index);
		sboard.setDrawingHandler(drawingHandler);
		return sboard;
	}

	@Override
	public void onActionBegin(Glyph item) {
	}

	/**
	 * Takes the parsed piece's bars as the accompaniment list and restores the last chosen one by
	 * name from the user's "<userPathName>_data" preferences under "last_bz_n". The first entry
	 * whose n equals that name wins. If none matches, or the activity is gone, getDefaultBgIndex
	 * is used.
	 */
	@Override
	public void onPieceLoaded(SoloPiece parsedInfo)
	{
		this.barInfos = parsedInfo.bars;
		// The selector's visibility is updated before currentIndex is chosen, since it depends
		// only on the list size.
		updateSelectBanzou();

		// 读取用户偏好设置中最后选择的伴奏
		String lastBarName = null;
		Activity parent = getParentRef();
		int wPartId_ = -1;
		if (parent != null) {
		    SharedPreferences preferences = parent.getSharedPreferences(
		    		XSRMService.getUserPathName() + "_data", Context.MODE_PRIVATE);
		    lastBarName = preferences.getString("last_bz_n", null);
		}
		if (lastBarName != null) {
			int count = parsedInfo.bars.size();
			for (int i = 0; i < count; i++) {
				if (parsedInfo.bars.get(i).n.equals(lastBarName)) {
					wPartId_ = i;
					currentIndex = i;
					break;
				}
			}
		}
		
		// 没有时采用默认伴奏
		if (wPartId_ == -1) {
			currentIndex = getDefaultBgIndex();
		}
		
		// 更新变速标志
		if (currentIndex != -1 && barInfos.get(currentIndex).t_ch != null) {
			parsedInfo.applySoundOption(currentIndex);
			scoreView.setUseNonUniformTempo(hasNonUniformTempo());
		}
		
		super.onPieceLoaded(parsedInfo);
	}
	
	/**
	 * Shows a two-button query dialog. The dialog is stored in queryDialog so the button listeners
	 * can close it, as onExitClicked's listeners do. caption0 and listener0 go to the left button,
	 * and caption1 and listener1 to the right. Nothing is shown when the activity is gone.
	 */
	protected void showQueryDialog(String title, String comments, View.OnClickListener listener0, String caption0, View.OnClickListener listener1, String caption1) {
		// 带标题的询问窗口
		Activity parent = getParentRef();
		if (parent == null) return;

		// 创建对话框
		final AlertDialog d = new AlertDialog.Builder(parent).create();
		this.queryDialog = d;
	    d.show();

		Window win = d.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setContentView(R.layout.xs_dialog_save_doodle);

		TextView tvTitle = (TextView)win.findViewById(R.id.xs_tv_save_title);
		tvTitle.setText(title);

		TextView tvCP = (TextView)win.findViewById(R.id.xs_tv_save_content);
		tvCP.setText(comments);
		
		Button btnCancel = (Button)win.findViewById(R.id.xs_btn_left);
		btnCancel.setText(caption0);
		btnCancel.setOnClickListener(listener0);

		Button btnOk = (Button)win.findViewById(R.id.xs_btn_right);
		btnOk.setText(caption1);
		btnOk.setOnClickListener(listener1);
	}

	/**
	 * For mode 2, a successful toggleMode enters explanation mode, while a refused one refreshes
	 * the toolbar buttons. Other modes only go through toggleMode.
	 */
	@Override
	public void onCountChanged(int mode) {
		if (scoreView.toggleMode(mode)) {
			if (mode == 2) {
				enterNoteMode();
			}
		} else if (mode == 2) {
			updateButtons();
		}
	}

	/**
	 * Each doodle action refreshes the tool buttons, which also keeps doodleStatus current for the
	 * exit prompt.
	 */
	@Override
	public void onAction(Glyph item) {
		// 更新涂鸦按钮状态
		updateDoodleButtons();
	}
	
	@Override
	protected void buildToolBarDefault() {
		buildToolBar(getBuildBasicOnly());
	}
	
	@Override
	protected int getBackgroundColorResId() {
		return R.drawable.xs_teach_play_bg1;
	}

	@Override
	protected boolean getBuildBasicOnly() {
		return false;
	}

	@Override
	protected int getIndicatorColorResId() {
		return R.drawable.xs_indicator_bar;
	}

	@Override
	protected XSServiceEnums.PracticeMode getPlayMode() {
		return XSServiceEnums.PracticeMode.SCORE_PLAY;
	}
	
	@Override
	protected String getPlayModeName() {
		return "ScorePlaySvgTvNewView";
	}

	@Override
	protected int getScoreBoarderColorResId() {
		return R.drawable.xs_teach_play_score_border;
	}

	/**
	 * Returns the current entry's a, or an empty string when the entry is null. getSoundFileSuffix
	 * below falls back to "mp3" in the same case.
	 */
	@Override
	protected String getSoundFileNameAppend() {
		BZ info = barInfos.get(currentIndex);
		return info != null ? info.a : "";
	}

	@Override
	protected String getSoundFileSuffix() {
		BZ info = barInfos.get(currentIndex);
		return info != null ? info.s : "mp3";
	}
	
	/**
	 * In explanation mode the switch returns to accompaniment mode. Otherwise entering explanation
	 * mode requires noteModeAllowed, a stopped player (else a toast) and a live activity, checked
	 * in that order.
	 */
	protected void onSwitchModeClicked(View view) {
		// 模式切换
		if (returnMode) {
			// 讲解模式 => 返回伴奏
			Activity parent = getParentRef();
			if (parent == null) return;
			exitReturnMode(parent);
		} else {
			// 伴奏模式 => 讲解模式
			if (!noteModeAllowed) return;
			if (isPlaying()) {
				showToast("\u505c\u6b62\u64ad\u653e\u540e\u65b9\u53ef\u8fdb\u5165\u7b14\u8bb0\u6a21\u5f0f");
				return;
			}
			if (getParentRef() == null) return;
			flashIcon(view);
			enterNoteMode();
		}
	}
	
	@Override
	protected boolean isOverlayMode(int id) {
		// Only mode 2, explanation mode, is treated as an overlay mode.
		return id == 2; // 讲解模式
	}
	
	protected void onScrollForwardClicked(View view) {
		// 下翻谱
		flashIcon(view);
		// Forward scrolls by −80 pixels and back by +80, so each tap moves the score a fixed 80
		// pixels.
		scoreView.scrollByPixels(-80);
	}
	
	protected void onScrollBackClicked(View view) {
		// 上翻谱
		flashIcon(view);
		scoreView.scrollByPixels(80);
	}
	
	@Override
	public void onDestroy()
	{
		// The superclass is destroyed before the shared dispatcher is released.
		super.onDestroy();
		Dispatcher.releaseAsync();
	}

	/**
	 * Sets the scales against a 960×540 base times the dpi scale, and scale takes the smaller of
	 * the two. For example, 2400×1080 at dpi 1 gives sx 2.5 and sy 2, so scale is 2. buildToolBar
	 * later overwrites scaleX and scale with its width-based ceg.
	 */
	@Override
	protected void computeScale() {
		// 按960x540基准计算缩放比例，取较小值
		double dpiScale = getDpiScale();
		// widthRatio compares the width against 1920, unlike the 960 base used for scaleX.
		layoutMetrics.widthRatio = layoutMetrics.width / 1920.0;
		double sx = layoutMetrics.width / 960.0 * dpiScale;
		layoutMetrics.scaleX = sx;
		double sy = layoutMetrics.height / 540.0 * dpiScale;
		layoutMetrics.scaleY = sy;
		layoutMetrics.scale = !(sx < sy) ? sy : sx;
	}

	/** The voice (hand part) the selector picked: 1 right hand (first staff), 2 left, 3 both, as PracticeView numbers handMode. */
	protected int pendingVoice = 3;
	/**
	 * Holds the selector buttons in the same order as the modes {1, 2, 3}, which
	 * updateVoiceButtons relies on.
	 */
	protected List<TextView> voiceButtons = new ArrayList<>();

	/**
	 * The voice selector over the score (pages with a range selection): right hand, left hand and
	 * both, side by side in getPhraseSelectorWidth button sizes from left; a tap asks tryChangeVoice.
	 */
	protected void addVoiceSelector(RelativeLayout root, double left, double top, double buttonSize, double height, double spacing) {
		Activity parent = getParentRef();
		if (parent == null) return;
		String[] names = {"\u53f3\u624b", "\u5de6\u624b", "\u53cc\u624b"};
		int[] modes = {1, 2, 3};
		// Each button is one third of the total selector width. For example, a selector width of 3
		// and buttonSize 80 give 80 px per button, placed at left, left + 80 and left + 160.
		double width = getPhraseSelectorWidth() * buttonSize / names.length;
		for (int i = 0; i < names.length; i++) {
			TextView tv = new TextView(parent);
			tv.setText(names[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(0xffffffff);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (height * 0.45));
			setIconWithStates(tv, R.mipmap.banzou_btn_more_nor, R.mipmap.banzou_btn_more_sel, 0);
			final int mode = modes[i];
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flashIcon(v);
					// The tapped mode is stored first, so tryChangeVoice, and applyChangeVoice
					// after it, act on it.
					pendingVoice = mode;
					tryChangeVoice();
				}
			});
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, (int) height);
			lp.leftMargin = (int) (left + i * width);
			lp.topMargin = (int) top;
			root.addView(tv, lp);
			voiceButtons.add(tv);
			toolbarViews.add(tv);
		}
		updateVoiceButtons();
	}

	/** Voices change only while stopped. */
	protected void tryChangeVoice() {
		// While started, the choice is refused with a toast. The button highlight is not updated,
		// so the voice in use stays marked.
		if (started) {
			showToast("\u505c\u6b62\u64ad\u653e\u540e\u624d\u80fd\u6539\u53d8\u58f0\u90e8");
		} else {
			applyChangeVoice();
		}
	}

	/** The picked voice becomes the hand mode the score shows; the setting goes out as a change (onSettingChanged). */
	protected void applyChangeVoice() {
		// Only a different voice changes anything. It sets handMode and the static
		// DisplayConfig.displayMode, refreshes the hand-mode UI, redraws the whole score and
		// reports the change. The selector highlight is refreshed in every case.
		if (handMode != pendingVoice) {
			handMode = pendingVoice;
			DisplayConfig.displayMode = pendingVoice;
			refreshHandModeUi();
			scoreView.invalidateAll();
			onSettingChanged(handMode);
		}
		updateVoiceButtons();
	}

	/** The selector marks the voice in use. */
	protected void updateVoiceButtons() {
		// Must match the mode order in addVoiceSelector; the button whose mode equals handMode is
		// marked selected.
		int[] modes = {1, 2, 3};
		for (int i = 0; i < voiceButtons.size(); i++) {
			voiceButtons.get(i).setSelected(modes[i] == handMode);
		}
	}

	/** Resumes the paused accompaniment (a count-in before it has ended). */
	protected void resumePlayback() {
		// Nothing happens when no player exists; otherwise playback is restarted through
		// XSRMService.
		if (player != null) {
			XSRMService.startPlayback();
		}
	}

	/** The sync switch: whether local play actions also go out to the students. */
	protected void onToggleSync(View v) {
		flashIcon(v);
		// Each tap flips syncEnabled; the icon flashes first.
		syncEnabled = !syncEnabled;
	}

	/** The page is shown in activity (again): it reports to that one. */
	protected void attachActivity(Activity activity) {
		// Only a weak reference is kept, so the page does not keep the activity alive.
		activityRef = new WeakReference<>(activity);
	}

	/** A second after the lesson is ready the page ticks once (teacher pages: their state goes out). */
	protected void restartTickTimer() {
	}
}
