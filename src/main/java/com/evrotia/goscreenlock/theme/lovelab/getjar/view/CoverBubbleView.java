/*
 * Draws an animated liquid fill inside a mask. A wide water strip scrolls sideways at an
 * adjustable height, eighteen bubble images rise and sway through it while animating, and the
 * cover image, drawn last with DST_IN, cuts everything down to its own opaque shape. The
 * constructor scales every bitmap once and derives the scroll range and the water offset.
 * setScrollPercent shifts the strip and, while running, steps the bubbles through updateBubbles
 * before invalidating. setAnimating(true) only flags the bubbles for re-seeding, and setWaterLevel
 * recomputes the vertical offset but waits for a later redraw.
 */
package com.evrotia.goscreenlock.theme.lovelab.getjar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.lovelab.getjar.R;
import com.evrotia.goscreenlock.theme.lovelab.getjar.util.BitmapManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class CoverBubbleView extends ImageView {
    /**
     * 水位高低。
     */
    private int waterLevel;
    /**
     * 封面图。
     */
    private Bitmap coverBitmap;
    /**
     * 从封面图的一部分中显示出来的水位图。
     */
    private Bitmap waterBitmap;
    /** See {@code setScrollPercent()}. */
    private int scrollPercent = 0;
    /**
     * 封面图的宽度和水位图的宽度的差值。
     */
    private int scrollRange = 0;
    /**
     * 绘制用的Paint。
     */
    private Paint paint = new Paint();

    /**
     * 水位图的纵坐标。
     */
    private float waterOffsetY;
    /** 气泡个数。 */
    private int bubbleCount = 18;
    /**
     * 提供随机数产生器。
     */
    Random random = new Random();
    /** 是否正在播放Bubble效果 */
    private boolean running = false;
    /** 是否已初始化 */
    private boolean initialized = false;
    /** 气泡飘浮的初始相位。 */
    double[] bubblePhases = new double[bubbleCount];
    /**
     * 存储气泡的图片。
     */
    List<Bitmap> bubbles = new ArrayList<Bitmap>();
    /**
     * 气泡的X坐标，Y坐标，起始X坐标。
     */
    float[] bubbleX, bubbleY, bubbleBaseX;
    /**
     * 气泡的图片类型。
     */
    private Bitmap bubbleBitmap1, bubbleBitmap2, bubbleBitmap3, bubbleBitmap4,
            bubbleBitmap5;

    /** Width and height of the view. */
    private int viewWidth;
    private int viewHeight;
    /**
     * Loop counter for onDraw kept as a field; after each draw it holds bubbleCount.
     */
    private int bubbleIndex;

    /**
     * viewHeight drives every size: the cover is stretched to exactly viewWidth by viewHeight,
     * while the water strip (380/429 of the height) and each bubble (50/429) are scaled uniformly,
     * so their widths follow their source aspect ratios.
     */
    public CoverBubbleView(Context context, int viewWidth, int viewHeight) {
        super(context);
        bubbleX = new float[bubbleCount];
        bubbleY = new float[bubbleCount];
        bubbleBaseX = new float[bubbleCount];
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        scrollPercent = 2;
        waterLevel = 50;
        
        coverBitmap = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_love_cover), viewWidth, viewHeight, true);
        waterBitmap = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_love_water), viewWidth, viewHeight*380/429, false);
        bubbleBitmap1 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_pao_1), viewWidth, viewHeight*50/429, false);
        bubbleBitmap2 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_pao_2), viewWidth, viewHeight*50/429, false);
        bubbleBitmap3 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_pao_3), viewWidth, viewHeight*50/429, false);
        bubbleBitmap4 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_pao_4), viewWidth, viewHeight*50/429, false);
        bubbleBitmap5 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_pao_5), viewWidth, viewHeight*50/429, false);
                    
        // The list order fixes which image each bubble index uses; it must hold at least
        // bubbleCount entries because onDraw calls bubbles.get(i) for every index below
        // bubbleCount.
        bubbles.add(bubbleBitmap2);        
        bubbles.add(bubbleBitmap5);        
        bubbles.add(bubbleBitmap1);        
        bubbles.add(bubbleBitmap5);
        bubbles.add(bubbleBitmap3);
        bubbles.add(bubbleBitmap4);
        bubbles.add(bubbleBitmap2);
        bubbles.add(bubbleBitmap4);
        bubbles.add(bubbleBitmap2);
        bubbles.add(bubbleBitmap5);
        bubbles.add(bubbleBitmap1);        
        bubbles.add(bubbleBitmap5);
        bubbles.add(bubbleBitmap3);
        bubbles.add(bubbleBitmap5);        
        bubbles.add(bubbleBitmap1);        
        bubbles.add(bubbleBitmap5);
        bubbles.add(bubbleBitmap3);
        bubbles.add(bubbleBitmap4);

        // initialized is still false here, so this call seeds random start positions rather than
        // stepping them.
        updateBubbles();

        // Extra width of the strip beyond the cover; onDraw compares it with scrollPercent times
        // the strip width to decide whether a wrap copy is needed.
        scrollRange = waterBitmap.getWidth() - coverBitmap.getWidth();
        // All-integer arithmetic equal to coverH minus waterLevel percent of waterH minus 100/429
        // of viewHeight, truncated before it becomes a float; e.g. a cover 858 high, water 760
        // high and viewHeight 858 at level 50 give (36808200 - 16302000 - 8580000) / 42900 = 278,
        // and a higher level moves the strip up.
        waterOffsetY = (coverBitmap.getHeight()*42900 - waterLevel * waterBitmap.getHeight()*429 - viewHeight*10000)/42900;  

        // DST_IN keeps what is already in the layer only where the cover is opaque, scaled by its
        // alpha, so the cover works as a mask and its own colours are not painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The offscreen layer limits the DST_IN masking to what this view draws, so the content
        // behind the view is not erased; restore() at the end composites the layer back.
        canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);        
        
        // Integer arithmetic shifts the strip left by scrollPercent percent of its width, e.g. 2
        // percent of an 800-pixel strip gives x = -16.
        canvas.drawBitmap(waterBitmap, -scrollPercent * waterBitmap.getWidth()
                / 100, waterOffsetY, null);

        // When this holds, a second copy starts where the first ends (800 - 16 = 784 in the
        // example), so the strip appears to wrap instead of leaving a gap on the right.
        if (scrollPercent * waterBitmap.getWidth() >= scrollRange) {
            canvas.drawBitmap(waterBitmap, waterBitmap.getWidth()
                    - scrollPercent * waterBitmap.getWidth() / 100, waterOffsetY,
                    null);
        }
        // 绘制随机产生的气泡。
        if(running){
            // Bubbles are painted after the water and before the cover mask, so they too show only
            // inside the cover shape.
            for (bubbleIndex = 0; bubbleIndex < bubbleCount; bubbleIndex++) {
                canvas.drawBitmap(bubbles.get(bubbleIndex), bubbleX[bubbleIndex],
                        bubbleY[bubbleIndex], null);
            }
        }
        // 绘制封面图。
        canvas.drawBitmap(coverBitmap, 0, 0, paint);
        canvas.restore();
    }

    /**
     * Seeds or advances the bubbles: the first call after initialized is cleared places each one
     * at a random height 1.0 to 2.0 times the cover height, below the visible area, and each later
     * call sways and lifts them.
     */
    private void updateBubbles() {
        if (!initialized) {
            for (int i = 0; i < bubbleCount; i++) {
                // 气泡随机的初始高度为coverBitmap高度的1.0－2.0倍;
                bubbleY[i] = coverBitmap.getHeight()
                        * (random.nextFloat() * 10.0f + 10.0f) / 10.0f;
                // 每个气泡的基本坐标
                bubbleX[i] = coverBitmap.getWidth()
                        * (i + random.nextFloat() / 2) / 17;
                // The seeded X becomes the centre of the sway; bubble i starts at coverW * (i +
                // r/2) / 17, e.g. i = 5 and r = 0.4 on a 340-wide cover give 104.
                bubbleBaseX[i] = bubbleX[i];
                // A random start angle in degrees, so that neighbouring bubbles do not sway in
                // step.
                bubblePhases[i] = random.nextDouble() * 360;                
            }
            initialized = true;
        } else {
            for (int i = 0; i < bubbleCount; i++) {
                // The sway is a sine of amplitude coverW/30 (about 11 px for a 340-wide cover)
                // around the base X; scrollPercent*36/10 uses integer division to map 0 to 100
                // onto 0 to 360 degrees, e.g. 7 gives 25.
                bubbleX[i] = bubbleBaseX[i] + (float) (coverBitmap.getWidth()
                        * Math.sin(Math.toRadians(bubblePhases[i]
                                + scrollPercent * 36 / 10)) / 30);

                // 气泡每次飞行的高度占有coverBitmap高度的1/50
                bubbleY[i] -= coverBitmap.getHeight() / 50.0f;

                // A bubble that has risen past the top goes back to the cover's bottom edge, so
                // after its first pass each bubble cycles about every 50 steps.
                if (bubbleY[i] < 0) {
                    bubbleY[i] = coverBitmap.getHeight();
                }
            }
        }
    }
    /**
     * 缩放图片的辅助方法。
     * 
     * @param src
     *            将要被缩放的原图。
     * @param widthParam
     *            缩放的目标尺寸。
     * @param fullWidth
     *            缩放的基准。true表示以宽为基准缩放，反之则为高。
     * @return Bitmap 返回按比例缩放后的图片。
     */
    private static Bitmap scaleBitmap(Bitmap src, int widthParam,int heightParam,
            boolean fullWidth) {
        Bitmap dst;
        int width = src.getWidth();
        int height = src.getHeight();
        float scaleWidth;
        float scaleHeight;

        Matrix matrix = new Matrix();
        // true stretches the image to exactly widthParam by heightParam, changing its aspect ratio
        // if needed; false scales both axes by the height ratio and ignores widthParam, e.g. a
        // 100x200 source with heightParam 50 becomes 25x50.
        if (fullWidth) {
            scaleHeight = (float) heightParam / height;
            scaleWidth = (float) widthParam / width;
            matrix.postScale(scaleWidth, scaleHeight);
        } else {
            scaleHeight = (float) heightParam / height;
            matrix.postScale(scaleHeight, scaleHeight);
        }

        // 应用变换过滤。
        dst = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        return dst;
    }

    /**
     * 存储ScrollPercent，最大为100，从左向右显示。
     * 
     * @param scrollPercent
     */
    public final void setScrollPercent(int scrollPercent) {
        this.scrollPercent = scrollPercent;
        // Only values above 100 are capped; lower values, negatives included, are kept as given.
        if (this.scrollPercent > 100) {
            this.scrollPercent = 100;
        }
        // Bubbles move only here, one step per call, so their speed follows how often the caller
        // updates the percentage.
        if(running )
            updateBubbles();

        invalidate();
    }

    /**
     * 控制气泡的绘制，默认为false。
     */
    public final void setAnimating(boolean state) {
        // 开始播放时重新初始化气泡。
        if (state) {
            // Makes the next updateBubbles call re-seed; this method itself neither moves bubbles
            // nor invalidates.
            initialized = false;
        }
        this.running = state;
    }

    /**
     * This does not invalidate, so the new offset shows on the next draw. With the numbers from
     * the constructor example, level 50 gives the same 278.
     */
    public final void setWaterLevel(final int level) {
        this.waterLevel = level;
        waterOffsetY = (coverBitmap.getHeight()*42900 - waterLevel * waterBitmap.getHeight()*429 - viewHeight*10000)/42900;  	    
    }   
}
