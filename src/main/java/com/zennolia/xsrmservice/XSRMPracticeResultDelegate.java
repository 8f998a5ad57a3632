package com.zennolia.xsrmservice;

/**
 * The app's side of a practice view. Only results and statuses must be handled; the other calls
 * have defaults, so an app class may implement just the first two.
 */
public interface XSRMPracticeResultDelegate {
    void onPracticeResult(XSRMPracticeResult result);

    void onPracticeStatus(XSPracticeStatus status);

    /**
     * The views ask before starting (action 0) and tell of exit, report and other buttons. False
     * vetoes a start; the default lets it go ahead, as when no delegate is set.
     */
    default boolean onPracticeAction(int action) {
        return true;
    }

    default void playVideo(int type) {}

    default void showPopup(int type) {}
}
