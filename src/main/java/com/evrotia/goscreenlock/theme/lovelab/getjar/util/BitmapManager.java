/*
 * One shared instance decodes a drawable resource afresh on every call, with no caching.
 * BitmapFactory returns null when the resource cannot be decoded.
 */
package com.evrotia.goscreenlock.theme.lovelab.getjar.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片加载
 */
public final class BitmapManager {
    private static final BitmapManager instance = new BitmapManager();

    public static BitmapManager getInstance() {
        return instance;
    }

    public Bitmap loadBitmap(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }
}
