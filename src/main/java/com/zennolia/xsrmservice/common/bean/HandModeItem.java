package com.zennolia.xsrmservice.common.bean;

import com.zennolia.xsrmservice.model.Track2;

/**
 * One row of the hand-mode picker: a phrase group's title and its right, left and both-hands tracks (null when the
 * group has none), which hands it offers, which one is chosen, whether the row is the selected one and unfolded.
 */
public class HandModeItem {
    public String title;

    public Track2 rightTrack;
    public Track2 leftTrack;
    public Track2 bothTrack;

    public boolean rightEnabled;
    public boolean leftEnabled;
    public boolean bothEnabled;

    public boolean rightSelected;
    public boolean leftSelected;
    public boolean bothSelected;

    public boolean selected;
    public boolean expanded;
}
