/*
 * Plays an array of texture regions as a timed animation. Each draw adds the given delta to an
 * internal clock and draws the key frame for that time. Looping is on by default. With looping
 * off, isFinished turns true once the clock passes the total length, and reset rewinds the clock.
 */
package com.zennolia.xsrmservice.anim;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class AnimatedSprite {
    protected Animation animation;
    protected float stateTime;
    protected double x, y;
    protected double width, height;
    protected boolean looping = true;
    protected float duration;
    public AnimatedSprite(float frameDuration, TextureRegion[] frames) {
        Array<TextureRegion> arr = new Array<TextureRegion>();
        for (int i = 0; i < frames.length; i++) arr.add(frames[i]);
        animation = new Animation<TextureRegion>(frameDuration, arr);
        // Total length is frame time times frame count: 0.1 s per frame with 8 frames gives 0.8 s.
        duration = frameDuration * frames.length;
    }

    public void setPosition(double x, double y) { this.x = x; this.y = y; }
    public void setPlayMode(Animation.PlayMode mode) { animation.setPlayMode(mode); }
    // Draws the current frame centered on (x, y).
    public void draw(SpriteBatch batch, float dt) {
        stateTime += dt;
        TextureRegion frame = (TextureRegion) animation.getKeyFrame(stateTime, looping);
        // Width and height start at zero, so they must be set before drawing; createSprite does
        // this.
        batch.draw(frame, (float)(x - width / 2.0), (float)(y - height / 2.0), (float) width, (float) height);
    }
    public void setLooping(boolean l) { looping = l; }
    public boolean isFinished() {
        if (looping) return false;
        // The check is strict, so a clock exactly at the duration is not yet finished.
        return stateTime > duration;
    }
    public void reset() { stateTime = 0f; }
}
