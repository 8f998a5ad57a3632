/*
 * Builds the start-up state of a bubble-rise scene when run, reading and writing fields of the
 * given BubbleRiseCommonView_gdx. Each control view that exists is bound to a numbered slot
 * through controller.findButton, and the returned FrameImage is stored in imageMap under that
 * view. After all bindings the controller lays out its actors and sets the checked state of slots
 * 4 and 9. The key layout is then built, the background texture is loaded if it is not already
 * set, and a one-frame background Track becomes the level. Practice textures are loaded last, and
 * the controller is left paused.
 */
package com.zennolia.xsrmservice.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.anim.Frame;
import com.zennolia.xsrmservice.anim.FrameImage;
import com.zennolia.xsrmservice.anim.Track;
import com.zennolia.xsrmservice.render.DisplayConfig;

class BubbleRiseInitTask implements Runnable {

    /**
     * The scene whose fields drive every step; imageMap, backgroundTexture and backgroundRegion
     * are written here.
     */
    final BubbleRiseCommonView_gdx view;

    BubbleRiseInitTask(BubbleRiseCommonView_gdx controller) {
        this.view = controller;
    }

    @Override
    public void run() {

        // Slots used: 0 for decrease, 1 for increase, 4 for black key, 6 for high score and 7 for
        // fingering; a null view skips both the binding and its imageMap entry.
        if(view.decreaseButton != null){
            FrameImage leftProgress = view.controller.findButton(view.decreaseButton, 0);
            view.imageMap.put(view.decreaseButton, leftProgress);
        }

        if(view.increaseButton != null){
            FrameImage rightProgress = view.controller.findButton(view.increaseButton, 1);
            view.imageMap.put(view.increaseButton, rightProgress);
        }

        if(view.blackKeyButton != null){
            FrameImage toggleProgress = view.controller.findButton(view.blackKeyButton, 4);
            view.imageMap.put(view.blackKeyButton, toggleProgress);
        }

        if(view.highScoreIcon != null){
            // The wide judge image (slot 15) is placed over the score icon before it is bound to slot 6.
            view.controller.attachViewAt(view.highScoreIcon, 15);
            FrameImage view_score1 = view.controller.findButton(view.highScoreIcon, 6);
            view.imageMap.put(view.highScoreIcon, view_score1);
        }

        if(view.fingeringButton != null){
            FrameImage view_score2 = view.controller.findButton(view.fingeringButton, 7);
            view.imageMap.put(view.fingeringButton, view_score2);
        }

        if(view.tempoText != null){
            // The tempo text is attached without a slot number and gets no imageMap entry.
            view.controller.attachView(view.tempoText);
        }

        if(view.showMidiButton){
            // Bound only when showMidiButton is set; midiButton is not null-checked.
            view.controller.findButton(view.midiButton, 9);
        }


        // layoutActors runs after all bindings; slots 4 and 9 are then enabled from the black-key
        // highlighting and the MIDI keyboard setting.
        view.controller.layoutActors();
        view.controller.setButtonChecked(4, DisplayConfig.selected);
        view.controller.setButtonChecked(9, XSRMService.getUseMidiKeyboard());

        // Runs after layoutActors, so the key layout is built once the bound actors have been laid
        // out.
        BubbleRiseCommonView_gdx.buildKeyLayout(view);

        // The texture is created only when none exists yet; otherwise the backgroundRegion already
        // held is reused. For example, densityFolder "xhdpi" loads
        // "mipmap-xhdpi/ziyoutanzou_hg.png".
        if(view.backgroundTexture == null){
            view.backgroundTexture = new Texture(Gdx.files.internal("mipmap-"+ view.densityFolder +"/ziyoutanzou_hg.png"));
            // Linear filtering for both minification and magnification smooths the image when it
            // is stretched to the layout size.
            view.backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The region covers the whole texture, from 0,0 to its full width and height.
            view.backgroundRegion = new TextureRegion(view.backgroundTexture, view.backgroundTexture.getWidth(), view.backgroundTexture.getHeight());
        }

        Texture bgTexture = view.backgroundRegion.getTexture();
        // One frame at the origin, sized to the layout width and the scene's viewHeight.
        Track bgTrack = new Track(1);
        bgTrack.x = 0;
        bgTrack.y = 0;
        bgTrack.width = (float) view.layoutMetrics.width;
        bgTrack.height = (float) view.viewHeight;
        Frame bgFrame = bgTrack.frames[0];
        bgFrame.texture = bgTexture;
        bgFrame.region = view.backgroundRegion;
        // The frame's time is stamped with the current wall-clock time in milliseconds.
        bgFrame.time = System.currentTimeMillis();
        view.controller.setLevel(bgTrack);

        // Practice textures are loaded only after the background level is set.
        view.loadPracticeTextures();

        // Left paused, so the scene does not advance until something unpauses the controller.
        view.controller.setPaused(true);
    }
}
