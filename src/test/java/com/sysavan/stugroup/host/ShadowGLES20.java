package com.sysavan.stugroup.host;

import android.opengl.GLES20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host gap: the GPU. The host's GL is this stand-in for the platform's GL entry point android.opengl.GLES20, which
 * libGDX's AndroidGL20 and the project's own GL calls go through: it draws nothing and answers what the scenes ask
 * (shaders compile and link, ids handed out, version strings); every other call does nothing, as Robolectric makes
 * the platform's GL natives. Registered in robolectric.properties.
 */
@Implements(value = GLES20.class)
public class ShadowGLES20 {
    private static final AtomicInteger ids = new AtomicInteger();

    @Implementation
    protected static int glCreateShader(int type) {
        return ids.incrementAndGet();
    }

    @Implementation
    protected static int glCreateProgram() {
        return ids.incrementAndGet();
    }

    @Implementation
    protected static void glGenTextures(int n, int[] out, int offset) {
        for (int i = 0; i < n; i++) out[offset + i] = ids.incrementAndGet();
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] out, int offset) {
        glGenTextures(n, out, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] out, int offset) {
        glGenTextures(n, out, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] out, int offset) {
        glGenTextures(n, out, offset);
    }

    /** Compile and link status true; no active attributes or uniforms (libGDX then asks for each location). */
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0 host" : name == GLES20.GL_EXTENSIONS ? "" : "host";
    }

    /** The GL10 a GLSurfaceView renderer is handed: its strings from the stand-in above, other calls do nothing. */
    static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? glGetString((int) args[0]) : null);
    }

    /**
     * libGDX's Android graphics asks EGL (javax.microedition.khronos.egl, outside the sandbox, native) whether
     * OpenGL ES 2.0 exists and for the surface's context and config: the host has ES 2.0 (the stand-in above), and
     * its first surface sets up GL, ppi and insets as on a device, without the EGL queries. Its first frame time is
     * taken from the clock its frames read (instrumented, its System.nanoTime is the host's, ShadowSystem's), so the
     * first frame's delta is not the gap between two clocks.
     */
    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class ShadowAndroidGraphics {
        @RealObject private Object real;

        @Implementation
        protected boolean checkGL20() {
            return true;
        }

        @Implementation
        protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
            ReflectionHelpers.callInstanceMethod(real, "setupGL", ReflectionHelpers.ClassParameter.from(GL10.class, gl));
            ReflectionHelpers.callInstanceMethod(real, "updatePpi");
            ReflectionHelpers.callInstanceMethod(real, "updateSafeAreaInsets");
            ReflectionHelpers.setField(real, "lastFrameTime", ShadowSystem.nanoTime());
        }
    }
}
