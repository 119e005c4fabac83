package com.tapjoy.sdk.android.publisher;

/** Stand-in for the offer-wall SDK: hears how a spend of points ended. */
public interface z {
	void b(String currencyName, int pointTotal);

	void b(String error);
}
