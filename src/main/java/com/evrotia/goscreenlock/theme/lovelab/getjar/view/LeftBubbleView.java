/*
 * Draws a masked panel in which six bubbles rise and sway, switching briefly to a burst image near
 * the top, with an optional overlay that flips between two images. advance() is the single
 * animation step: it toggles the overlay frame, advances the sway phase, seeds or moves the
 * bubbles and invalidates, so the caller's timer sets the speed. showOverlay and hideOverlay only
 * set a flag that the next draw reads. The cover is drawn last with DST_IN, so only its opaque
 * area shows.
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

public final class LeftBubbleView extends ImageView {
    /** 封面图 */
    private Bitmap coverBitmap;
    private Bitmap leftOneBitmap;
    /** 是否绘制覆盖图 */
    boolean overlayVisible;
    /** 交替绘制的覆盖图标记 */
    boolean frameToggle;
    private Bitmap leftTwoBitmap;
    /** Sway phase in percent; advance() steps it by 5 and wraps past 100. */
    private int phase = 0;
    // 绘制用的Paint
    private Paint paint = new Paint();
    // 气泡图片
    List<Bitmap> bubbles = new ArrayList<Bitmap>();
    
    /**
     * Four sizes of the same bubble image, at 38, 55, 30 and 25 two-hundredths of the view height,
     * each scaled uniformly.
     */
    private Bitmap bubbleBitmap1,bubbleBitmap2,bubbleBitmap3,bubbleBitmap4;
    /**
     * Burst images that replace a bubble near the top; even indexes use the first, odd indexes the
     * second.
     */
    private Bitmap burstBitmap1, burstBitmap2;
    int bubbleIndex; 
    /**
     * The arrays below are sized from this value when the fields initialise, so changing it later
     * would not resize them.
     */
    int bubbleCount = 6;
    // 是否已初始化
    boolean initialized = false;
    float[] bubbleX = new float[bubbleCount];    
    float[] bubbleBaseX = new float[bubbleCount];
    float[] bubbleY = new float[bubbleCount];
    double[] bubblePhases = new double[bubbleCount];
    Random random = new Random();
    /**
     * Integer arithmetic on the design width, e.g. 720 gives 48; the overlay images are made this
     * much narrower than the view.
     */
    float offsetUnit = DesignSize.designWidth *48/720;
    /** 宽度高度 */
    private int viewWidth;
    private int viewHeight;  

    /**
     * LeftBubbleView构造方法
     * @param context
     * @param viewWidth
     * @param viewHeight
     */
    public LeftBubbleView(final Context context, int viewWidth, int viewHeight) {
        super(context);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // Starting at 2, the steps run 7, 12 and so on up to 97, then 102 wraps to 0, after which
        // they run 0, 5 and so on up to 100.
        phase = 2;
        frameToggle = true;

        coverBitmap = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_left_cover), viewWidth, viewHeight,true);
        leftOneBitmap = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_left_one), viewWidth-offsetUnit, viewHeight, true);
        leftTwoBitmap = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(),R.drawable.love_lab_left_two), viewWidth-offsetUnit, viewHeight, true);
        bubbleBitmap1 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(),R.drawable.love_lab_left_pao), viewWidth, viewHeight*38/200, false);
        bubbleBitmap2 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(),R.drawable.love_lab_left_pao), viewWidth, viewHeight*55/200, false);
        bubbleBitmap3 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(),R.drawable.love_lab_left_pao), viewWidth, viewHeight*30/200, false);
        bubbleBitmap4 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(),R.drawable.love_lab_left_pao), viewWidth, viewHeight*25/200, false);
        
        burstBitmap1 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(),R.drawable.love_lab_left_bao_1), viewWidth, viewHeight*45/200, false);
        burstBitmap2 = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(),R.drawable.love_lab_left_bao_2), viewWidth, viewHeight*45/200, false);
                
        // Index order fixes each bubble's size; the six entries match bubbleCount, which onDraw
        // reads by index.
        bubbles.add(bubbleBitmap4);
        bubbles.add(bubbleBitmap3);
        bubbles.add(bubbleBitmap1);
        bubbles.add(bubbleBitmap2);
        bubbles.add(bubbleBitmap1);
        bubbles.add(bubbleBitmap4);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * 覆盖View中的onDraw()方法。
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // The offscreen layer keeps the DST_IN mask from erasing whatever lies behind this view.
        canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        
        Bitmap bubbleMap = null;
        // Positions come from advance(); until its first call every coordinate is 0.
        for (bubbleIndex=0; bubbleIndex<bubbleCount; bubbleIndex++) {
            // Within 1/25 of the cover height from the top, a bubble switches to a burst image
            // chosen by index parity.
            if(bubbleY[bubbleIndex] > coverBitmap.getHeight()/25.0f){
                bubbleMap = bubbles.get(bubbleIndex);
            }else{
                if(bubbleIndex %2 ==0){
                    bubbleMap = burstBitmap1;            
                }else{
                    bubbleMap = burstBitmap2;                    
                }                
            }
            canvas.drawBitmap(bubbleMap,
                    bubbleX[bubbleIndex], bubbleY[bubbleIndex], null);            
        }
        
        // frameToggle flips on each advance(), so while visible the overlay flickers between the
        // two images.
        if (overlayVisible) {
            canvas.drawBitmap(frameToggle ? leftOneBitmap : leftTwoBitmap, 0, 0, null);
        }  
        // Drawn last with DST_IN, the cover masks both the bubbles and the overlay to its opaque
        // area.
        canvas.drawBitmap(coverBitmap, 0, 0, paint);
        canvas.restore();
    }    

    /**
     * 缩放图片方法
     * @param src 原图片
     * @param widthParam 目标宽度
     * @param fullWidth 对齐方向
     * 
     */
    private static Bitmap scaleBitmap(Bitmap src, float widthParam,int heightParam,
            boolean fullWidth) {
        Bitmap dst;
        int width = src.getWidth();
        int height = src.getHeight();
        float scaleWidth;
        float scaleHeight;

        Matrix matrix = new Matrix();
        // Same rule as the other views: true stretches to exact width and height, false scales
        // uniformly by the height ratio and ignores widthParam; here widthParam is a float so it
        // can take viewWidth - offsetUnit.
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
     * 气泡飘动动画
     */
    public final void advance() {
        // Selects which overlay image the next draw uses.
        frameToggle = !frameToggle;
        
        phase += 5;
        if(phase > 100){
            phase = 0;
        }
        // 气泡飘动效果
        if (!initialized) {
            for (int i = 0; i < bubbleCount; i++) {
                // Seed height is 1.0 to 2.0 times the cover height, so bubbles start below the
                // view and enter from the bottom.
                bubbleY[i] = coverBitmap.getHeight() * (random.nextFloat() * 10.0f + 10.0f) / 10.0f;
                // Bubble i starts at (i + 3)/11 of the width plus up to 1/33, e.g. i = 0 between
                // 3/11 and about 3.3/11 and i = 5 between 8/11 and about 8.3/11, keeping the
                // bubbles away from both edges.
                bubbleX[i] = coverBitmap.getWidth() * (i+3 + random.nextFloat()/3)/11;
                bubbleBaseX[i] = bubbleX[i];
                bubblePhases[i] = random.nextDouble()*360;                
            }
            initialized = true;
        } else {
            for (int i = 0; i < bubbleCount; i++) {
                // Sway of amplitude coverW/30 around the base X, with phase*36/10 turning the 0 to
                // 100 phase into whole degrees.
                bubbleX[i] = bubbleBaseX[i] + (float) (coverBitmap.getWidth()
                        * Math.sin(Math.toRadians(bubblePhases[i]+ phase * 36 / 10))/30);
                //气泡每次飞行的高度占有coverBitmap高度的1/50
                bubbleY[i] -= coverBitmap.getHeight()/50.0f;
                // The reset threshold is coverH/50 while onDraw shows the burst at or below
                // coverH/25, so a bubble usually shows the burst for one step before going back to
                // the bottom.
                if(bubbleY[i] < coverBitmap.getHeight()/50.0f){
                    bubbleY[i] = coverBitmap.getHeight();
                }
            }
        }        
        // The only invalidate in this class, so a showOverlay or hideOverlay call appears on the
        // next advance().
        invalidate();
    }
    
    /**
     * 显示覆盖图
     */
    public final void showOverlay() {
        overlayVisible = true;
    }
    
    /**
     * 隐藏覆盖图
     */
    public final void hideOverlay() {
        overlayVisible = false;
    }
}
