/*
 * Runs a MIDI key calibration screen: the user starts a session through XSRMService and plays the
 * piano keys, while the on-screen keyboard and a percentage label show progress. buildToolBar lays
 * out the coloured bands, the centre panel, the start view, the end control, the labels and the
 * keyboard from screen-size ratios, creating each view on the first pass and only re-laying it out
 * on later passes. Service callbacks move the screen between the isStarting and isCalibrating
 * flags, add or remove keys in two sets, and push both sets to the keyboard through
 * syncKeysToService. Before stopping the service from code, the class raises suppressDialog so
 * that the next showDialog call is skipped once. Reset and exit ask for confirmation, and back
 * does too while a session is starting or running.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;

/**
 * MIDI校准主界面类
 */
public class MidiAdjustmentView extends PracticeHost {
	/**
	 * Three full-width colour bands stacked from the top of the screen, created once in
	 * buildToolBar and only given new LayoutParams afterwards.
	 */
	protected View topBand;
	protected View middleBand;
    protected View bottomBand;
    /**
     * The panel behind the start and end controls, and the image drawn across its top edge.
     */
    protected View centerBackground;
    protected View centerHighlight;
    protected TextView startLabel;
    protected TextView endLabel;
    protected TextView hintLabel;
    /**
     * Laid out as the end control: it uses endIcons and calls stopCalibration on click.
     * onTrackProgress and onMarkerChange(true) show it; the other state changes and every layout
     * pass hide it.
     */
    protected ImageView startButton2;
    /** Top-left reset button (the back and help buttons are PracticeHost's backButton/helpButton). */
    protected ImageView resetButton;
    /** Set only: leaving mid-calibration goes through onBackPressed's question. */
    protected boolean exitAllowed = true;
    /**
     * Icons for the help button, with the same image for both states; its scale also sets the help
     * button's width.
     */
    protected ViewConfig startIcons = new ViewConfig() {{
            rowIndex = R.mipmap.icon_xuzhi;
			colIndex = R.mipmap.icon_xuzhi;
        }};
    /**
     * Icons for the end control, with a different image in colIndex and rowIndex.
     */
    protected ViewConfig endIcons = new ViewConfig() {{
            colIndex = R.mipmap.icon_end;
			rowIndex = R.mipmap.icon_end_nor;
        }};
	/**
	 * True from the start request in stopAndHide until the service confirms the session or the
	 * request fails. stopCalibration ignores clicks while it is set.
	 */
	protected boolean isStarting = false;
	/**
	 * Set only once the service confirms through onMarkerChange(true) or the first onTrackProgress.
	 */
	protected boolean isCalibrating = false;
	/**
	 * One-shot flag: the next showDialog call clears it and returns without showing anything. It
	 * is set just before each stopMidiAdjustment call made from stopCalibration, onTick and
	 * onRepeat.
	 */
	protected boolean suppressDialog = false;
	/**
	 * Records whether a session was running when reset was confirmed, so that onTick can stop
	 * it.
	 */
	protected boolean pendingResume = false;
	/**
	 * Key values exactly as onTrackProgress reports them. Because this is a set, a key played
	 * twice counts once toward the percentage.
	 */
	protected java.util.Set<Integer> pressedKeys2 = new java.util.HashSet<Integer>();
	/**
	 * Key indices from onLoopRange, where note 21 maps to index 0.
	 */
	protected java.util.Set<Integer> adjustedKeys = new java.util.HashSet<Integer>();
	/**
	 * List copy of adjustedKeys that is handed to the keyboard view and refilled on each sync.
	 */
	protected java.util.List<Integer> adjustedKeyList = new java.util.ArrayList<Integer>();
	
	/**
	 * Ends a confirmed session from the end control. While a start is still pending it does
	 * nothing, and when the screen is idle there is nothing to stop.
	 */
	protected void stopCalibration() {
		if (isStarting)
			return;
		if (isCalibrating) {
			// Set before the stop call, so the stop does not end in an error notice.
			suppressDialog = true;
			XSRMService.stopMidiAdjustment();
			isCalibrating = false;
			isStarting = false;
			setViewOn(guideView);
			setViewOff(startButton2);
			updateStatusText();
		}
	}
	@Override
	protected boolean isSpecialTempoEnabled() {
		return true;
	}
	@Override
	protected XSServiceEnums.PracticeMode getPlayMode() {
		return XSServiceEnums.PracticeMode.MIDI_ADJUSTMENT;
	}

