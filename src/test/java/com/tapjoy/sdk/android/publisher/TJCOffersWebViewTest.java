/*
 * Drives TJCOffersWebView in Robolectric against the shared points object h.a() and a local
 * PriceServer that records each posted price log. h.a() returns one instance for the whole JVM, so
 * each test resets the balance first. The server starts before each test and stops after it, so
 * the next test can bind the same port. Buying and earning are checked end to end: the alert, the
 * saved purchase flag, the broadcast reply and the posted record. That record is decrypted with
 * the same AES scheme that Crypto uses.
 */
package com.tapjoy.sdk.android.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.lovelab.getjar.AppConfig;
import com.evrotia.goscreenlock.theme.lovelab.getjar.CoinManager;
import com.evrotia.goscreenlock.theme.lovelab.getjar.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import store.example.PriceServer;

@RunWith(RobolectricTestRunner.class)
public class TJCOffersWebViewTest {
    /**
     * Used by decrypt, so the posted bodies read back as records only if they were encrypted under
     * this same key.
     */
    private static final String KEY = "CRYPTO_KEY_PLACEHOLDER";
    private PriceServer priceServer;

    @Before
    public void startPriceServer() throws Exception {
        // Without this reset, a balance left by an earlier test would carry over.
        h.a().points = 0;
        // Listens on loopback port 80.
        priceServer = new PriceServer(80);
    }

    @After
    public void stopPriceServer() {
        priceServer.stop();
    }

    @Test
    public void opensTheOffersWithPriceAndBalance() {
        TJCOffersWebView offers = open();
        // The space in "a 1" arrives encoded as %20, and USER_ID becomes publisher_user_id.
        assertEquals("https://ws.tapjoyads.com/get_offers/webpage?app_id=a%201&publisher_user_id=u1",
                shadowOf((WebView) ReflectionHelpers.getField(offers, "webView")).getLastLoadedUrl());
        assertEquals(String.valueOf(AppConfig.coinPrice),
                ((TextView) offers.findViewById(R.id.coinsnum)).getText().toString());
        // The balance is shown with one space on each side; h answers 0 here.
        assertEquals(" 0 ", offers.userCoinText.getText().toString());
        assertTrue(offers.findViewById(R.id.buytheme).isShown());

        Intent ad = new Intent(RuntimeEnvironment.getApplication(), TJCOffersWebView.class)
                .putExtra("DISPLAY_AD_URL", "https://ads.example/ad 1");
        TJCOffersWebView adView = Robolectric.buildActivity(TJCOffersWebView.class, ad).setup().get();
        // This ad URL is loaded instead, with its space encoded the same way.
        assertEquals("https://ads.example/ad%201",
                shadowOf((WebView) ReflectionHelpers.getField(adView, "webView")).getLastLoadedUrl());

        // Started with no extras, the screen still opens and can buy.
        TJCOffersWebView bare = Robolectric.buildActivity(TJCOffersWebView.class,
                new Intent(RuntimeEnvironment.getApplication(), TJCOffersWebView.class)).setup().get();
        assertTrue(bare.findViewById(R.id.buytheme).isShown());
    }

    @Test
    public void offlineShowsTheErrorLayoutAndRefusesToBuy() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        TJCOffersWebView offers = open();
        // Offline, the activity shows its error layout, which has no buy button.
        assertNull(offers.findViewById(R.id.buytheme));
        assertEquals(offers.getString(R.string.tapjoy_no_net),
                ((TextView) ((ViewGroup) ((ViewGroup) offers.findViewById(android.R.id.content))
                        .getChildAt(0)).getChildAt(0)).getText().toString());

        // buyButton still exists as a field, so a click can be simulated even though it is not on
        // screen. The click is refused with the same no-network message, and the button stays
        // enabled.
        offers.onClick(offers.buyButton);
        assertEquals(offers.getString(R.string.tapjoy_no_net), alertMessage());
        assertTrue(offers.buyButton.isEnabled());
    }

    @Test
    public void buysTheThemeOnlyWithEnoughCoins() throws Exception {
        TJCOffersWebView offers = open();
        offers.buyButton.performClick();
        idle();
        assertEquals(offers.getString(R.string.tapjoy_no_enough_coins), alertMessage());
        assertTrue(offers.buyButton.isEnabled());
        assertFalse(offers.isFinishing());
        // A 0-second poll returns at once, so no price log may have been posted for a refused
        // purchase.
        assertNull(priceServer.nextBody(0));

        // Exactly the price, 100, is enough, and h's spend leaves a balance of 0.
        h.a().points = AppConfig.coinPrice;
        offers.buyButton.performClick();
        idle();
        assertTrue(offers.getSharedPreferences(CoinManager.PREFS, Context.MODE_PRIVATE)
                .getBoolean(CoinManager.PURCHASED, false));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The host hears of the purchase through this broadcast, with state "success".
        assertEquals("com.evrotia.goscreenlock.action.getJarResponse", sent.get(0).getAction());
        assertEquals("success", sent.get(0).getStringExtra("state"));
        assertTrue(offers.isFinishing());
        // Waits up to 10 seconds for the log. A purchase records counts 1, paymentssum 0 and
        // totalcoins 0.
        assertEquals(record(offers, 1, 0, 0), decrypt(priceServer.nextBody(10)));
    }

    @Test
    public void earnedPointsAreLogged() throws Exception {
        TJCOffersWebView offers = open();
        // h calls the notifier the activity registered, which reaches its earned-points handler.
        h.a().award(5);
        idle();
        // The record holds 1 and 1 in the paymentssum and totalcoins columns, not the 5 points
        // awarded.
        assertEquals(record(offers, 0, 1, 1), decrypt(priceServer.nextBody(10)));
    }

    private static TJCOffersWebView open() {
        // The space in app_id checks the URL encoding.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TJCOffersWebView.class)
                .putExtra("URL_PARAMS", "app_id=a 1").putExtra("USER_ID", "u1");
        TJCOffersWebView offers = Robolectric.buildActivity(TJCOffersWebView.class, intent).setup().get();
        idle();
        return offers;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertMessage() {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return shadowOf(alert).getMessage().toString();
    }

    private static String record(Context context, int counts, int paymentssum, int totalcoins) {
        // Fields are joined by "||", with one more at the end: for example
        // lovelab||us||package||1||0||0||100, then seven -1 columns. A US default locale gives
        // "us".
        return AppConfig.appCode + "||" + java.util.Locale.getDefault().getCountry().toLowerCase() + "||"
                + context.getPackageName() + "||" + counts + "||" + paymentssum + "||" + totalcoins
                + "||" + AppConfig.coinPrice + "||-1||-1||-1||-1||-1||-1||-1||";
    }

    private static String decrypt(String body) throws Exception {
        // A null body means the 10-second poll timed out; this fails clearly instead of inside the
        // decoder.
        assertNotEquals(null, body);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Same scheme as Crypto.encrypt: AES, ECB mode and PKCS5 padding under the SHA-256 digest
        // of KEY.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(KEY.getBytes(StandardCharsets.UTF_8)), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
    }
}
