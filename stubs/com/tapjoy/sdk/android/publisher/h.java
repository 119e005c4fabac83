package com.tapjoy.sdk.android.publisher;

/**
 * Stand-in for the offer-wall SDK's points service, a billing service that is not rebuilt here.
 * It answers unpaid: the balance starts at 0 and no offer earns points; only a test's own call
 * gives some (award, or points set directly).
 */
public final class h {
	static final String CURRENCY = "Coins";
	private static final h instance = new h();

	int points = 0;
	private ag earnedNotifier;

	public static h a() {
		return instance;
	}

	/** Sets who hears of points earned. */
	public void a(ag notifier) {
		earnedNotifier = notifier;
	}

	/** Sets who hears of videos; there are none here. */
	public void a(p notifier) {
	}

	/** Asks for the balance. */
	public void a(y notifier) {
		notifier.a(CURRENCY, points);
	}

	/** Spends points; fails when the balance is too low. */
	public void a(int amount, z notifier) {
		if (amount > points) {
			notifier.b("Balance " + points + " is below " + amount);
		} else {
			points -= amount;
			notifier.b(CURRENCY, points);
		}
	}

	/** Gives points, as a completed offer would. */
	public void award(int amount) {
		points += amount;
		if (earnedNotifier != null) {
			earnedNotifier.a(amount);
		}
	}
}