	@Override
	protected String getPlayModeName() {
		return "MidiAdjustment";
	}

	/**
	 * Calibration shows the reset and help buttons and has no range selection. The back icon uses
	 * ma_btn_back in both states. The play and reset configs are replaced with new ViewConfig
	 * objects before their icons are set.
	 */
	public MidiAdjustmentView(Activity context) {
		super(context);
		this.showResetButton = true;
		this.exitAllowed = false;
		this.hasRangeSelection = false;
		this.showHelpButton = true;
		this.backIconConfig.colIndex = this.backIconConfig.rowIndex = R.mipmap.ma_btn_back;
		playPauseConfig = new ViewConfig();
		this.playPauseConfig.colIndex = R.mipmap.icon_start;
		this.playPauseConfig.rowIndex = R.mipmap.icon_start_nor;
		resetIconConfig = new ViewConfig();
		this.resetIconConfig.colIndex = R.mipmap.icon_cz_sel;
		this.resetIconConfig.rowIndex = R.mipmap.icon_cz;
	}
	/**
	 * Cancel only closes the question; confirm closes it and then leaves the practice.
	 */
	@Override
	protected void confirmExit() {
		showQueryDialog(
			"是否确认退出校准？", true,
			"取消", new View.OnClickListener(){
				public void onClick(View view){
					dismissQueryDialog();
				}
			},
			"确定", new View.OnClickListener() {
				public void onClick(View view) {
					dismissQueryDialog();
					exitPractice();
				}
			
		});
		
	}
	/**
	 * Registers this view for service callbacks and then makes the two status queries, whose
	 * return values are not read here. buildToolBar calls this at the end of every layout pass.
	 */
	@Override
	protected void checkResourcesOnStart() {
		XSRMService.setResultListener(this);
		XSRMService.isMidiCalibrated();
		XSRMService.isMidiInputAttached();
	}
	
	/**
	 * Calibration uses no score, so the score model is set to null.
	 */
	@Override
	protected void loadSound()
	{
		XSRMService.setScoreModel((AudioClip) null);
	}

	@Override
	protected void onSelectPractice(final View view) {
		this.flashIcon(view);
		// Reset clears all local key state. pendingResume keeps whether a session was live,
		// because onTick stops the service only in that case.
		showQueryDialog("是否确认清除所有校准信息？", true, "取消", new View.OnClickListener() {
			public void onClick(View view) {
				dismissQueryDialog();
			}
		}, "确定", new View.OnClickListener() {
			public void onClick(View view) {
				dismissQueryDialog();
				XSRMService.midiInputConnect();
				pendingResume = isCalibrating;
				// Clearing isStarting as well means a start request that is still pending is
				// treated as finished.
				isStarting = false;
				isCalibrating = false;
				setViewOn(guideView);
				setViewOff(startButton2);
				updateStatusText();
				pressedKeys2.clear();
				adjustedKeys.clear();
				// Both sets are empty at this point, so the sync removes every highlight from the
				// keyboard.
				syncKeysToService();
			}
		});
	}

	/**
	 * Copies pressedKeys2 into activeKeys and adjustedKeys into adjustedKeyList, then hands both
	 * lists to keyboardView.setHighlightedKeys. The lists follow HashSet iteration order.
	 * updateStatusText reads activeKeys, so new keys show in the label only after this has run.
	 */
	protected void syncKeysToService() {
		this.activeKeys.clear();
		this.activeKeys.addAll(this.pressedKeys2);
		this.adjustedKeyList.clear();
		this.adjustedKeyList.addAll(this.adjustedKeys);
		keyboardView.setHighlightedKeys(activeKeys, adjustedKeyList);
	}

	/**
	 * Stops a session that was running when reset was confirmed, on the first tick after the
	 * reset. pendingResume is cleared first, so the stop happens only once.
	 */
	@Override
	public void onTick(long time) {
        if (this.pendingResume) {
            this.pendingResume = false;
            this.suppressDialog = true;
            XSRMService.stopMidiAdjustment();
        }
	}
	protected void updateStatusText() {
		if (this.isCalibrating || this.isStarting) {
			// The percentage is the activeKeys count over 88, truncated: 44 keys give 50%, 87 keys
			// give 98 (from 98.86), so 100% needs all 88.
			int percent = (int)((double)this.activeKeys.size() * 100.0D / 88.0D);
			this.startLabel.setText("正在校准 " + percent + "%");
		} else {
			this.startLabel.setText("开始校准");
		}
	}


