package com.zennolia.xsrmservice.anim;

import com.zennolia.xsrmservice.render.LayerRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Lane extends Track {
    public Set<Integer> keys = new HashSet<>();
    public List<Marker> markers = new ArrayList<>();
    /** Effects shown on the lane; cleared with the markers when the practice restarts. */
    public List<Marker> effects = new ArrayList<>();
    public LayerRenderer shape;
    /** Size of the score drawn in the lane (shape), beside the lane's own size. */
    public float contentWidth, contentHeight;
    /**
     * Track raises a frameCount below 1 to 1; keys and markers start empty.
     */
    public Lane(int frameCount) { super(frameCount); }
}
