/*
 * The solo-challenge variant of SoloPracticeView, with its own background, score border and mode
 * name. onPrepare caps the base tempo. buildLayout adds a ranking button, a score image with three
 * stars, and a high-score label to the content area, all scaled from a 1334×750 design.
 * setHighScore lights stars according to fixed score thresholds. The constructor adds cfg, svg and
 * zip to the accepted file extensions.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.json.RealCfg;

public class SoloChallengeView extends SoloPracticeView {
    public static final int DEFAULT_INDEX = 0;
    Button rankingButton;
    /**
     * Filled by buildLayout. setHighScore reads them, so it needs the layout to have been built.
     */
    ImageView[] starViews = new ImageView[3];
    // Set by SoloChallenge20Aug
    protected boolean useAugVersion;
    protected boolean useAugLayout;

    @Override
    protected int getBackgroundColorResId() {
        return R.drawable.xs_solo_challenge_background;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SOLO_CHALLENGE;
    }

    @Override
    protected String getPlayModeName() {
        return "SoloChallenge";
    }

    @Override
    protected int getScoreBoarderColorResId() {
        return R.drawable.xs_solo_challenge_score_border;
    }

    @Override
    public void setHighScore(int highScore) {
        super.setHighScore(highScore);
        // All stars are switched off first, so a lower score also clears stars. Example: 75 lights
        // the first two stars, since 75 ≥ 60 and ≥ 70 but < 80.
        setViewOff(this.starViews[0]);
        setViewOff(this.starViews[1]);
        setViewOff(this.starViews[2]);
        if (this.highScore >= 60) {
            setViewOn(this.starViews[0]);
        }
        if (this.highScore >= 70) {
            setViewOn(this.starViews[1]);
        }
        if (this.highScore >= 80) {
            setViewOn(this.starViews[2]);
        }
    }

    @Override
    protected void onPrepare() {
        double standardTempo;
        RealCfg realCfg = this.config;
        // The config's ct wins only when it is positive; otherwise the score's own tempo is used.
        // Either way the result is capped at 92, so a score tempo of 120 becomes 92.
        if (realCfg != null && realCfg.ct > 0.0d) {
            standardTempo = realCfg.ct;
        } else {
            standardTempo = this.currentScore.tempo;
        }
        this.baseTempo = standardTempo;
        if (this.baseTempo > 92.0d) {
            this.baseTempo = 92.0d;
        }
    }

    @Override
    protected void buildLayout(RelativeLayout relativeLayout) {
        Activity parentRef = this.getParentRef();
        // Builds nothing when there is no parent activity.
        if (parentRef != null) {
            int width = relativeLayout.getWidth();
            int height = relativeLayout.getHeight();
            double layoutWidth = (double) width;
            double scaleX = layoutWidth / 1334.0d;
            double scaleY = height / 750.0d;
            // The smaller axis ratio scales text so it fits both dimensions. Positions use scaleX
            // or scaleY depending on their axis.
            double scale = Math.min(scaleX, scaleY);
            LayoutMetrics layoutMetrics = this.layoutMetrics;
            double rightPadding = layoutMetrics.horizontalMargin;
            double barHeight = layoutMetrics.barHeight;
            double barTop = layoutMetrics.barTop;
            double buttonWidth = 2.5d * barHeight;
            // The button is 2.5 bar heights wide, with a height of 42% of its width. A bar height
            // of 100 gives 250×105, centred vertically in the bar and right-aligned inside the
            // horizontal margin.
            double buttonHeight = buttonWidth / 100.0d * 42.0d;
            this.rankingButton = new Button(parentRef);
            setIconWithStates(this.rankingButton, R.mipmap.chuangguan_btn_ranking, R.mipmap.chuangguan_btn_ranking_sel, 0);
            this.rankingButton.setTextColor(-1);
            // Text size unit 0 is pixels, so 35 design units become 35×scale px.
            this.rankingButton.setTextSize(0, (float) ((int) (scale * 35.0d)));
            this.rankingButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            this.rankingButton.setText("排行榜");
            this.rankingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoloChallengeView challengeView = SoloChallengeView.this;
                    // While practicing it only shows a toast; otherwise it flashes the button and
                    // sends action 2 to the result delegate.
                    if (challengeView.practicing) {
                        challengeView.showToast("停止练习后才能查看排行榜");
                    } else {
                        challengeView.flashIcon(view);
                        challengeView.resultDelegate.onPracticeAction(2);
                    }
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) buttonWidth, (int) buttonHeight);
            double buttonLeft = layoutWidth - rightPadding - buttonWidth;
            layoutParams.leftMargin = (int) buttonLeft;
            layoutParams.topMargin = (int) (barTop + (barHeight - buttonHeight) / 2.0d);
            this.contentLayout.addView(this.rankingButton, layoutParams);
            double scoreWidth = 280.0d * scaleY;
            double scoreHeight = 130.0d * scaleY;
            // The score image is 280×130 design units scaled by scaleY. Its right edge sits 40
            // scaled units to the left of the ranking button.
            double scoreRight = buttonLeft - 40.0d * scaleX;
            double scoreTop = barTop + (barHeight - scoreHeight) / 2.0d;
            int scoreTopMargin = (int) scoreTop;
            this.toggleButton = new ImageView(parentRef);
            this.toggleButton.setImageResource(R.mipmap.tiaozhan_icon_score);
            int scoreHeightPx = (int) scoreHeight;
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) scoreWidth, scoreHeightPx);
            double scoreLeft = scoreRight - scoreWidth;
            layoutParams2.leftMargin = (int) scoreLeft;
            layoutParams2.topMargin = scoreTopMargin;
            this.contentLayout.addView(this.toggleButton, layoutParams2);
            // stars sit inside the left part of the score image
            double starOffset = scoreWidth * 2.0d / 28.0d;
            double starsLeft = scoreLeft + starOffset;
            double starGap = 0.5d * scoreWidth / 28.0d;
            double starSize = (15.0d * scoreWidth / 28.0d - starOffset) / 3.0d - starGap;
            for (int i2 = 0; i2 < 3; i2++) {
                ImageView imageView = new ImageView(parentRef);
                this.starViews[i2] = imageView;
                setIconWithStates(imageView, R.mipmap.chuangguan_icon_xing_nor, R.mipmap.chuangguan_icon_xing_sel, 0);
                int starSizePx = (int) starSize;
                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(starSizePx, starSizePx);
                layoutParams3.leftMargin = (int) (i2 * (starSize + starGap) + starsLeft);
                // Each star is centred vertically within the score image's height.
                layoutParams3.topMargin = (int) (scoreTop + (scoreHeight - starSize) / 2.0d);
                this.contentLayout.addView(imageView, layoutParams3);
            }
            this.highScoreView = new TextView(parentRef);
            this.highScoreView.setTextSize(0, (float) ((int) (scale * 38.0d)));
            this.highScoreView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            this.highScoreView.setTextColor(-1);
            // Gravity 17 is CENTER, placing the score text in the middle of the label.
            this.highScoreView.setGravity(17);
            this.highScoreView.setPadding(0, 0, 0, (int) (5.0d * scaleY));
            double labelWidth = 13.0d * scoreWidth / 28.0d;
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int) labelWidth, scoreHeightPx);
            // The label is right-aligned to the score image's right edge and 13 units wide.
            layoutParams4.leftMargin = (int) (scoreRight - labelWidth);
            layoutParams4.topMargin = scoreTopMargin;
            this.contentLayout.addView(this.highScoreView, layoutParams4);
        }
    }

    public SoloChallengeView(Activity activity) {
        super(activity);
        this.supportedExtensions.add("cfg");
        this.supportedExtensions.add("svg");
        this.supportedExtensions.add("zip");
    }
}
