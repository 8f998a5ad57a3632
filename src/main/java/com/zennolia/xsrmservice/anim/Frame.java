/*
 * One animation frame: a region, its texture, and a time that Track.latestFrame compares.
 */
package com.zennolia.xsrmservice.anim;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Frame {
    public TextureRegion region;
    public Texture texture;
    public long time;
}
