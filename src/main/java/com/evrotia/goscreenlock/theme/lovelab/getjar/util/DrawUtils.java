/*
 * Reads the platform status_bar_height dimension in pixels. getIdentifier returns 0 when no such
 * resource exists, and the height is then 0.
 */
package com.evrotia.goscreenlock.theme.lovelab.getjar.util;

import android.content.Context;
import android.content.res.Resources;

public final class DrawUtils {

    /** 状态栏高度，取自系统资源。 */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
