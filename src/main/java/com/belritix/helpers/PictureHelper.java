package com.belritix.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.StockedSite;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;

import data.Session;

/**
 * Pictures the box serves by key (DomoBox/Picture/GetTrueContent).
 */
public final class PictureHelper {

    private PictureHelper() {
    }

    /**
     * Loads the box picture pictureKey of the current site into imageView:
     * {prefix}DomoBox/Picture/GetTrueContent?session_key=K&picture_key=P&size_dtyp=size
     * (e.g. size "BASE" or "MOBILE"). placeholderResId (0: none) shows while loading and on error;
     * transformation (null: none) is applied to the picture; cache false fetches it again each
     * time; listener (null: none) is told the outcome. Nothing happens without a key or a site.
     */
    public static void loadPictureFromServerByKey(Context context, ImageView imageView, String pictureKey, String size,
                                                  int placeholderResId, Transformation<Bitmap> transformation,
                                                  boolean cache, RequestListener<Drawable> listener) {
        StockedSite site = Global.getBaseApplication(context).getCurrentSite();
        if (TextUtils.isEmpty(pictureKey) || site == null) {
            return;
        }
        String url = NetworkManager.GeneratePrefixUrl(context, site) + "DomoBox/Picture/GetTrueContent?"
                + (Session.getInstance().getSessionKey() != null ? "session_key=" + Uri.encode(Session.getInstance().getSessionKey()) + "&" : "")
                + "picture_key=" + Uri.encode(pictureKey) + "&size_dtyp=" + size;

        RequestBuilder<Drawable> request = Glide.with(context).load(url)
                .diskCacheStrategy(cache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                .skipMemoryCache(!cache);
        if (placeholderResId != 0) {
            request = request.placeholder(placeholderResId).error(placeholderResId);
        }
        if (transformation != null) {
            request = request.transform(transformation);
        }
        if (listener != null) {
            request = request.listener(listener);
        }
        request.into(imageView);
    }
}
