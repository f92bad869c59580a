package com.belritix.core;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Glide models of the app.
 */
public final class MyGlideModule {

    private MyGlideModule() {
    }

    /**
     * A picture URL cached under a key of its own ("user_<siteId>_<pictureKey>"), so the cached
     * picture survives a change of the address it is fetched from.
     */
    public static class CustomModelParams extends GlideUrl {
        private final String cacheKey;

        public CustomModelParams(String cacheKey, String url) {
            super(url);
            this.cacheKey = cacheKey;
        }

        @Override
        public String getCacheKey() {
            return cacheKey;
        }
    }
}
