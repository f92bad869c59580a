/*
 * Crops bitmaps to a circle for Glide through TransformationUtils.circleCrop; every instance is
 * equal, hashes alike and feeds the same fixed ID into the cache key, so Glide treats all
 * instances as one transformation and reuses its cached results.
 */
package com.belritix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops a picture to a circle (user thumbnails).
 */
public class GlideCircleTransform extends BitmapTransformation {
    /**
     * Hashed into Glide's cache keys; changing it stops pictures cached under the old text from
     * matching.
     */
    private static final String ID = "com.belritix.core.GlideCircleTransform";

    public GlideCircleTransform(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Any two instances are equal, as they share one ID and hashCode.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
