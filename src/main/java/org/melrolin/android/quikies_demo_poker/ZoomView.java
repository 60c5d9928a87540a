/*
 * Shows one drawable that can be pinch-zoomed and dragged. setImageDrawable has to run before the
 * view is sized, because onSizeChanged reads the drawable to work out a fit-to-view scale. That
 * scale becomes the zoom floor, and twenty times it is the ceiling. Pinches go through
 * ScaleListener into updateScaleFactor, and single-finger drags go into moveViewPort. Both only
 * change the scale or the offset mPosX/mPosY and then invalidate, and onDraw clamps the offset and
 * paints the drawable translated and scaled.
 */
package org.melrolin.android.quikies_demo_poker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.logging.Logger;

public class ZoomView extends View {
	private static Logger logger = Logger.getLogger("quickies");

	private Drawable mIcon;
	private float mImageH;
	private float mImageW;

	/**
	 * Offset of the image's top-left corner in view pixels; onDraw keeps it at or below zero on
	 * both axes.
	 */
	private float mPosX;
	private float mPosY;

	private float mLastTouchX;
	private float mLastTouchY;
	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;
	private float mScaleFactor;
	private float mScaleFactorMin;
	private float mScaleFactorMax;
	private ScaleGestureDetector mScaleDetector;

	private int mWidgetW;
	private int mWidgetH;

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float x = detector.getFocusX();
			float y = detector.getFocusY();
			float f = detector.getScaleFactor();
			updateScaleFactor(f, false, x, y);
			return true;
		}
	}

	public ZoomView(Context context) {
		this(context, null, 0);
	}

	public ZoomView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public ZoomView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setImageDrawable(Drawable d) {
		mIcon = d;
		int w = mIcon.getIntrinsicWidth();
		int h = mIcon.getIntrinsicHeight();
		mIcon.setBounds(0, 0, w, h);
		logger.info("@@@ IMAGE DIM " + w + " " + h);
	}

	// x/y of -1 means there is no focus point to keep in place
	private void updateScaleFactor(float f, boolean init, float x, float y) {
		logger.info("@@@@ updateScaleFactor " + f + "  " + x + " " + y);
		if (init) {
			mScaleFactor = f;
			mScaleFactorMin = f;
			mScaleFactorMax = 20 * f;
		} else {
			// These hold the image-space distance from the focus to the origin before and after
			// rescaling, and their difference times the new scale shifts the origin so the same
			// image point stays under the fingers. Example: mPosX 0, focus 100, scale 1 to 2 gives
			// basex -100, newbx -50 and dbx -100. mPosX becomes -100, and image x 100 still sits
			// at screen x 100.
			float basex = 0;
			float basey = 0;
			if (x != -1 && y != -1) {
				basex = (mPosX - x) / mScaleFactor;
				basey = (mPosY - y) / mScaleFactor;
			}
			mScaleFactor = Math
					.max(mScaleFactorMin, Math.min(mScaleFactor * f, mScaleFactorMax));
			if (x != -1 && y != -1) {
				float newbx = (mPosX - x) / mScaleFactor;
				float newby = (mPosY - y) / mScaleFactor;
				float dbx = (basex - newbx) * mScaleFactor;
				float dby = (basey - newby) * mScaleFactor;
				logger.info("-> offset  " + dbx + " " + dby);
				mPosX += dbx;
				mPosY += dby;
			}
		}

		mImageW = mScaleFactor * mIcon.getIntrinsicWidth();
		mImageH = mScaleFactor * mIcon.getIntrinsicHeight();

		logger.info("-> new scaling " + mScaleFactor + " " + mImageW + " "
				+ mImageH);
		invalidate();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidgetW = w;
		mWidgetH = h;
		logger.info("@@@ WIDGET DIM " + w + " " + h);
		float fx = mWidgetW / (float) mIcon.getIntrinsicWidth();
		float fy = mWidgetH / (float) mIcon.getIntrinsicHeight();
		// The smaller ratio makes the whole image fit: a 480x800 view and a 240x600 image give 2
		// and 1.333, so 1.333 is used, with a ceiling of 26.67.
		float f = Math.min(fx, fy);
		updateScaleFactor(f, true, -1, -1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the scale detector first, so isInProgress below already reflects
		// this event.
		mScaleDetector.onTouchEvent(event);

		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				final float x = event.getX();
				final float y = event.getY();

				mLastTouchX = x;
				mLastTouchY = y;
				mActivePointerId = event.getPointerId(0);
				break;

			case MotionEvent.ACTION_MOVE:
				final int pointerIndex = event.findPointerIndex(mActivePointerId);
				final float posx = event.getX(pointerIndex);
				final float posy = event.getY(pointerIndex);
				// During a pinch dragging is held back, but the last position is still recorded,
				// so panning resumes without a jump.
				if (!mScaleDetector.isInProgress()) {
					moveViewPort(posx - mLastTouchX, posy - mLastTouchY);
				}
				mLastTouchX = posx;
				mLastTouchY = posy;
				break;

			case MotionEvent.ACTION_UP:
				mActivePointerId = INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				final int idx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(idx);
				if (pointerId == mActivePointerId) {
					// If the tracked finger lifts, tracking moves to the other of the first two
					// pointers and restarts from its position, so the image does not jump.
					final int newIndex = idx == 0 ? 1 : 0;
					mLastTouchX = event.getX(newIndex);
					mLastTouchY = event.getY(newIndex);
					mActivePointerId = event.getPointerId(newIndex);
				}
				break;
		}

		return true;
	}

	private void moveViewPort(float dx, float dy) {
		logger.info("@@@@ moveViewPort " + dx + " " + dy);
		mPosX += dx;
		mPosY += dy;

		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		logger.info("@@@@ onDraw " + mScaleFactor + "  " + mPosX + " " + mPosY);

		// if we scroll the bottom always show it

		if (mImageH + mPosY < mWidgetH) {
			mPosY = mWidgetH - mImageH;
		}
		if (mImageW + mPosX < mWidgetW) {
			mPosX = mWidgetW - mImageW;
		}

		// on the other side don't allow too much spacing

		if (mPosX > 0) {
			mPosX = 0;
		}

		if (mPosY > 0) {
			mPosY = 0;
		}

		canvas.save();
		canvas.translate(mPosX, mPosY);
		canvas.scale(mScaleFactor, mScaleFactor);

		mIcon.draw(canvas);
		canvas.restore();
	}
}
