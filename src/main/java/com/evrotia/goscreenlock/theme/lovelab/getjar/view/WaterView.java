/*
 * Draws a water image scrolled sideways by a progress percentage and masks it with a cover bitmap
 * through a DST_IN paint inside an offscreen layer. setProgress clamps values above 100 and
 * requests a redraw, after which onDraw places the water.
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

public final class WaterView extends ImageView {

	private Bitmap coverBitmap;
	private Bitmap waterBitmap;
	private int width;
	private int height;
	private Paint paint = new Paint();

	private int progress = 0;
	private int maxScroll = 0;
	private float waterTop = 0;
	private int saveCount;
	
	public WaterView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		this.progress = 2;

		coverBitmap = scaleBitmap(BitmapManager.getInstance().loadBitmap(
				getResources(), R.drawable.love_lab_right_water_cover),
				this.width, this.height, true);
		// Water keeps its aspect at 40/43 of the view height, and waterTop bottom-aligns it in the
		// cover. A height of 430 gives 400-pixel water starting at y = 30.
		waterBitmap = scaleBitmap(BitmapManager.getInstance().loadBitmap(
				getResources(), R.drawable.love_lab_right_water), this.width,
				this.height * 40 / 43, false);
		maxScroll = waterBitmap.getWidth() - coverBitmap.getWidth();
		waterTop = coverBitmap.getHeight() - waterBitmap.getHeight();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected final void onDraw(Canvas canvas) {
	    saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		// Progress p shifts the water left by p percent of its width. With a width of 600 and p =
		// 50 it starts at -300, and the second copy starts at 300, right where the first ends.
		canvas.drawBitmap(waterBitmap, -progress * waterBitmap.getWidth()
				/ 100, waterTop, null);

		if (progress * waterBitmap.getWidth() >= maxScroll)
			canvas.drawBitmap(waterBitmap, waterBitmap.getWidth() - progress
					* waterBitmap.getWidth() / 100, waterTop, null);
		canvas.drawBitmap(coverBitmap, 0, 0, paint);
		// Restoring to saveCount from saveLayer returns the canvas to its state before this draw.
		canvas.restoreToCount(saveCount);
	}

	public final void setProgress(int progress) {
		this.progress = progress;
		// Only values above 100 are clamped, so 130 becomes 100 while lower values are kept as
		// given.
		if (this.progress > 100)
			this.progress = 100;
		invalidate();
	}

	/**
	 * fitWidth stretches to exactly x by y; otherwise y's ratio scales both axes and x is ignored.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, int x, int y,
			boolean fitWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float yRatio = (float) y / height;
		float xRatio;
		if (fitWidth) {
			xRatio = (float) x / width;
		} else {
			xRatio = yRatio;
		}
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(xRatio, yRatio);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, scaleMatrix,
				true);
		return bitmap;
	}
}
