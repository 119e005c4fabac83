/*
 * Plays the host locker's part against the real theme in Robolectric. It listens for the unlock
 * broadcast, shows LoveLabView, lets the animation run, and drags the wheel from its centre down
 * to the state icon before letting go. It then opens the offers activity and prints the URL its
 * WebView loaded. At 360dp and xhdpi the screen is 720 pixels wide, so design coordinates come out
 * unscaled. Native graphics make the screenshots hold real pixels.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.evrotia.goscreenlock.theme.lovelab.getjar.util.DrawUtils;
import com.evrotia.goscreenlock.theme.lovelab.getjar.util.UnlockUtils;
import com.evrotia.goscreenlock.theme.lovelab.getjar.view.LoveLabView;
import com.tapjoy.sdk.android.publisher.TJCOffersWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the locker app's part: shows the theme on a 720-pixel-wide screen, drags the wheel into
 * the unlock zone, and opens the offers screen. Run with: mvn -q test -Dtest=LockScreenHost
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenHost {

    @Test
    public void run() throws IOException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Prints the target each unlock broadcast carries; a plain unlock prints "null".
        host.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("host received " + intent.getAction() + " target="
                        + intent.getStringExtra(UnlockUtils.EXTRA_TARGET));
            }
        }, new IntentFilter(UnlockUtils.ACTION_UNLOCK), Context.RECEIVER_EXPORTED);

        LoveLabView lockScreen = new LoveLabView(host);
        host.setContentView(lockScreen);
        // Four seconds of looper time run about 80 of the view's 50 ms animation frames before the
        // drag starts.
        idle(Duration.ofSeconds(4));

        // Child 5 is the wheel, because LoveLabView adds the heart, the two bars and the two water
        // views first.
        View wheel = lockScreen.getChildAt(5);
        // Positions below are in view space, and the status-bar height is added to each Y, as
        // LoveLabViewTest does. The offset is zero when the window is full screen.
        int statusBar = lockScreen.fullScreen ? 0 : DrawUtils.getStatusBarHeight(host);
        int x = lockScreen.center.x;
        int fromY = lockScreen.center.y + statusBar;
        // Ends at the state icon's centre, 860 + 120 / 2 = 920, which is below the wheel's bottom
        // at 820.
        int toY = lockScreen.stateIcon.getTop() + lockScreen.stateIcon.getHeight() / 2 + statusBar;
        touch(wheel, MotionEvent.ACTION_DOWN, x, fromY);
        // Five moves of 250 / 5 = 50 pixels each reach 720, 770, 820, 870 and 920 before the
        // offset, 50 ms apart.
        for (int step = 1; step <= 5; step++) {
            touch(wheel, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 5);
            idle(Duration.ofMillis(50));
        }
        // Taken before the release so the image shows the turned wheel and the zone highlights.
        screenshot(host, "target/lockscreen.png");
        touch(wheel, MotionEvent.ACTION_UP, x, toY);
        // Runs only the tasks already due, such as delivering the broadcast, without moving the
        // clock.
        idle(Duration.ZERO);

        Intent intent = new Intent(host, TJCOffersWebView.class)
                .putExtra("URL_PARAMS", "app_id=lovelab").putExtra("USER_ID", "host-user");
        TJCOffersWebView offers = Robolectric.buildActivity(TJCOffersWebView.class, intent).setup().get();
        idle(Duration.ZERO);
        WebView webView = ReflectionHelpers.getField(offers, "webView");
        System.out.println("offers WebView loads " + shadowOf(webView).getLastLoadedUrl());
        screenshot(offers, "target/offers.png");
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void touch(View view, int action, int rawX, int rawY) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The event goes straight to the view, so
        // no parent shifts its coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored; target/ must exist or the stream
            // throws.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
