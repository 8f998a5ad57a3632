/*
 * Per-row click handler that starts downloading one score item for a ScorePlayView. It refuses
 * while another download runs or when the row is the current one. Otherwise it swaps the row's
 * state icon for a zeroed progress ring and builds a ResourceDownloadTask from the owner's book
 * and piece ids and the item's fields. A PieceLoadCallback, given the ring, row index and icon,
 * receives the task's progress.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;
import android.widget.ImageView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.view.XSCircleProgressBar;

class DownloadClickListener2 implements View.OnClickListener {

	final ScorePlayView scoreAct;

	/** 定义一个变量用于保存当前点击是第几个按钮 */
	final int position;
	final View entry;

	DownloadClickListener2(ScorePlayView scoreAct, int position, View entry) {
		this.scoreAct = scoreAct;
		this.position = position;
		this.entry = entry;
	}

	@Override
	public void onClick(View v) {

		// Checking -1 here keeps barInfos.get from being called with a negative index; a tap on
		// the row already selected is also ignored.
		if (!scoreAct.downloadIdle || position == scoreAct.currentIndex
				|| position == -1) {
			return;
		}

		final BZ item = scoreAct.barInfos.get(position);

		ImageView downloadedView = (ImageView) entry
				.findViewById(R.id.ivState);
		// 清理已有标识信息
		downloadedView.setVisibility(View.GONE);

		final XSCircleProgressBar progressBar = (XSCircleProgressBar) entry
				.findViewById(R.id.pbDownloading);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		
            
		// Clearing downloadIdle before execute makes this and the clear-answers listener ignore
		// clicks while this task is in flight.
		scoreAct.downloadIdle = false;
		scoreAct.downloadTask = new ResourceDownloadTask();
		scoreAct.downloadTask.courseId = scoreAct.bookId;
		scoreAct.downloadTask.itemId = scoreAct.pieceId;
		scoreAct.downloadTask.suffix = item.a;
		scoreAct.downloadTask.fileType = item.s;
		scoreAct.downloadTask.count = 1;
		scoreAct.downloadTask
				.setListener(new PieceLoadCallback(scoreAct, progressBar, position, downloadedView));
		scoreAct.downloadTask.execute();
	}

}