	/**
	 * Shows a notice, and leaves the practice when the user closes it.
	 */
	@Override
	public void onMidiInputDeviceDetached() {
        showDialog("提示", "MIDI设备已断开", true, new View.OnClickListener() {
                public void onClick(View view) {
                    dismissQueryDialog();
                    exitPractice();
                }
            });
	}


	/**
	 * The first progress report marks the session as running if onMarkerChange(true) has not
	 * already done so, and swaps the start view for the end control.
	 */
	@Override
	public void onTrackProgress(long time, int key) {
        if (!this.isCalibrating) {
            this.isCalibrating = true;
            this.isStarting = false;
            super.setViewOff(this.guideView);
            super.setViewOn(this.startButton2);
            updateStatusText();
        }
        // The key is stored as reported, not shifted the way onLoopRange shifts notes; a repeated
        // key leaves the set unchanged.
        this.pressedKeys2.add(key);
        // The sync must come before the label update, because updateStatusText counts activeKeys.
        syncKeysToService();
        updateStatusText();
	}

	 
	@Override
	public void onTrackInfo(TrackInfo info) {
	}

	@Override
	public void onLoopRange(long time, int note, int velocity) {
        // Note 108 becomes index 87. onLoopSection removes an index computed the same way, so the
        // two callbacks stay paired.
        this.adjustedKeys.add(note - 21);
        syncKeysToService();
	}
    
	/**
	 * i stays 1 only when activeKeys holds 0..87 in order. With fewer than 88 entries it becomes 0
	 * at once. Otherwise position j must hold value j for j = 0..87 after sorting, and entries
	 * past index 87 are not checked.
	 */
	@Override
	public void onFlagChange(long time, boolean showSuccess) {
		int i = 1;
        if (this.activeKeys.size() < 88) {
            i = 0;
        } else {
			// The sort changes activeKeys in place; the next sync rebuilds the list from
			// pressedKeys2.
			this.activeKeys.sort(new IntegerComparator(this));
            for (int j = 0; j < 88; j++) {
                if (j != activeKeys.get(j)) {
                    i = 0;
                    break;
                }
            }
        }
        // A complete set shows the success notice only when showSuccess is true. An incomplete set
        // shows the pending notice whatever showSuccess is.
        if (showSuccess && i != 0) {
			showDialog("提示", "所有按键都已完成校准", true, null);
		}
        if (i == 0) {
			showDialog("提示", "尚有按键未已完成校准", true, null);
        }
	}


	/**
	 * Click handler of the start view. The notice appears while a start is pending or a session is
	 * running. A start request is still made unless a session has already been confirmed.
	 */
	@Override
	protected void stopAndHide(View view) {
        if (this.isStarting || this.isCalibrating) {
			showDialog("提示", "正在校准中，无法点击开始按钮\n如想结束，可点击结束校准", true, null);
        }
        if (!this.isCalibrating) {
            // isStarting is raised before the service call so that stopCalibration and
            // onBackPressed treat the screen as busy during it. A false return lowers it again and
            // leaves the start view visible.
            this.isStarting = true;
            if (XSRMService.startMidiAdjustment()) {
                setViewOff(view);
				updateStatusText();
			} else {
				this.isStarting = false;
			}
        }
	}

	@Override
	public void onMarkerChange(long time, boolean started) {
        // A false value clears both flags and restores the idle layout. stopCalibration also
        // raises suppressDialog before it stops, so its stop skips this error too.
        if (started) {
            this.isCalibrating = true;
            this.isStarting = false;
            super.setViewOff(this.guideView);
            super.setViewOn(this.startButton2);
            updateStatusText();
        } else {
            this.isCalibrating = false;
            this.isStarting = false;
            super.setViewOn(this.guideView);
            super.setViewOff(this.startButton2);
            updateStatusText();
			// onTick and onRepeat set suppressDialog before stopping, which skips this error
			// once.
			showDialog("错误", "无法开始校准", true, null);
        }
	}

	@Override
	public void onLoopSection(long time, int note) {
        // Removing an index that is not in the set leaves the set unchanged.
        this.adjustedKeys.remove(note - 21);
        syncKeysToService();
	}

