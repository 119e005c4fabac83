package com.tapjoy.sdk.android.publisher;

/**
 * Stand-in for the offer-wall SDK's connection and video state. There is no offer server here:
 * no session is open, no videos are cached and the host's package is not known.
 */
public final class j {
	/** The open session, to reconnect on resume; none here. */
	public static j a() {
		return null;
	}

	/** Reconnects the session. */
	public void b() {
	}

	/** Whether videos are enabled. */
	public static boolean k() {
		return false;
	}

	/** Whether videos are cached on this device. */
	public static boolean j() {
		return false;
	}

	/** The cached videos' offer ids. */
	public static String f() {
		return "";
	}

	/** The connection type, such as "wifi". */
	public static String g() {
		return "";
	}

	/** The package of the application that opened the offers. */
	public static String h() {
		return "";
	}
}
