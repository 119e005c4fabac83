/*
 * Animates a row of rising bubbles and, while running, an alternating two-frame overlay, all
 * masked to the shape of a cover bitmap. The constructor scales every bitmap once from the view
 * size. advance() then flips the frame, steps a shared phase, moves each bubble and invalidates.
 * onDraw renders that state into an offscreen layer, and drawing the cover last with a DST_IN
 * paint keeps only the pixels inside the cover's opaque area.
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

public final class BubbleView extends ImageView {
	private Bitmap frameOne;
	private Bitmap frameTwo;
	private Bitmap coverBitmap;
	private Bitmap bubbleLarge;
	private Bitmap bubbleMedium;
	private Bitmap bubbleSmall;
	private Bitmap bubbleTiny;
	private Bitmap burstOne;
	private Bitmap burstTwo;
	private int width, height;
	private Paint paint = new Paint();
	
	public boolean flipped;
	/**
	 * Grows by 5 on each advance() and wraps to 0 once it passes 100; it drives the sideways sway
	 * of every bubble.
	 */
	private int phase = 0;
	
	public boolean running = false;
	
	List<Bitmap> bubbles = new ArrayList<Bitmap>();
	int bubbleCount = 6;
	float[] bubbleX = new float[bubbleCount];
	float[] bubbleY = new float[bubbleCount];
	float[] baseX = new float[bubbleCount];
	
	boolean initialized = false;
	double[] angles = new double[bubbleCount];
	
	Random random = new Random();
	/**
	 * Horizontal shift of the animated frames, computed in integer arithmetic before being widened
	 * to float.
	 */
	float offset = (DesignSize.designWidth * 37) / 720;
	
	public BubbleView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		this.flipped = true;
		this.phase = 2;

		// The cover is stretched to exactly width by height. The frames are narrowed by offset so
		// that, drawn at x = offset, they end at the view's right edge.
		coverBitmap = scaleBitmap(BitmapManager.getInstance().loadBitmap(
				getResources(), R.drawable.love_lab_right_cover),
				width, height, true);
		frameOne = scaleBitmap(BitmapManager.getInstance().loadBitmap(
				getResources(), R.drawable.love_lab_right_one), width - offset,
				height, true);
		frameTwo = scaleBitmap(BitmapManager.getInstance().loadBitmap(
				getResources(), R.drawable.love_lab_right_two), width - offset,
				height, true);
		// Bubble and burst sizes are fractions of the view height with aspect ratio kept; a height
		// of 400 gives a 76-pixel large bubble and a 110-pixel medium one.
		bubbleLarge = scaleBitmap(BitmapManager.getInstance().loadBitmap(
				getResources(), R.drawable.love_lab_right_pao),
				width, height * 38 / 200, false);
		bubbleMedium = scaleBitmap(BitmapManager.getInstance().loadBitmap(
				getResources(), R.drawable.love_lab_right_pao),
				width, height * 55 / 200, false);
		bubbleSmall = scaleBitmap(BitmapManager.getInstance().loadBitmap(
		        getResources(), R.drawable.love_lab_right_pao), 
		        width, height * 30 / 200, false);
		bubbleTiny = scaleBitmap(BitmapManager.getInstance().loadBitmap(
		        getResources(), R.drawable.love_lab_right_pao), 
		        width, height * 25 / 200, false);
		burstOne = scaleBitmap(BitmapManager.getInstance().loadBitmap(
				getResources(), R.drawable.love_lab_right_bao_1), width,
				height * 45 / 200, false);
		burstTwo = scaleBitmap(BitmapManager.getInstance().loadBitmap(
				getResources(), R.drawable.love_lab_right_bao_2), width,
				height * 45 / 200, false);

		bubbles.add(bubbleLarge);
		bubbles.add(bubbleSmall);
		bubbles.add(bubbleLarge);
		bubbles.add(bubbleMedium);
		bubbles.add(bubbleLarge);
		bubbles.add(bubbleTiny);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The offscreen layer confines the DST_IN masking to this view's own drawing, so content
		// behind the view is not cut away.
		canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		// draw bubbles
		for (index = 0; index < bubbleCount; index++) {
			// A bubble whose y is at most a twenty-fifth of the cover height is drawn as a burst,
			// with even slots using burstOne and odd slots burstTwo. Before the first advance()
			// all positions are zero, so every slot draws a burst at the origin.
			canvas.drawBitmap(bubbleY[index] > coverBitmap.getHeight() / 25.0F
					? bubbles.get(index)
					: ((index % 2 == 0) ? burstOne : burstTwo), bubbleX[index],
					bubbleY[index], null);
		}
		if (this.running) {
			canvas.drawBitmap(this.flipped ? frameOne : frameTwo, offset, 0, null);
		}
		canvas.drawBitmap(coverBitmap, 0, 0, paint);
		canvas.restore();
	}

	/**
	 * With fitWidth the bitmap is stretched to exactly x by y. Without it, both axes use y's
	 * ratio, so x is ignored and the aspect is kept: a 100 by 50 source with y = 25 becomes 50 by
	 * 25.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, float x, int y,
			boolean fitWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float yRatio = (float) y / height;
		float xRatio;
		if (fitWidth) {
			xRatio = x / (float) width;
		} else {
			xRatio = yRatio;
		}
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(xRatio, yRatio);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				scaleMatrix, true);
		return bitmap;
	}

	/**
	 * Loop counter kept as a field and shared by the loops in onDraw and advance().
	 */
	int index;

	/**
	 * Starting from phase 2, successive calls give 7, 12 up to 97, then 0, 5 up to 100, and back
	 * to 0.
	 */
	public final void advance() {
		flipped = !flipped;
		phase += 5;
		if (phase > 100)
			phase = 0;

		// init bubbles
		if (!initialized) {
			for (index = 0; index < bubbleCount; index++) {
				// The first call places each bubble one to two cover heights down, below the
				// visible area. It spreads the slots into columns at (index + 1) tenths of the
				// width, plus up to a thirtieth of jitter, and angles gives each bubble its own
				// sway offset.
				bubbleY[index] = coverBitmap.getHeight()
						* (random.nextFloat() * 10 + 10) / 10;
				bubbleX[index] = coverBitmap.getWidth()
						* (index + 1 + random.nextFloat() / 3) / 10;
				baseX[index] = bubbleX[index];
				angles[index] = random.nextDouble() * 360;
			}
			initialized = true;
		} else {
			// move bubbles
			for (index = 0; index < bubbleCount; index++) {
				// Sway is a thirtieth of the width times sin(angle + phase * 36 / 10) around
				// baseX. Phase 0 to 100 maps to 0 to 360 degrees, one full swing per phase cycle.
				bubbleX[index] = baseX[index]
						+ (float) (coverBitmap.getWidth()
								* Math.sin(Math.toRadians(angles[index]
										+ phase * 36 / 10)) / 30);
				// With a cover height of 500, each step rises 10 pixels. A bubble shows as a burst
				// at y = 20 and y = 10, then returns to 500 when it drops below 10.
				bubbleY[index] -= coverBitmap.getHeight() / 50.0F;

				// if its off the screen, place it back at the bottom again
				if (bubbleY[index] < coverBitmap.getHeight() / 50.0F) {
					bubbleY[index] = coverBitmap.getHeight();
				}
			}
		}
		this.invalidate();
	}

	/**
	 * Neither toggle invalidates, so the change appears on the next redraw, such as the one
	 * advance() requests.
	 */
	public final void showOverlay() {
		this.running = true;
	}

	public final void hideOverlay() {
		this.running = false;
	}
}
