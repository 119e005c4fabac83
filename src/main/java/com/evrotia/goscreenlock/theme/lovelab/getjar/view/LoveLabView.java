/*
 * Builds the theme from fixed 720-wide design coordinates scaled to the screen width, and hands
 * the wheel a touch listener with three release zones. The order of the addView calls fixes the
 * child indices, heart 0 through state icon 6, and the host and tests find the wheel at index 5.
 * The 50 ms frame loop starts in onAttachedToWindow and stops in onDetachedFromWindow, so a view
 * never added to a window does not animate.
 */
package com.evrotia.goscreenlock.theme.lovelab.getjar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.lovelab.getjar.R;

/**
 * 锁屏主题的根view，由锁屏程序创建。所有位置按720宽的设计稿缩放到屏幕宽度。
 */
public final class LoveLabView extends FrameLayout {
    /** 帧间隔（毫秒） */
    private static final int FRAME_DELAY = 50;

    /** Whether the status bar is hidden, so raw touch Y needs no correction. */
    public boolean fullScreen;
    /** 转盘中心 */
    public Point center;
    public LeftBubbleView callBar;
    public BubbleView smsBar;
    public ImageView stateIcon;

    private CoverBubbleView heart;
    private LeftWaterView leftWater;
    private WaterView rightWater;
    private RotatingImageView lunar;
    private int screenWidth;
    private int scrollPercent = 0;

    /** 动画帧：气泡上升，水面流动。 */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Cycles from 0 to 100 and back to 0: 101 frames, or about 5 seconds, per cycle. The
            // first frame after attaching shows 1.
            scrollPercent = (scrollPercent + 1) % 101;
            heart.setScrollPercent(scrollPercent);
            leftWater.setScrollPercent(scrollPercent);
            rightWater.setProgress(scrollPercent);
            callBar.advance();
            smsBar.advance();
            // Re-posts itself, so only removeCallbacks on detach ends the loop.
            postDelayed(this, FRAME_DELAY);
        }
    };

    public LoveLabView(Context context) {
        super(context);
        // Read once here, so a later change to the window's flags is not seen.
        fullScreen = context instanceof Activity
                && (((Activity) context).getWindow().getAttributes().flags
                        & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The bars read it in their field initialisers.
        DesignSize.designWidth = screenWidth;

        int barWidth = 150, barTop = 480, barHeight = 420;
        int lunarLeft = 210, lunarTop = 520, lunarSize = 300;

        heart = new CoverBubbleView(context, scale(460), scale(420));
        place(heart, 130, 40, 460, 420);
        callBar = new LeftBubbleView(context, scale(barWidth), scale(barHeight));
        place(callBar, 0, barTop, barWidth, barHeight);
        smsBar = new BubbleView(context, scale(barWidth), scale(barHeight));
        place(smsBar, 720 - barWidth, barTop, barWidth, barHeight);
        leftWater = new LeftWaterView(context, scale(300), scale(92));
        place(leftWater, 40, 1040, 300, 92);
        rightWater = new WaterView(context, scale(300), scale(86));
        place(rightWater, 380, 1040, 300, 86);
        lunar = new RotatingImageView(context, scale(lunarSize), scale(lunarSize));
        place(lunar, lunarLeft, lunarTop, lunarSize, lunarSize);
        stateIcon = new ImageView(context);
        stateIcon.setImageResource(R.drawable.lovelab_state_none);
        place(stateIcon, 300, 860, 120, 120);

        // At 720 pixels the bounds below come to {150, 480, 900} for call, {570, 480, 900} for sms
        // and {210, 510, 820} for unlock.
        SlideTouchListener listener = new SlideTouchListener(this);
        lunar.setOnTouchListener(listener);
        // The design centre (360, 670) is scaled after adding, so a 1080-pixel screen gives (540,
        // 1005).
        center = new Point(scale(lunarLeft + lunarSize / 2), scale(lunarTop + lunarSize / 2));
        // Unlock below the wheel; call at the left edge and sms at the right edge, over each
        // bar's height.
        listener.setBounds(
                new int[] { scale(barWidth), scale(barTop), scale(barTop + barHeight) },
                new int[] { scale(720 - barWidth), scale(barTop), scale(barTop + barHeight) },
                new int[] { scale(lunarLeft), scale(lunarLeft + lunarSize), scale(lunarTop + lunarSize) });
    }

    private int scale(int design) {
        // Multiplies before dividing, and the division truncates: at 480 pixels, 130 becomes 130 *
        // 480 / 720 = 86.
        return design * screenWidth / 720;
    }

    /**
     * Children sit by margins from the top-left corner, their size scales the same way, and each
     * call takes the next child index.
     */
    private void place(View view, int left, int top, int width, int height) {
        LayoutParams params = new LayoutParams(scale(width), scale(height));
        params.leftMargin = scale(left);
        params.topMargin = scale(top);
        addView(view, params);
    }

    /** 转盘跟随手指 */
    public final void setLunarAngle(double degrees) {
        lunar.setRotationDegrees(degrees);
    }

    /** 转盘停在固定角度 */
    public final void setLunarStep(int degrees) {
        lunar.setRotationDegrees(degrees);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        heart.setAnimating(true);
        // The first frame runs on a later looper pass, not inside this call.
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the frame would keep re-posting itself on a detached view; LoveLabViewTest
        // checks that the bubbles stop.
        removeCallbacks(frame);
        heart.setAnimating(false);
        super.onDetachedFromWindow();
    }
}
