package com.tapjoy.sdk.android.publisher;

/** Stand-in for the offer-wall SDK: hears the point balance. */
public interface y {
	void a(String currencyName, int pointTotal);

	void a(String error);
}
