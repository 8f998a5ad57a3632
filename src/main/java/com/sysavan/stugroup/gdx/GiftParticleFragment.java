package com.sysavan.stugroup.gdx;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

/**
 * 礼物粒子动画: the libGDX fragment of GdxPlayActivity, a transparent surface over the screen
 * on which GiftParticleEffectView plays the gift effects.
 */
public class GiftParticleFragment extends AndroidFragmentApplication {

    private GiftParticleEffectView effectView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // 8 bits of alpha so the activity behind shows through
        config.r = config.g = config.b = config.a = 8;
        effectView = new GiftParticleEffectView(getActivity().getApplicationContext());
        View view = initializeForView(effectView, config);
        if (view instanceof SurfaceView) {
            SurfaceView surface = (SurfaceView) view;
            surface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            surface.setZOrderOnTop(true);
        }
        return view;
    }

    /**
     * Plays the effect found in the folder dir, centred on (x, y) pixels from the middle of the
     * screen. id tells the broadcasts of one play from another.
     */
    public void PlayAdd(int id, String dir, int x, int y) {
        if (effectView != null) {
            effectView.add(id, dir, x, y);
        }
    }
}
