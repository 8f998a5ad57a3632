/*
 * A scene2d Image that switches between an idle region and an active region, both given by
 * setFrames. setActive, showIdle and showActive swap the drawable and record the shown region;
 * they change nothing when the region they need is null. isShowingSecond is true whenever the
 * recorded region is the very object in the active slot, even if setRegion put it there. The
 * listener is called only through notifyListener, never on a switch.
 */
package com.zennolia.xsrmservice.anim;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class FrameImage extends Image {
    private TextureRegion region;
    /**
     * Only slot 0 (idle) and slot 1 (active) are ever used.
     */
    private TextureRegion[] frames = new TextureRegion[3];
    private FrameListener listener;
    public interface FrameListener { void onChanged(Image image); }
    public TextureRegion getRegion() { return region; }
    public void setRegion(TextureRegion tr) {
        this.region = tr;
        setDrawable(new TextureRegionDrawable(tr));
    }
    public void setFrames(TextureRegion first, TextureRegion second) {
        frames[0] = first;
        frames[1] = second;
    }
    public void setListener(FrameListener listener) {
        this.listener = listener;
    }
    public void setActive(boolean active) {
        if (active) {
            if (frames[1] != null) {
                region = frames[1];
                setDrawable(new TextureRegionDrawable(frames[1]));
            }
        } else {
            if (frames[0] != null) {
                region = frames[0];
                setDrawable(new TextureRegionDrawable(frames[0]));
            }
        }
    }
    public void notifyListener() {
        if (listener != null) listener.onChanged(this);
    }
    public void showIdle() {
        if (frames[0] != null) {
            region = frames[0];
            setDrawable(new TextureRegionDrawable(frames[0]));
        }
    }
    public void showActive() {
        if (frames[1] != null) {
            region = frames[1];
            setDrawable(new TextureRegionDrawable(frames[1]));
        }
    }
    public boolean isShowingSecond() {
        if (region == null) return false;
        if (frames[1] == null) return false;
        // This compares references, so an equal but separate region object counts as not showing.
        return region == frames[1];
    }
    public FrameImage(TextureRegion tr) {
        super(tr);
        this.region = tr;
    }
}
