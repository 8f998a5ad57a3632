/*
 * Holds a width-by-height grid stored as one byte per pixel in a single public array.
 */
package com.zennolia.xsrmservice.graphics;

public class PixelBuffer {
    public byte[] pixels;
    public int width;
    public int height;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        int pixelCount = width * height;
        pixels = new byte[pixelCount];
    }
}
