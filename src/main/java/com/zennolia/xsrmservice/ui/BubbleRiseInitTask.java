package com.zennolia.xsrmservice.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.anim.Frame;
import com.zennolia.xsrmservice.anim.ImageProgress;
import com.zennolia.xsrmservice.anim.Track;

class BubbleRiseInitTask implements Runnable {

    final BubbleRiseCommonView_gdx view;

    BubbleRiseInitTask(BubbleRiseCommonView_gdx controller) {
        this.view = controller;
    }

    @Override
    public void run() {

        // Each icon is bound only if present, to its own slot: 0, 1, 4, 6 and 7. Its progress is
        // stored by icon.
        if(view.leftIcon != null){
            ImageProgress leftProgress = view.controller.bindIcon(view.leftIcon, 0);
            view.iconProgressMap.put(view.leftIcon, leftProgress);
        }

        if(view.rightIcon != null){
            ImageProgress rightProgress = view.controller.bindIcon(view.rightIcon, 1);
            view.iconProgressMap.put(view.rightIcon, rightProgress);
        }

        if(view.toggleIcon != null){
            ImageProgress toggleProgress = view.controller.bindIcon(view.toggleIcon, 4);
            view.iconProgressMap.put(view.toggleIcon, toggleProgress);
        }

        if(view.highScoreIcon != null){
            // Padding is set before the score icon is bound to slot 6.
            view.controller.setIconPadding(view.highScoreIcon, 15);
            ImageProgress view_score1 = view.controller.bindIcon(view.highScoreIcon, 6);
            view.iconProgressMap.put(view.highScoreIcon, view_score1);
        }

        if(view.extraScoreIcon != null){
            ImageProgress view_score2 = view.controller.bindIcon(view.extraScoreIcon, 7);
            view.iconProgressMap.put(view.extraScoreIcon, view_score2);
        }

        if(view.scoreLabel != null){
            view.controller.bindLabel(view.scoreLabel);
        }

        if(view.showMidiIcon){
            // Bound only when showMidiIcon is set; midiIcon is not null-checked.
            view.controller.bindIcon(view.midiIcon, 9);
        }


        // Refresh runs after all bindings; slots 4 and 9 are then enabled from toggleState and the
        // MIDI keyboard setting.
        view.controller.refresh();
        view.controller.setIconEnabled(4, view.toggleState);
        view.controller.setIconEnabled(9, XSRMService.getUseMidiKeyboard());

        BubbleRiseCommonView_gdx.initScene(view);

        // The background texture is loaded once per view from the density-specific mipmap folder
        // and reused on later runs.
        if(view.backgroundTexture == null){
            view.backgroundTexture = new Texture(Gdx.files.internal("mipmap-"+ view.mipmapDensity +"/ziyoutanzou_hg.png"));
            view.backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            view.backgroundRegion = new TextureRegion(view.backgroundTexture, view.backgroundTexture.getWidth(), view.backgroundTexture.getHeight());
        }

        Texture bgTexture = view.backgroundRegion.getTexture();
        // One frame at the origin, sized to the viewport width and backgroundHeight.
        Track bgTrack = new Track(1);
        bgTrack.x = 0;
        bgTrack.y = 0;
        bgTrack.width = (float) view.viewport.width;
        bgTrack.height = (float) view.backgroundHeight;
        Frame bgFrame = bgTrack.frames[0];
        bgFrame.texture = bgTexture;
        bgFrame.region = view.backgroundRegion;
        bgFrame.time = System.currentTimeMillis();
        view.controller.addTrack(bgTrack);

        view.startScene();

        // Marked ready last, after the scene has started and all tracks are added.
        view.controller.setReady(true);
    }
}
