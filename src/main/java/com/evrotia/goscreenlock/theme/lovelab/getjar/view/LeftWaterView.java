/*
 * Draws a level bar as a water strip that scrolls sideways inside a cover mask. The constructor
 * scales both images and aligns the strip with the cover's bottom edge. setScrollPercent caps the
 * value at 100 and invalidates. onDraw paints one or two copies of the strip in an offscreen
 * layer, then masks them with the cover through DST_IN.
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

/**
 * 水位UI的水位条
 */
public final class LeftWaterView extends ImageView {
    private Bitmap coverBitmap;
    private Bitmap waterBitmap;
    /** See {@code setScrollPercent()}. */
    private int scrollPercent = 0;    
    /**
     * Strip width minus cover width; onDraw compares it with scrollPercent times the strip width
     * to decide whether to draw the wrap copy.
     */
    private int scrollRange = 0;      
    private Paint paint = new Paint();
    private float waterOffsetY;
    /** 该viewSaveLayerId */
    private int saveLayerId;
    /** 宽度高度 */
    private int viewWidth;
    private int viewHeight;

    /**
     * 通过Bitmap等信息画出等级条
     * @param context
     * @param viewWidth
     * @param viewHeight
     */
    public LeftWaterView(final Context context, int viewWidth, int viewHeight) {
        super(context);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        scrollPercent = 2;

        // The cover is stretched to the exact view size, while the water is scaled uniformly to
        // 40/46 of the view height.
        coverBitmap = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_left_water_cover), viewWidth, viewHeight,true);
        waterBitmap = scaleBitmap(BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_left_water), viewWidth, viewHeight*40/46, false);
      
        scrollRange = waterBitmap.getWidth() - coverBitmap.getWidth();
        // Bottom-aligns the strip with the cover, e.g. a 460-high view gives a 400-high strip and
        // an offset of 60, leaving the top 60 pixels without water.
        waterOffsetY = (coverBitmap.getHeight() -  waterBitmap.getHeight());    

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * 绘制View.
     * @param canvas
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // The returned id lets restoreToCount pop exactly this layer, together with anything saved
        // after it.
        saveLayerId = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null,
                                 Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                                 | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                 | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                 | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // 绘制滚动的水位图。
        canvas.drawBitmap(waterBitmap, -scrollPercent * waterBitmap.getWidth()/ 100, waterOffsetY, null);
        // When this holds, a second copy is drawn right after the first, so the scrolled strip
        // wraps instead of leaving a gap on the right.
        if (scrollPercent * waterBitmap.getWidth() >= scrollRange) {
            canvas.drawBitmap(waterBitmap, waterBitmap.getWidth()
                    - scrollPercent * waterBitmap.getWidth() / 100, waterOffsetY,
                    null);
        }
        // 绘制封面图。
        canvas.drawBitmap(coverBitmap, 0, 0, paint);
        canvas.restoreToCount(saveLayerId);
    }

    /**
     * 缩放图片的辅助方法。
     * 
     * @param bitmap 
     *            将要被缩放的原图。
     * @param widthParam
     *            缩放的目标尺寸。
     * @param fullWidth
     *            缩放的基准。true表示以宽为基准缩放，反之则为高。
     * @return Bitmap 返回按比例缩放后的图片。
     */
    private static Bitmap scaleBitmap(final Bitmap bitmap, int widthParam,int heightParam,
            boolean fullWidth) {
        Bitmap image;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth;
        float scaleHeight;

        Matrix matrix = new Matrix();
        // true stretches the image to exact width and height; false scales uniformly by the height
        // ratio and ignores widthParam.
        if (fullWidth) {
            scaleHeight = (float) heightParam / height;
            scaleWidth = (float) widthParam / width;
            matrix.postScale(scaleWidth, scaleHeight);
        } else {
            scaleHeight = (float) heightParam / height;
            matrix.postScale(scaleHeight, scaleHeight);
        }

        // 应用变换过滤。
        image = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return image;
    }

    /**
     * 存储ScrollPercent，最大为100，从左向右显示。
     * 
     * @param scrollPercent
     */
    public final void setScrollPercent(final int scrollPercent) {
        this.scrollPercent = scrollPercent;
        // Only values above 100 are capped; lower values, negatives included, pass through
        // unchanged.
        if (this.scrollPercent > 100) {
            this.scrollPercent = 100;
        }

        // The scroll position is read only in onDraw, so a redraw is requested at once.
        invalidate();
    }   
}
