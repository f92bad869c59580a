/*
 * Returns a blurred copy of a Glide bitmap at the same size. transform copies the pixels into an
 * int array and runs blur along rows and then columns three times, switching between two buffers.
 * It writes the result into a pooled ARGB_8888 bitmap. equals, hashCode and the disk cache key
 * depend only on the radius.
 */
package com.belritix.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Blurs a picture (the cover art behind the audio players). A box blur run three times in each
 * direction, which comes close to a Gaussian blur of the given radius, done in Java so it needs
 * no RenderScript.
 */
public class MyBlurTransformation extends BitmapTransformation {
    /**
     * Starts the disk cache key and seeds hashCode, so changing it leaves earlier cached results
     * unmatched.
     */
    private static final String ID = "com.belritix.helpers.MyBlurTransformation";

    private final int radius;

    public MyBlurTransformation(Context context, int radius) {
        super();
        // Radii below one become one, so the window always spans at least three pixels.
        this.radius = Math.max(1, radius);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        int[] pixels = new int[w * h];
        toTransform.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass goes from pixels to tmp by rows, then from tmp to pixels by columns, so the
        // finished blur ends in pixels.
        for (int pass = 0; pass < 3; pass++) {
            blur(pixels, tmp, w, h, radius, true);
            blur(tmp, pixels, w, h, radius, false);
        }
        // The output size is the source size; outWidth and outHeight are not read.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** One box blur pass along rows (horizontal) or columns, from src into dst. */
    private static void blur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // Seeds the sums with the window centred on position 0, with edge pixels repeated.
                // For example, r = 2 counts the first pixel three times.
                int p = src[index(line, Math.min(Math.max(i, 0), len - 1), w, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            int n = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                // Integer division floors each channel average. With r = 1, sums 10+10+11 give
                // 31/3 = 10.
                dst[index(line, i, w, horizontal)] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                // Slides the window one step: it drops the pixel at i - r and adds the one at i +
                // r + 1, both clamped to the line.
                int out = src[index(line, Math.max(i - r, 0), w, horizontal)];
                int in = src[index(line, Math.min(i + r + 1, len - 1), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MyBlurTransformation && ((MyBlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }
}
