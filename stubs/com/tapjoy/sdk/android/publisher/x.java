package com.tapjoy.sdk.android.publisher;

import android.util.Log;

/** Stand-in for the offer-wall SDK's logger. */
public final class x {
	public static void a(String tag, String message) {
		Log.d(tag, message);
	}

	public static void b(String tag, String message) {
		Log.e(tag, message);
	}
}
