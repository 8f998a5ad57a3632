package com.sysavan.stugroup.host;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Host gap: the GL thread. A GLSurfaceView never renders under Robolectric (no surface, no EGL), so this shadow
 * runs its renderer on a host GL thread as the device's would: while the view is in a window and laid out, the
 * surface is created and sized from the view, then each step of the thread's loop runs the queued events and, while
 * not paused, one frame (continuously, or when asked for). onPause/onResume stop and restart the frames; GL calls go
 * to the GL stand-in (ShadowGLES20). The threads end with each test. Registered in robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {
    private static final List<ShadowGLSurfaceView> running = new ArrayList<>();

    @RealObject private GLSurfaceView view;
    private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<>();
    private Thread thread;
    private volatile boolean paused;
    private volatile boolean requested = true;
    private volatile boolean exit;
    private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    @Resetter
    public static void endThreads() {
        synchronized (running) {
            for (ShadowGLSurfaceView host : running) host.exit = true;
            for (ShadowGLSurfaceView host : running) {
                try {
                    host.thread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            running.clear();
        }
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        thread = new Thread(() -> loop(renderer), "GLThread host");
        synchronized (running) {
            running.add(this);
        }
        thread.start();
    }

    private void loop(GLSurfaceView.Renderer renderer) {
        GL10 gl = ShadowGLES20.gl10();
        int width = 0;
        int height = 0;
        while (!exit) {
            Runnable event;
            try {
                event = events.poll(16, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (event != null) {
                event.run();
                continue;
            }
            if (paused || !view.isAttachedToWindow() || view.getWidth() == 0) continue;
            if (width == 0) renderer.onSurfaceCreated(gl, null);
            if (width != view.getWidth() || height != view.getHeight()) {
                width = view.getWidth();
                height = view.getHeight();
                renderer.onSurfaceChanged(gl, width, height);
            }
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || requested) {
                requested = false;
                renderer.onDrawFrame(gl);
            }
        }
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        events.add(event);
    }

    @Implementation
    protected void setRenderMode(int mode) {
        renderMode = mode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        requested = true;
    }

    @Implementation
    @Override
    protected void onPause() {
        paused = true;
    }

    @Implementation
    @Override
    protected void onResume() {
        paused = false;
    }
}
