package com.tapjoy.sdk.android.publisher;

/** Stand-in for the offer-wall SDK: hears of videos (ready, error code, complete). */
public interface p {
	void a();

	void b(int error);

	void b();
}
