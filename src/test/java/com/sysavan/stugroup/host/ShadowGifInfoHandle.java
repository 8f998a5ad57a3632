package com.sysavan.stugroup.host;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

/**
 * Host gap: android-gif-drawable's native decoder (libpl_droidsonroids_gif.so) can't load on the JVM. This shadow of
 * the real pl.droidsonroids.gif.GifInfoHandle skips loading it and answers every open with the library's own
 * "could not open" error, so GifImageView takes its fallback and shows the picture through the platform's decoder
 * (not animated on the host). Registered in robolectric.properties.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static GifIOException cannotOpen() {
        return ReflectionHelpers.callConstructor(GifIOException.class,
                ReflectionHelpers.ClassParameter.from(int.class, ReflectionHelpers.<Integer>getField(GifError.OPEN_FAILED, "errorCode")),
                ReflectionHelpers.ClassParameter.from(String.class, "no native decoder on the host"));
    }

    @Implementation
    protected static long openNativeFileDescriptor(int fd, long offset) throws GifIOException {
        throw cannotOpen();
    }

    @Implementation
    protected static int extractNativeFileDescriptor(FileDescriptor fd, boolean close) throws GifIOException {
        throw cannotOpen();
    }

    @Implementation
    protected static int createTempNativeFileDescriptor() throws GifIOException {
        throw cannotOpen();
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws GifIOException {
        throw cannotOpen();
    }

    @Implementation
    protected static long openDirectByteBuffer(ByteBuffer buffer) throws GifIOException {
        throw cannotOpen();
    }

    @Implementation
    protected static long openStream(InputStream stream) throws GifIOException {
        throw cannotOpen();
    }

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        throw cannotOpen();
    }
}
