/*
 * Runs the libGDX loop that plays gift particle effects on a transparent surface. add posts work
 * to the render thread. That work finds the first .p file in a folder, loads it with the folder's
 * images, centres it on an offset from the screen middle, starts it and records it in playing with
 * its id. render draws every recorded effect each frame. Once an effect is complete, render
 * removes it, broadcasts ACTION_OVER with its id and disposes it. create must run before render,
 * because it makes the batch and installs the back-key handler.
 */
package com.sysavan.stugroup.gdx;

import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Draws the gift particle effects. Each gift folder holds one libGDX particle file (*.p) and the
 * images it names. Every play announces itself with the broadcast
 * "youku.laifeng.broadcast.particlebegin" and its end with ".particleover"; the back key sends
 * ".giftparticle.backkey".
 */
public class GiftParticleEffectView extends ApplicationAdapter {

    public static final String ACTION_BEGIN = "youku.laifeng.broadcast.particlebegin";
    public static final String ACTION_OVER = "youku.laifeng.broadcast.particleover";
    public static final String ACTION_BACK = "youku.laifeng.broadcast.giftparticle.backkey";

    private final Context context;
    /** Effects on screen, each with the id it was added under. */
    private final Map<ParticleEffect, Integer> playing = new IdentityHashMap<>();
    private SpriteBatch batch;

    public GiftParticleEffectView(Context context) {
        this.context = context;
    }

    public static boolean fileIsExist(String path) {
        return path != null && new File(path).exists();
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        // Keeps the back key from going to the system, so keyDown below receives it.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK) {
                    context.sendBroadcast(new Intent(ACTION_BACK));
                    // true marks the back key as handled here; every other key returns false and
                    // goes on.
                    return true;
                }
                return false;
            }
        });
    }

    /** May be called from any thread: the effect is loaded and started on the render thread. */
    void add(int id, String dir, int x, int y) {
        Gdx.app.postRunnable(() -> {
            // ACTION_BEGIN goes out before the folder is checked, and a missing effect file still
            // sends ACTION_OVER, so each add yields one begin and one over.
            context.sendBroadcast(new Intent(ACTION_BEGIN).putExtra("id", id));
            FileHandle effectFile = findEffectFile(dir);
            if (effectFile == null) {
                context.sendBroadcast(new Intent(ACTION_OVER).putExtra("id", id));
                return;
            }
            ParticleEffect effect = new ParticleEffect();
            // Images named by the .p file are looked up in the same folder.
            effect.load(effectFile, Gdx.files.absolute(dir));
            // Example: on a 1080x1920 screen, x=100 and y=-50 place the effect at (640, 910). In
            // libGDX's y-up coordinates, a negative y lies below the middle.
            effect.setPosition(Gdx.graphics.getWidth() / 2f + x, Gdx.graphics.getHeight() / 2f + y);
            effect.start();
            playing.put(effect, id);
        });
    }

    private static FileHandle findEffectFile(String dir) {
        if (!fileIsExist(dir)) {
            return null;
        }
        // When a folder holds several .p files, the first one list() returns wins.
        for (FileHandle f : Gdx.files.absolute(dir).list()) {
            if (f.name().endsWith(".p")) {
                return f;
            }
        }
        return null;
    }

    @Override
    public void render() {
        // Clearing to zero alpha keeps the surface see-through over the activity behind it.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        float delta = Gdx.graphics.getDeltaTime();
        batch.begin();
        for (Iterator<Map.Entry<ParticleEffect, Integer>> it = playing.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ParticleEffect, Integer> e = it.next();
            ParticleEffect effect = e.getKey();
            // draw also advances the effect by delta, the seconds since the last frame.
            effect.draw(batch, delta);
            if (effect.isComplete()) {
                int id = e.getValue();
                // Removing through the iterator is what allows removal during this loop without a
                // ConcurrentModificationException.
                it.remove();
                context.sendBroadcast(new Intent(ACTION_OVER).putExtra("id", id));
                effect.dispose();
            }
        }
        batch.end();
    }

    @Override
    public void dispose() {
        // Effects still playing at shutdown are disposed without an ACTION_OVER broadcast.
        for (ParticleEffect effect : playing.keySet()) {
            effect.dispose();
        }
        playing.clear();
        if (batch != null) {
            batch.dispose();
        }
    }
}
