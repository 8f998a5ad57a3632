/*
 * IndexListener for the note teaching practice view; the constructor keeps no reference to that
 * view.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.v0.listeners.IndexListener;

class IndexLogListener implements IndexListener {
	IndexLogListener(NoteTeachingPracticeView view) {
	}

	@Override
	public void onIndex(int value) {
		String i = " .. index = " + value;
	}

}
