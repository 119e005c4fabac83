/*
 * Gives the user short touch feedback and tells the host locker which way the wheel was released,
 * through an implicit broadcast that any registered receiver gets.
 */
package com.evrotia.goscreenlock.theme.lovelab.getjar.util;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

public final class UnlockUtils {
    /** Received by the locker app that hosts this theme. */
    public static final String ACTION_UNLOCK = "com.evrotia.goscreenlock.action.unlock";
    /** null to unlock, "phone" or "sms" to open that app. */
    public static final String EXTRA_TARGET = "target";

    /** 短振动 */
    public static void vibrate2(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 40 ms; without a vibrator service nothing happens.
            vibrator.vibrate(40);
        }
    }

    /** 通知锁屏程序解锁 */
    public static void broadcastUnlock(Context context, String target) {
        Intent intent = new Intent(ACTION_UNLOCK);
        // A null target is still stored as a key with a null value, so hasExtra is true even for a
        // plain unlock, which LoveLabViewTest checks.
        intent.putExtra(EXTRA_TARGET, target);
        context.sendBroadcast(intent);
    }
}
