/*
 * Practice view used to fetch a piece's hand mode. getHandMode limits files to json, sets
 * fetchStage 1 and starts a version check. A "ver" result either clears lesson files and reruns
 * the download check, when verFileContains finds no matching entry, or downloads the json. The
 * loaded json's hand mode, or error 1, goes out through submitResult. A download error in stage 1
 * reports error 2 with hand mode 3.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.model.SoloPiece;

import java.util.Locale;

public class PracticeServiceView extends PracticeView implements ResourceDownloadTask.DownloadListener {

	protected int fetchStage = 0;
	// The json download (PracticeView.downloading tells whether it runs)
	protected ResourceDownloadTask downloadTask;
	
	public PracticeServiceView(Activity parent) {
		super(parent);
	}
	
	@Override
	protected void submitResult() {
		if (null == resultDelegate) {
			return;
		}
		final Activity activity = getParentRef();
		if (null == activity) {
			return;
		}
		// The delegate is called on the activity's UI thread; nothing is sent when the delegate or
		// the activity is missing.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				resultDelegate.onPracticeResult(currentResult);
			}
		});
	}

	@Override
	protected void onNetworkUnavailable() {
		// Marks a download as running and fetches only this piece's json with silent set,
		// reporting back to this view's onComplete or onError2.
		this.downloading = true;
		downloadTask = new ResourceDownloadTask();
		downloadTask.courseId = bookId;
		downloadTask.itemId = pieceId;
		downloadTask.fileType = "json";
		downloadTask.count = 1;
		downloadTask.silent = true;
		downloadTask.setListener(this);
		downloadTask.execute();
	}
	
	@Override
	public void onError2(String ver, String path, String message) {
		// Errors outside stage 1 are ignored.
		if (this.fetchStage == 1) {
			startResult();
			XSRMPracticeResult result = currentResult;
			result.error = 2;
			result.hand_mode = 3;
			submitResult();			
		}
	}

	@Override
	public void onComplete(String suffix, String value, String path) {
		if (suffix.equals("ver")) {
			// The trimmed value becomes a "v" entry, e.g. value " 12\n" is looked up as "v" : 12.
			if (!verFileContains(String.format("\"v\" : %s", value.trim()), 3)) {
				deleteLessonFiles(supportedExtensions);
				startDownloadCheck();
			} else {
				onNetworkUnavailable();
			}
		} else if(suffix.equals("json")) {
			this.downloading = false;
			// Formatting the piece id with Locale.ROOT keeps ASCII digits, e.g. piece 42 reads
			// 42.json in the lesson folder.
			String filePath = getLessonFolder() + "/"
					+ String.format(Locale.ROOT, "%d.json", pieceId);
			SoloPiece soloPiece = new SoloPiece();
			int error = 0;
			// Defaults are error 0 and hand mode 3; a failed load keeps mode 3 and sets error 1.
			int handMode = 3;
			if (soloPiece.load(filePath)) {
				handMode = soloPiece.handMode;
			} else {
				error = 1;
			}
			// Only stage 1 reports, while downloading is cleared in any stage.
			if (this.fetchStage == 1) {
				startResult();
				XSRMPracticeResult result = currentResult;
				result.error = error;
				result.hand_mode = handMode;
				submitResult();			
			}			
		}
	}

	@Override
	protected String getCheckVerionSuffix() {
		return "json";
	}

	public void getHandMode() {
		supportedExtensions.clear();
		supportedExtensions.add("json");
		fetchStage = 1;
		startVersionCheck();
	}

	@Override
	protected XSServiceEnums.PracticeMode getPlayMode() {
		return XSServiceEnums.PracticeMode.PRACTICE_SERVICE;
	}

	@Override
	protected String getPlayModeName() {
		return "PracticeService";
	}

}
