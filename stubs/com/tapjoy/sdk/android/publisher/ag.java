package com.tapjoy.sdk.android.publisher;

/** Stand-in for the offer-wall SDK: hears points earned. */
public interface ag {
	void a(int pointValue);
}