	@Override
	public void onRepeat(long time, int flags) {
        // Only bit 0x2 of flags matters: flags 3 gives 3 & 2 = 2, which stops the session without
        // a notice, while flags 1 gives 0 and does nothing.
        if ((flags & 0x2) == 0x2)
		{
			suppressDialog = true;
			XSRMService.stopMidiAdjustment();
		}
	}
	/**
	 * Leaves at once when idle. While a start is pending or a session is running it asks first,
	 * and confirming stops the service and clears both flags before exiting.
	 */
	@Override
	public void onBackPressed() {
		if (!this.isStarting && !this.isCalibrating) {
			super.onBackPressed();
		} else {
			showQueryDialog("正在校准中，是否确认要退出？", true, "取消", new View.OnClickListener() {
				public void onClick(View view) {
					dismissQueryDialog();
				}
			}, "确定", new View.OnClickListener() {
				public void onClick(View view) {
                    XSRMService.stopMidiAdjustment();
					MidiAdjustmentView.this.isStarting = false;
					MidiAdjustmentView.this.isCalibrating = false;
					dismissQueryDialog();
					exitPractice();
				}
			});
		}
	}
	/**
	 * Lays out the whole screen and can run more than once: each view is created on the first pass
	 * and only gets new LayoutParams on later passes. It does nothing without a parent Activity.
	 */
	@Override
	protected void buildToolBar(boolean changed) {
        Activity act = getParentRef();
        if (act == null)
            return;
        
        /// Step 1: 初始参数
        int screenWidth = (int)this.layoutMetrics.width;
        int screenHeight = (int)this.layoutMetrics.height;
        double y = this.layoutMetrics.extraTop;
        double textScale = this.layoutMetrics.scale;
        double iconHeight = this.layoutMetrics.barHeight;
        double iconTopInset = this.layoutMetrics.barTopOffset;
        double h = this.layoutMetrics.sideMargin;
        double s = this.layoutMetrics.bottomMargin;
        double m = this.layoutMetrics.enlargedBarHeight;
        double p = this.layoutMetrics.progressWidth;
        // cursorX starts at the left margin and moves one slot to the right for each top-left
        // button.
        this.layoutMetrics.cursorX = this.layoutMetrics.leftMargin;
        // This is a shared static value; PhraseLabelView sizes its labels from it.
        ScoreView2.labelSize = iconHeight;
        /// Step 2: 计算布局尺寸
        this.layoutMetrics.toolbarScale = 1.0;

        double buttonWidth1 = (double)(m);
		double MAX_TOTAL_WIDTH = 7.5;     //强制最大宽度限制，保证所有按钮加在一起不超过这个值 
        // Buttons scale down when the width left after the side margins and the progress area
        // holds fewer than 7.5 button widths. Example: a 1000 px screen with 50 px margins and a
        // 100 px progress area leaves 800; with 120 px buttons that is 6.67 slots, so cc = 800 /
        // 7.5 / 120 = 0.889 and the buttons become 106.7 px wide.
        if ((screenWidth - 2 * h - p) / buttonWidth1 < MAX_TOTAL_WIDTH) {  //如果按钮占比过大，则需要缩放
            double cc = (screenWidth - 2 * h - p) / MAX_TOTAL_WIDTH / buttonWidth1;
			double scaledIconHeight = iconHeight * cc;
            buttonWidth1 = buttonWidth1 * cc;
            this.layoutMetrics.toolbarScale = cc;
            // The top inset grows by half the height lost, which keeps the icons vertically
            // centred: an icon 90 px high scaled to 80 px moves down 5 px.
            iconTopInset = iconTopInset + (iconHeight - scaledIconHeight) / 2;
            iconHeight = scaledIconHeight;
        }
        // The help icon size is the bar height divided by 1.25; an 80 px bar gives 64 px.
        double iconSize = iconHeight / 1.25; 
        
        //清空布局数据
        this.primaryViews.clear();
        this.secondaryViews.clear();

        //------------------------------绘制背景黄条
		// Calculate proportions based on ratios
		final double BG_ORIG_HEIGHT = 281.0;
		final double UPPER_ORIG_HEIGHT = 212.0;
		final double LOWER_ORIG_HEIGHT = 69.0;

		// The bottom band takes about a quarter of the height, and the two upper bands share the
		// rest in the ratio 212 : 69, which sum to 281. Example: a height of 750 gives a 188 px
		// menu and 562 px above it, so the bands are 424 and 138 high, with tops at 0, 424 and
		// 562.
		double menuHeight = screenHeight * 0.25066666666666665;  // bottom area height
		double bgHeight = screenHeight - menuHeight;  // Background height without the bottom area

		// The keyboard is kept 10 px shorter than the bottom band.
		double menuButtonComparedHeight = menuHeight - 10;

		// Calculate new heights
		double upperHeight = UPPER_ORIG_HEIGHT * bgHeight / BG_ORIG_HEIGHT;
		double lowerHeight = LOWER_ORIG_HEIGHT * bgHeight / BG_ORIG_HEIGHT;
		final int topBandTopMargin = 0;
		final int bannerHeight = (int)upperHeight;
		final int middleTopMargin = bannerHeight + topBandTopMargin;
		final int middleBandHeight = (int)lowerHeight;
		ViewGroup.LayoutParams topBandParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
		int topBandTopMargin1 = 0;
		((RelativeLayout.LayoutParams)topBandParams).topMargin = topBandTopMargin1;
		// Every view here follows one pattern: the first pass creates it, colours it and adds it,
		// and later passes only replace its LayoutParams.
		if (this.topBand == null) {
			this.topBand = new View(act);
			this.topBand.setBackgroundColor(Color.rgb(255, 236, 184));
			this.rootLayout.addView((View)this.topBand, topBandParams);
		} else {
			this.topBand.setLayoutParams((ViewGroup.LayoutParams)topBandParams);
		}
		ViewGroup.LayoutParams middleBandParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, middleBandHeight);

