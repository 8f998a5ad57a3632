/*
 * Download listener for one accompaniment option at index, with its circular progress bar and
 * status icon. Progress events update the bar. A failure hides the bar, shows the failure icon and
 * sets downloadIdle. A completion makes index the current option, applies its sound option and
 * reloads the score only when that entry's t_ch is non-null, shows the success icon, and labels
 * the option buttons. It then sets downloadIdle and calls onPieceLoaded.
 */
package com.zennolia.xsrmservice.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.view.XSCircleProgressBar;

/**
 * 选择下载回调：更新进度、结果图标以及各「选择」按钮的状态。
 */
class SelectionCallback implements ResourceDownloadTask.DownloadListener {
    final ScorePracticeView2 practiceView;
    final XSCircleProgressBar progressBar;
    final int index;
    final ImageView statusIcon;

    SelectionCallback(ScorePracticeView2 practiceView, XSCircleProgressBar xSCircleProgressBar, int i, ImageView imageView) {
        this.practiceView = practiceView;
        this.progressBar = xSCircleProgressBar;
        this.index = i;
        this.statusIcon = imageView;
    }

    @Override
    public void onError2(String str, String str2, String str3) {
        // 下载失败：显示失败图标
        this.progressBar.setVisibility(View.GONE);
        this.statusIcon.setImageResource(R.mipmap.xuanze_icon_shibai);
        this.statusIcon.setVisibility(View.VISIBLE);
        // downloadIdle is set on both failure and completion, but only completion calls
        // onPieceLoaded.
        this.practiceView.downloadIdle = true;
    }

    @Override
    public void onComplete(String str, String str2, String str3) {
        // currentIndex is set before the t_ch check, so the sound option, tempo and button labels
        // all use this index.
        this.practiceView.currentIndex = this.index;
        if (this.practiceView.barInfos.get(this.practiceView.currentIndex).t_ch != null) {
            this.practiceView.scoreView.getSoloPiece().applySoundOption(this.practiceView.currentIndex);
            this.practiceView.scoreView.setUseNonUniformTempo(this.practiceView.hasNonUniformTempo());
            this.practiceView.scoreView.reload();
        }
        this.progressBar.setVisibility(View.GONE);
        this.statusIcon.setImageResource(R.mipmap.xuanze_icon_chenggong);
        this.statusIcon.setVisibility(View.VISIBLE);
        // Every button is rewritten, so the button that was selected before goes back to the
        // select label and style, and only the current one shows the in-use label.
        for (int i = 0; i < this.practiceView.banzouButtons.size(); i++) {
            Button button = this.practiceView.banzouButtons.get(i);
            if (i == this.practiceView.currentIndex) {
                button.setText("使用中");
                button.setTextColor(Color.parseColor("#6086FF"));
                button.setBackgroundResource(R.drawable.xs_banz_selected_border);
            } else {
                button.setText("选择");
                button.setTextColor(Color.rgb(255, 255, 255));
                button.setBackgroundResource(R.drawable.xs_roundcorner_select);
            }
        }
        // downloadIdle is set before onPieceLoaded runs, so that call sees the finished state.
        this.practiceView.downloadIdle = true;
        this.practiceView.onPieceLoaded();
    }

    @Override
    public void setDescription(String str) {
    }

    @Override
    public void setProgress(int i) {
        this.progressBar.setProgress(i);
    }
}
