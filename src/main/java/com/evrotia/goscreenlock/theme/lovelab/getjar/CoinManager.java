/*
 * Keeps one purchase flag in the private "coin" preferences. savePurchase sets it to true and
 * commits it synchronously, leaving commit's result unchecked.
 */
package com.evrotia.goscreenlock.theme.lovelab.getjar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 在应用的偏好设置中记录主题的购买
 */
public final class CoinManager {
	public static final String PREFS = "coin";
	public static final String PURCHASED = "purchased";

	private final SharedPreferences preferences;

	public CoinManager(Context context) {
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void savePurchase() {
		preferences.edit().putBoolean(PURCHASED, true).commit();
	}
}