		((RelativeLayout.LayoutParams) middleBandParams).topMargin = middleTopMargin;
		if (this.middleBand == null) {
			this.middleBand = new View(act);
			this.middleBand.setBackgroundColor(Color.rgb(255, 222, 134));
			this.rootLayout.addView((View) this.middleBand, middleBandParams);
		} else {
			this.middleBand.setLayoutParams((ViewGroup.LayoutParams) middleBandParams);
		}
		final int bottomTopMargin = middleTopMargin + middleBandHeight;
		ViewGroup.LayoutParams bottomBandParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
																				(int)menuHeight);
		((RelativeLayout.LayoutParams) bottomBandParams).topMargin = bottomTopMargin;
		if (this.bottomBand == null) {
			this.bottomBand = new View(act);
			this.bottomBand.setBackgroundColor(Color.rgb(34, 33, 33));
			this.rootLayout.addView((View) this.bottomBand, bottomBandParams);
		} else {
			this.bottomBand.setLayoutParams((ViewGroup.LayoutParams) bottomBandParams);
		}

		// Center background
		double centerBgWidth = 0.5578817733990148 * screenWidth;  
		// The centre panel is centred horizontally, with its top placed about two thirds of the
		// way down the free space above it. With a height of 750 the panel is 442 px high and its
		// top is (562 - 442) * 0.664, about 79.
		double centerBgHeight = screenHeight * 0.5893333333333334;
		double centerBgLeft = (screenWidth - centerBgWidth) / 2.0;
		double centerBgTop = (bgHeight - centerBgHeight) * 0.6642857142857143;
		ViewGroup.LayoutParams centerBgParams = new RelativeLayout.LayoutParams((int) centerBgWidth, (int) centerBgHeight);
		((RelativeLayout.LayoutParams)centerBgParams).leftMargin = (int) centerBgLeft;
		((RelativeLayout.LayoutParams)centerBgParams).topMargin = (int) centerBgTop;
		if (this.centerBackground == null) {
			this.centerBackground = new View(act);
			this.centerBackground.setBackgroundResource(R.drawable.midi_adjust_center_bg);
			this.rootLayout.addView(this.centerBackground, centerBgParams);
		} else {
			this.centerBackground.setLayoutParams(centerBgParams);
		}

		// The highlight is centred over the panel and starts 4.5% of the panel height above the
		// panel's top edge, which is 20 px for a 442 px panel, so it overhangs that edge.
		double highlightWidth = centerBgWidth * 0.3686534216335541;  
		int highlightHeight = (int) (centerBgHeight * 0.18552036199095023); 
		double highlightLeft = centerBgLeft + (centerBgWidth - highlightWidth) / 2.0;
		double highlightTop = centerBgTop - 0.04524886877828054 * centerBgHeight;
		ViewGroup.LayoutParams highlightParams = new RelativeLayout.LayoutParams((int) highlightWidth, highlightHeight);
		((RelativeLayout.LayoutParams)highlightParams).leftMargin = (int) highlightLeft;
		((RelativeLayout.LayoutParams)highlightParams).topMargin = (int) highlightTop;
		if (this.centerHighlight == null) {
			this.centerHighlight = new View(act);
			this.centerHighlight.setBackgroundResource(R.mipmap.midijz_hg);
			this.rootLayout.addView(this.centerHighlight, highlightParams);
		} else {
			this.centerHighlight.setLayoutParams(highlightParams);
		}

		
        //------------------------------绘制左上角返回及重置按钮
        double iconGap = buttonWidth1 - iconHeight;
        //左上角
		double backButtonSize = iconHeight * this.backIconConfig.scale;
		// The back and reset buttons are iconHeight high and iconHeight * backIconConfig.scale
		// wide. iconGap, the button width minus the icon height, separates the slots.
		ViewGroup.LayoutParams backButtonParams = new RelativeLayout.LayoutParams((int) backButtonSize, (int)iconHeight);
        ((RelativeLayout.LayoutParams) backButtonParams).leftMargin = (int)this.layoutMetrics.cursorX;
		((RelativeLayout.LayoutParams) backButtonParams).topMargin = (int) iconTopInset;
		if (this.backButton == null) {
			this.backButton = new ImageView(act);
			this.backButton.setId(R.id.img_back);
			setIconWithStatesClamped(this.backButton, this.backIconConfig);
			this.backButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						dismissPopups();
						flashIcon(view);
                        onBackPressed();
					}
				});
			this.rootLayout.addView((View) this.backButton, backButtonParams);
		} else {
			this.backButton.setLayoutParams(backButtonParams);
		}
		// Moves the cursor past the back button to the reset slot.
		this.layoutMetrics.cursorX = this.layoutMetrics.cursorX + backButtonSize + iconGap;
        
		//重置，尺寸与返回按钮相同
		if (this.showResetButton) {
			int rightButtonSize = (int)(iconHeight * this.backIconConfig.scale);
			ViewGroup.LayoutParams rightButtonParams = new RelativeLayout.LayoutParams(rightButtonSize, (int)iconHeight);
			((RelativeLayout.LayoutParams) rightButtonParams).leftMargin = (int)this.layoutMetrics.cursorX;
			((RelativeLayout.LayoutParams) rightButtonParams).topMargin = (int)iconTopInset;
			if (this.resetButton == null) {
				this.resetButton = new ImageView(act);
				setIconWithStatesClamped(this.resetButton, this.resetIconConfig);
				this.resetButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							onSelectPractice(view);
						}
					});
				this.rootLayout.addView((View) this.resetButton, rightButtonParams);
			} else {
				this.resetButton.setLayoutParams(rightButtonParams);
			}
		}
		// The cursor advances by one slot whether or not the reset button is shown.
		this.layoutMetrics.cursorX = this.layoutMetrics.cursorX + backButtonSize + iconGap;
        
		//------------------------------绘制右上角帮助按钮
		if (this.showHelpButton) {
			// The help button is pinned to the right margin by rule 11,
			// RelativeLayout.ALIGN_PARENT_RIGHT, and uses the smaller iconSize.
			int helpButtonSize = (int)(iconSize * this.startIcons.scale);
			ViewGroup.LayoutParams helpButtonParams = new RelativeLayout.LayoutParams(helpButtonSize, (int)iconSize);
			((RelativeLayout.LayoutParams) helpButtonParams).rightMargin = (int)this.layoutMetrics.sideMargin;
			((RelativeLayout.LayoutParams) helpButtonParams).topMargin = (int)iconTopInset;
			((RelativeLayout.LayoutParams) helpButtonParams).addRule(11);
			if (this.helpButton == null) {
				this.helpButton = new ImageView(act);
				setIconWithStatesClamped(this.helpButton, this.startIcons);
				this.helpButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							showHelpPopup(view);
						}
					});
				this.rootLayout.addView((View) this.helpButton, helpButtonParams);
			} else {
				this.helpButton.setLayoutParams(helpButtonParams);
			}
		}

		// 开始按钮
		final double START_BUTTON_TOP_RATIO = 0.2669683257918552;
		final double START_BUTTON_SIDE_RATIO = 0.22185430463576158;
		// Button size and inset are fractions of the panel width, so they scale with it. A 453 px
		// panel gives 53 px square buttons inset 100.5 px from each side, so the end button starts
		// at panel left + 453 - 100.5 - 53 = 299.5.
		double startBtnSize = centerBgWidth * 53.0 / 453.0;
		double startBtnInset = centerBgWidth * START_BUTTON_SIDE_RATIO;
		double startBtnX = centerBgLeft + startBtnInset;
		double startBtnY = centerBgTop + centerBgHeight * START_BUTTON_TOP_RATIO;
		int startBtnWidth = (int) startBtnSize;  
		int startBtnHeight = startBtnWidth;
		int startBtnLeft = (int) startBtnX;
		int startBtnTop = (int) startBtnY;  
		ViewGroup.LayoutParams startBtnParams = new RelativeLayout.LayoutParams(startBtnWidth, startBtnHeight);
		((RelativeLayout.LayoutParams)startBtnParams).leftMargin = startBtnLeft;
		((RelativeLayout.LayoutParams)startBtnParams).topMargin = startBtnTop;
		if (this.guideView == null) {
			this.guideView = new ImageView(act);
			setIconWithStatesClamped(this.guideView, this.playPauseConfig);
			this.guideView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						stopAndHide(view);
					}
				});
			this.rootLayout.addView((View) this.guideView, startBtnParams);
		} else {
			this.guideView.setLayoutParams(startBtnParams);
		} 
		// Every pass shows the start view and hides the end control, whatever the current session
		// state.
		setViewOn(this.guideView);

		// 标签
		double labelTextSize = 0.37735849056603776 * startBtnSize * 0.7;
		// The label text size is about 26% of the button size: a 53 px button gives 0.377 * 53 *
		// 0.7 = 14, and the labels sit 5 px (0.094 * 53) below the buttons.
		int labelMargin = (int)(startBtnY + startBtnSize + 0.09433962264150944 * startBtnSize);

		ViewGroup.LayoutParams startLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((RelativeLayout.LayoutParams) startLabelParams).leftMargin = startBtnLeft;
		((RelativeLayout.LayoutParams) startLabelParams).topMargin = labelMargin;
		if (this.startLabel == null) {
			this.startLabel = new TextView(act);
			this.startLabel.setTextColor(Color.rgb(147, 72, 33));
			this.startLabel.setText("开始校准");
			this.rootLayout.addView((View) this.startLabel, startLabelParams);
		} else {
			this.startLabel.setLayoutParams(startLabelParams);
		}

		// Truncated to whole pixels; all three labels use this same size.
		float labelTextPx = (int) labelTextSize;
		this.startLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextPx);
		
		// 结束按钮
		int endBtnWidth = startBtnWidth;
		int endBtnHeight = startBtnHeight;
		// Mirrors the start button, with the same inset measured from the panel's right edge.
		int endBtnLeft = (int)(centerBgLeft + centerBgWidth - startBtnInset - startBtnSize);
		int endBtnTop = startBtnTop;
		ViewGroup.LayoutParams endBtnParams = new RelativeLayout.LayoutParams(endBtnWidth, endBtnHeight);
		((RelativeLayout.LayoutParams)endBtnParams).leftMargin = endBtnLeft;
		((RelativeLayout.LayoutParams)endBtnParams).topMargin = endBtnTop;


		if (this.startButton2 == null) {
			this.startButton2 = new ImageView(act);
			setIconWithStatesClamped(this.startButton2, this.endIcons);
			this.startButton2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						stopCalibration();
					}
				});
			this.rootLayout.addView((View) this.startButton2, endBtnParams);
		} else {
			this.startButton2.setLayoutParams(endBtnParams);
		}

		setViewOff(this.startButton2);

		ViewGroup.LayoutParams endLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((RelativeLayout.LayoutParams) endLabelParams).leftMargin = endBtnLeft;
		((RelativeLayout.LayoutParams) endLabelParams).topMargin = labelMargin;
		if (this.endLabel == null) {
			this.endLabel = new TextView(act);
			this.endLabel.setTextColor(Color.rgb(147, 72, 33));
			this.endLabel.setText("结束校准");
			this.rootLayout.addView((View) this.endLabel, endLabelParams);
		} else {
			this.endLabel.setLayoutParams(endLabelParams);
		}
		
		this.endLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextPx);
		
		// 底部文字框区域
		final double TEXT_AREA_WIDTH_RATIO = 0.8410596026490066;
		final double TEXT_AREA_HEIGHT_RATIO = 0.22624434389140272;
		int textAreaWidth = (int)(TEXT_AREA_WIDTH_RATIO * centerBgWidth);
		int textAreaHeight = (int)(centerBgHeight * TEXT_AREA_HEIGHT_RATIO);
		// The hint area spans 84% of the panel width starting 9% in from the left, and begins 71%
		// of the way down the panel.
		int textAreaLeft = (int)(centerBgLeft + 0.09161147902869757 * centerBgWidth);
		int textAreaTop = (int)(centerBgTop + 0.7104072398190046 * centerBgHeight);
		
		ViewGroup.LayoutParams textAreaParams = new RelativeLayout.LayoutParams(textAreaWidth, textAreaHeight);
		((RelativeLayout.LayoutParams)textAreaParams).leftMargin = textAreaLeft;
		((RelativeLayout.LayoutParams)textAreaParams).topMargin = textAreaTop;

		if (this.hintLabel == null) {
			this.hintLabel = new TextView(act);
			this.hintLabel.setTextColor(Color.rgb(147, 72, 33));
			SpannableStringBuilder builder = new SpannableStringBuilder("   请点击“开始校准”按钮，在你的钢琴上依次弹奏所有的音\n钢琴白键校准正确后显示绿色，钢琴黑键校准正确后显示橘色");
			ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.rgb(254, 114, 65));
			// Characters 25 to 28 take the orange colour. The span uses fixed indices, so editing
			// the text changes which characters it covers.
			builder.setSpan(orangeSpan, 25, 29, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			this.hintLabel.setText(builder);
			this.rootLayout.addView((View) this.hintLabel, textAreaParams);
		} else {
			this.hintLabel.setLayoutParams(textAreaParams);
		}

		// The extra line spacing is a third of the unrounded label size, about 4.7 px for a 14 px
		// label.
		double lineSpacingRatio = labelTextSize / 3.0;
		this.hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextPx);
		this.hintLabel.setLineSpacing((float) lineSpacingRatio, 1.0f);

		// Set from the bottom band height before layoutBottomArea is called.
		this.keyboardHeight = (int) menuButtonComparedHeight;
		layoutBottomArea(screenWidth, textScale);

		// keyboardView can be null here, so the colours for correct keys are set only when it
		// exists.
		if (this.keyboardView != null) {
			this.keyboardView.setCorrectWhiteKeyColor(Color.parseColor("#04FFBE"));
			this.keyboardView.setCorrectBlackKeyColor(Color.parseColor("#FF8626"));
		}
        // Registers the listener and queries the service again on every layout pass.
        checkResourcesOnStart();
	}

	/**
	 * The help text is shown left-aligned, unlike the other notices.
	 */
	@Override
	protected void showHelpPopup(View view) {
        this.flashIcon(view);
        if (this.getParentRef() == null) return;
		String advice = (
            "1. 依次弹奏钢琴上每个琴键，进行琴音识\n" + 
            "别校准，钢琴白键校准正确后显示绿色，\n" + 
            "钢琴黑键校准正确后显示橘色；\n" + 
            "2. 点击开始校准开始识别，全部完成后点\n" + 
            "击结束校准；\n" + 
            "3. 个别琴音无法识别，可能是检测灯柱与\n" + 
            "琴键未对准，可适量调整检测条位置。");
		showDialog("校准须知", advice, false, null);
	}

	/**
	 * Every notice passes through here, so a raised suppressDialog swallows exactly one call,
	 * whatever that call was for. The flag is cleared before the Activity check, so it is consumed
	 * even when no Activity is available.
	 */
	protected void showDialog(String title, String message, boolean centered, final View.OnClickListener button) {
		if(suppressDialog)
		{
			suppressDialog = false;
			return;
		}
        Activity act = getParentRef();
        if (act == null)
            return;
		final AlertDialog dialog = new AlertDialog.Builder(act).create();
        dialog.setCanceledOnTouchOutside(true);
		// show() runs before the window content is set, so the custom layout replaces the content
		// AlertDialog installs when it is shown.
		dialog.show();
		Window window = null;
		window = dialog.getWindow();
		// A transparent background leaves only the custom layout visible.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.midi_adjust_query);
		TextView titleView = (TextView)window.findViewById(R.id.xs_tvTitle);
		TextView messageView = (TextView)window.findViewById(R.id.xs_tvMessage);
		if (centered) {
			// The value 4 is View.TEXT_ALIGNMENT_CENTER.
			messageView.setTextAlignment(4);
		}
		titleView.setText(title);
		messageView.setText(message);
		Button okButton = (Button)window.findViewById(R.id.xs_btnIKnew);
		// The button always dismisses the dialog. A supplied listener then runs after the dismissal.
		if (button == null) {
			okButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View param) {
						dialog.dismiss();
					}
				});
			return;
		}
		okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View param) {
					dialog.dismiss();
					button.onClick(param);
				}
			});
    }
}
