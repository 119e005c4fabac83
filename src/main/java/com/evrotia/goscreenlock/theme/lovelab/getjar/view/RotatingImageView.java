/*
 * Shows one image, stretched to the size given at construction, rotated about the view's centre by
 * the current angle. Each setRotationDegrees overload stores the angle and invalidates only when
 * it differs, so repeating a value causes no redraw. onDraw applies the rotation inside a saved
 * layer and restores it afterwards.
 */
package com.evrotia.goscreenlock.theme.lovelab.getjar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.lovelab.getjar.R;
import com.evrotia.goscreenlock.theme.lovelab.getjar.util.BitmapManager;

/**
 * 旋转动画的view
 */
public final class RotatingImageView extends ImageView {
    private Bitmap rotatingBitmap;
    /** See {@code setRotationDegrees()}. */
    private double rotationDegrees = 0;

    /** 宽度高度 */
    private int viewWidth;
    private int viewHeight;

    public RotatingImageView(final Context context, int viewWidth, int viewHeight) {
        super(context);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        rotationDegrees = 0;
      
        Bitmap bitmap = BitmapManager.getInstance().loadBitmap(getResources(), R.drawable.love_lab_lun_img);
        // Each axis is scaled on its own, so the image fills viewWidth by viewHeight exactly
        // whatever its aspect ratio.
        final float scaleWidth = (float) this.viewWidth / bitmap.getWidth();
        final float scaleHeight = (float) this.viewHeight / bitmap.getHeight();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        rotatingBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);       
    }

    /**
     * 覆盖View中的onDraw()方法。
     */
    @Override
    protected final void onDraw(final Canvas canvas) {
        canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // The pivot comes from the laid-out size, so the image turns about its own centre only
        // when the view is laid out at viewWidth by viewHeight.
        canvas.rotate((float)rotationDegrees, getWidth() * 0.5f, getHeight() * .5f);
        canvas.drawBitmap(rotatingBitmap, 0.0f, 0.0f, null);
        canvas.restore();
    }

    /**
     * 根据传入的角度参数，绘制不同角度的转盘。
     * @param rotationDegrees
     * 
     */
    public final void setRotationDegrees(final int rotationDegrees) {
        // The int is widened to double for the comparison, so both overloads share one stored
        // angle.
        if (this.rotationDegrees != rotationDegrees) {
            this.rotationDegrees = rotationDegrees;
            invalidate();
        }
    }
    
    /**
     * 根据传入的角度参数，绘制不同角度的转盘。
     * @param rotationDegrees
     * 
     */
    public final void setRotationDegrees(final double rotationDegrees) {
        if (this.rotationDegrees != rotationDegrees) {
            this.rotationDegrees = rotationDegrees;
            invalidate();
        }
    }        
}
