/*
 * Checks LoveLabView's layout, drawing, animation lifecycle and wheel gestures inside a
 * Robolectric activity. The 360dp xhdpi screen is 720 pixels wide, the same as the design width,
 * so every expected position is a design coordinate unchanged. Touches go straight to the wheel
 * with the status-bar height added to Y. Releases are judged by the broadcasts the application
 * recorded, each cleared before the next gesture.
 */
package com.evrotia.goscreenlock.theme.lovelab.getjar.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.lovelab.getjar.R;
import com.evrotia.goscreenlock.theme.lovelab.getjar.util.DrawUtils;
import com.evrotia.goscreenlock.theme.lovelab.getjar.util.UnlockUtils;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoveLabViewTest {
    private Activity activity;
    private LoveLabView view;
    private View lunar;
    private int statusBar;

    @Before
    public void showLockScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LoveLabView(activity);
        activity.setContentView(view);
        // Runs the due tasks, layout and the first frame among them, without advancing the clock,
        // so child positions are final before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        lunar = view.getChildAt(5);
        statusBar = view.fullScreen ? 0 : DrawUtils.getStatusBarHeight(activity);
    }

    @Test
    public void showsEveryPartScaledToTheScreen() {
        // The width stored for the bars is the screen's 720 pixels.
        assertEquals(720, DesignSize.designWidth);
        Class<?>[] parts = { CoverBubbleView.class, LeftBubbleView.class, BubbleView.class,
                LeftWaterView.class, WaterView.class, RotatingImageView.class };
        for (int i = 0; i < parts.length; i++) {
            // Index order comes from the constructor's addView calls, and the host relies on index
            // 5 being the wheel.
            assertEquals(parts[i], view.getChildAt(i).getClass());
        }
        assertEquals(view.stateIcon, view.getChildAt(6));
        // Design values 300 and 210 come out unscaled at 720 pixels.
        assertEquals(300, lunar.getWidth());
        assertEquals(210, lunar.getLeft());
        // Alpha is read with >>> 24, which gives 0 to 255. (360, 300) lies in the heart. (140, 50)
        // is inside the heart view's 130..590 by 40..460 box but outside its shape. (360, 750) is
        // on the wheel, which spans 520..820.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The heart's water shows inside the heart cover, nothing outside it; the wheel is drawn.
        assertEquals(255, shot.getPixel(360, 300) >>> 24);
        assertEquals(0, shot.getPixel(140, 50) >>> 24);
        assertEquals(255, shot.getPixel(360, 750) >>> 24);
    }

    @Test
    public void settingTheSameWaterLevelKeepsTheWater() {
        CoverBubbleView heart = (CoverBubbleView) view.getChildAt(0);
        float waterTop = ReflectionHelpers.getField(heart, "waterOffsetY");
        // The level set here must leave waterOffsetY exactly as it was, with no tolerance.
        heart.setWaterLevel(50);
        assertEquals(waterTop, (float) ReflectionHelpers.getField(heart, "waterOffsetY"), 0f);
    }

    @Test
    public void animatesWhileAttachedOnly() {
        LeftBubbleView callBar = view.callBar;
        assertTrue(callBar.initialized);
        assertTrue(view.smsBar.initialized);
        // Cloned so the later read compares against a snapshot; with the same array, an in-place
        // change would always match.
        float[] before = callBar.bubbleY.clone();
        // 500 ms is about ten 50 ms frames, enough for the first bubble to move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(before[0] == callBar.bubbleY[0]);
        assertTrue((Boolean) ReflectionHelpers.getField(view.getChildAt(0), "running"));

        // Replacing the content detaches the lock screen, which must then drop its frame and stop
        // the heart.
        activity.setContentView(new View(activity));
        float[] detached = callBar.bubbleY.clone();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Equal exactly, because no frame may run after detach.
        assertArrayEquals(detached, callBar.bubbleY, 0f);
    }

    @Test
    public void dragTurnsTheWheelAndShowsTheZones() {
        // A touch down at the wheel centre, (360, 670), vibrates at once.
        touch(MotionEvent.ACTION_DOWN, 360, 670);
        assertTrue(shadowOf(vibrator()).isVibrating());
        touch(MotionEvent.ACTION_MOVE, 460, 670);
        // Straight right of the centre reads 90 degrees and straight below reads 180, so the angle
        // runs clockwise from straight up.
        assertEquals(90.0, rotation(), 0.001);

        // (360, 900) is below the wheel's bottom at 820 and within 210..510, which is the unlock
        // zone.
        touch(MotionEvent.ACTION_MOVE, 360, 900);
        assertEquals(180.0, rotation(), 0.0);
        assertTrue(view.callBar.overlayVisible);
        assertTrue(view.smsBar.running);
        assertEquals(R.drawable.lovelab_state_unlock, shadowOf(view.stateIcon.getDrawable()).getCreatedFromResId());

        // Above the wheel every effect turns off and the icon returns to none.
        touch(MotionEvent.ACTION_MOVE, 360, 400);
        assertFalse(view.callBar.overlayVisible);
        assertFalse(view.smsBar.running);
        assertEquals(R.drawable.lovelab_state_none, shadowOf(view.stateIcon.getDrawable()).getCreatedFromResId());
        // x 20 is left of the call zone's edge at 150 and y 600 is within 480..900, so only the
        // call bar lights up.
        touch(MotionEvent.ACTION_MOVE, 20, 600);
        assertTrue(view.callBar.overlayVisible);
        assertFalse(view.smsBar.running);
        // Passes through neutral first so the sms check starts from a cleared state.
        touch(MotionEvent.ACTION_MOVE, 360, 400);
        touch(MotionEvent.ACTION_MOVE, 700, 600);
        assertTrue(view.smsBar.running);

        touch(MotionEvent.ACTION_UP, 700, 600);
        // Releasing resets the wheel to 0 degrees and stops the sms bar.
        assertEquals(0.0, rotation(), 0.0);
        assertFalse(view.smsBar.running);
    }

    @Test
    public void releaseOnATargetTellsTheHost() {
        // The unlock zone sends a null target. x -5, off the left edge, still counts as the call
        // zone, and y 890 lies within the sms zone's 480..900.
        assertEquals(null, releaseAt(360, 900).getStringExtra(UnlockUtils.EXTRA_TARGET));
        assertEquals("phone", releaseAt(-5, 600).getStringExtra(UnlockUtils.EXTRA_TARGET));
        assertEquals("sms", releaseAt(719, 890).getStringExtra(UnlockUtils.EXTRA_TARGET));
    }

    @Test
    public void releaseOutsideEveryZoneSendsNothing() {
        // Above the wheel, at the edges just above and below the bars, below the wheel but left
        // of the unlock zone.
        int[][] points = { { 360, 400 }, { 0, 470 }, { 719, 910 }, { 200, 900 } };
        // The bars span 480..900 and the unlock zone starts at x 210, so y 470 is 10 above, y 910
        // is 10 below and x 200 is 10 to the left.
        for (int[] point : points) {
            assertNull(releaseAt(point[0], point[1]));
        }
    }

    private Intent releaseAt(int x, int y) {
        // Cleared so each call sees only the broadcasts of its own gesture.
        shadowOf(activity.getApplication()).clearBroadcastIntents();
        touch(MotionEvent.ACTION_DOWN, 360, 670);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // One release may send at most one broadcast.
        assertTrue(sent.size() <= 1);
        if (sent.isEmpty()) {
            return null;
        }
        assertEquals(UnlockUtils.ACTION_UNLOCK, sent.get(0).getAction());
        // The key must be present even when its value is null.
        assertTrue(sent.get(0).hasExtra(UnlockUtils.EXTRA_TARGET));
        return sent.get(0);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Y is shifted by the status bar so the wheel sees screen coordinates; down time and event
        // time are the same.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y + statusBar, 0);
        lunar.dispatchTouchEvent(event);
        event.recycle();
    }

    private double rotation() {
        // Reads the wheel's private angle by reflection, where it is stored as a boxed Double.
        return (Double) ReflectionHelpers.getField(lunar, "rotationDegrees");
    }

    private android.os.Vibrator vibrator() {
        return (android.os.Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
    }
}
