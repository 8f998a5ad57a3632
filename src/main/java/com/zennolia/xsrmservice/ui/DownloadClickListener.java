/*
 * Starts a one-file download for a tapped row of a ScorePlayView2 list. It swaps the row's state
 * icon for a circular progress bar that starts at zero, and hands the finished result to a
 * PieceLoadCallback. The adapter's downloadIdle flag is cleared here, and taps are ignored while
 * it is false.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;
import android.widget.ImageView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.view.XSCircleProgressBar;

class DownloadClickListener implements View.OnClickListener {
    final ScorePlayView2 adapter;
    final int position;
    final View itemView;

    @Override
    public void onClick(View view) {
        ScorePlayView2 adapter = this.adapter;
        int position = this.position;
        View itemView = this.itemView;
        // Skipped while a download runs, for the row at currentIndex, and for position -1.
        if (adapter.downloadIdle && position != adapter.currentIndex && position != -1) {
            BZ bz = adapter.barInfos.get(position);
            ImageView stateView = (ImageView) itemView.findViewById(R.id.ivState);
            stateView.setVisibility(8);
            XSCircleProgressBar bar = (XSCircleProgressBar) itemView.findViewById(R.id.pbDownloading);
            bar.setProgress(0);
            bar.setVisibility(0);
            adapter.downloadIdle = false;
            // The row's file, as ScorePlayView's rows fetch it (DownloadClickListener2).
            ResourceDownloadTask task = new ResourceDownloadTask();
            adapter.downloadTask = task;
            task.courseId = adapter.bookId;
            task.itemId = adapter.pieceId;
            task.suffix = bz.a;
            task.fileType = bz.s;
            // A count of 1 fetches only this row's file, named by the bar's suffix and file type.
            task.count = 1;
            task.setListener(new PieceLoadCallback(adapter, bar, position, stateView));
            task.execute();
        }
    }

    DownloadClickListener(final ScorePlayView2 scorePlayView2, final int n, final View view) {
        this.adapter = scorePlayView2;
        this.position = n;
        this.itemView = view;
    }
}
