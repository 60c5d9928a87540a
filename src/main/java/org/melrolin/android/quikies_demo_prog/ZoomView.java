/*
 * Draws one Drawable that can be zoomed with two fingers and panned with one. setImageDrawable
 * must come before the first layout, because onSizeChanged reads mIcon to fit the image and fix
 * the zoom limits at 1 to 20 times that fit. Pinch steps from ScaleListener rescale around the
 * gesture focus, and moves shift mPosX and mPosY. onDraw then clamps that offset before
 * translating and scaling the canvas.
 */
package org.melrolin.android.quikies_demo_prog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.logging.Logger;

public class ZoomView extends View {
    private static Logger logger =
        Logger.getLogger("quickies");
    /**
     * Marks that no pointer is being tracked.
     */
    private static final int INVALID_POINTER_ID = -1;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Size of the scaled image in view pixels.
     */
    private float mImageW;
    private float mImageH;
    /**
     * Top-left corner of the scaled image in view coordinates; onDraw keeps it at or below zero.
     */
    private float mPosX;
    private float mPosY;
    private float mLastTouchX;
    private float mLastTouchY;
    private int   mActivePointerId = INVALID_POINTER_ID;
    private Drawable mIcon;
    /**
     * The current zoom stays between the fit scale and 20 times it.
     */
    private float mScaleFactor;
    private float mScaleFactorMin;
    private float mScaleFactorMax;
    private int mWidgetW;
    private int mWidgetH;
    
    public ZoomView (Context context) {
        this (context, null, 0);
    }
    public ZoomView (Context context, AttributeSet attrs) {
        this (context,attrs,0);
    }
    
    public ZoomView (Context context, AttributeSet attrs, int defStyle) {
        super (context,attrs,defStyle);
        mScaleDetector = new ScaleGestureDetector (context, new ScaleListener());
    }        

    public void setImageDrawable (Drawable d) {
        mIcon = d;

        int intrinsicWidth  = mIcon.getIntrinsicWidth();
        int intrinsicHeight = mIcon.getIntrinsicHeight();
        // Bounds stay at intrinsic size; zoom is applied through the canvas in onDraw.
        mIcon.setBounds (0, 0, intrinsicWidth, intrinsicHeight);

        logger.info ("@@@ IMAGE DIM " + intrinsicWidth + " " + intrinsicHeight);
    }

    private void updateScaleFactor (float new_sf, boolean first, float newCenterX, float newCenterY) {
        float offsetX = 0.0f;
        float offsetY = 0.0f;

        logger.info ("@@@@ updateScaleFactor " + new_sf + "  " + newCenterX + " " + newCenterY);
        // initial fit also sets the zoom limits
        if (first) {
            mScaleFactor    = new_sf;
            mScaleFactorMin = new_sf;
            mScaleFactorMax = new_sf * 20f;
        } else {
            // get center point relative in 'zoom image cords' before (X_0)
            if (newCenterX != -1.0f  &&  newCenterY != -1.0f) {
                // Offset from the focus point to the image origin, in unscaled image units; -1 in
                // both coordinates means no focus.
                offsetX = (mPosX - newCenterX) / mScaleFactor;
                offsetY = (mPosY - newCenterY) / mScaleFactor;
            }
            
            mScaleFactor *= new_sf;
            // hard clamp...
            mScaleFactor = Math.max (mScaleFactorMin, Math.min (mScaleFactor, mScaleFactorMax));

            // get center point relative in 'zoom image cords' after (X_1)
            // adjust offset by delta (X_0 - X_1)
            // pan anew
            if (newCenterX != -1.0f  &&  newCenterY != -1.0f) {
                float offsetX2 = (mPosX - newCenterX) / mScaleFactor;
                float offsetY2 = (mPosY - newCenterY) / mScaleFactor;
                
                // Moves the image so the same point stays under the focus, e.g. scale 1, mPosX 0,
                // focus 100, zoom 2: offsets -100 and -50 give a delta of -100, and image point
                // 100 stays at 100.
                float deltaX = (offsetX - offsetX2) * mScaleFactor;
                float deltaY = (offsetY - offsetY2) * mScaleFactor;
                logger.info ("-> offset  " + deltaX + " " + deltaY);
                mPosX += deltaX;
                mPosY += deltaY;
            }
        }
            
        // The size is recomputed after every change of zoom.
        mImageW = mIcon.getIntrinsicWidth() * mScaleFactor;
        mImageH = mIcon.getIntrinsicHeight() * mScaleFactor;
        logger.info ("-> new scaling " + mScaleFactor + " " + mImageW + " " + mImageH);
        invalidate();
    }

    @Override
    public void onSizeChanged (int w, int h, int ow, int oh) {
        mWidgetW = w;
        mWidgetH = h;        
        logger.info ("@@@ WIDGET DIM " + w + " " + h);

        // The smaller ratio makes the whole image fit, e.g. a 480x800 view and a 1000x1000 image
        // give 0.48; each size change resets the zoom to this fit.
        float scale_w = w * 1f / mIcon.getIntrinsicWidth();
        float scale_h = h * 1f / mIcon.getIntrinsicHeight();
        float scale = Math.min (scale_w, scale_h);
        updateScaleFactor (scale, true, -1.0f, -1.0f);
    }

    
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // pinch
        mScaleDetector.onTouchEvent (event);

        // pan
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            final float x = event.getX();
            final float y = event.getY();

            mLastTouchX = x;
            mLastTouchY = y;
            mActivePointerId = event.getPointerId(0);
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            final int pointerIndex = event.findPointerIndex (mActivePointerId);
            final float x = event.getX (pointerIndex);
            final float y = event.getY (pointerIndex);
            
            if (!mScaleDetector.isInProgress()) {
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
                
                moveViewPort (dx, dy);
            }

            // The last touch is still updated during a pinch, so panning later resumes without a
            // jump.
            mLastTouchX = x;
            mLastTouchY = y;
            break;
        }
            
        case MotionEvent.ACTION_UP: {
            mActivePointerId = INVALID_POINTER_ID;
            break;
        }
            
        case MotionEvent.ACTION_CANCEL: {
            mActivePointerId = INVALID_POINTER_ID;
            break;
        }
            
        case MotionEvent.ACTION_POINTER_UP: {
            // Index of the pointer that lifted, taken from the action bits.
            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId (pointerIndex);
            if (pointerId == mActivePointerId) {
                // If the tracked finger lifts, tracking moves to another pointer so the pan
                // continues.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                mLastTouchX = event.getX(newPointerIndex);
                mLastTouchY = event.getY(newPointerIndex);
                mActivePointerId = event.getPointerId(newPointerIndex);
            }
            break;
        }
        }        
        // Every event is consumed, so later moves keep arriving after the down.
        return true;
    }

    private void moveViewPort (float dx, float dy) {
        logger.info ("@@@@ moveViewPort " + dx + " " + dy);
        mPosX += dx;
        mPosY += dy;
        invalidate();
    }

    
    @Override
    public void onDraw (Canvas canvas) {
        super.onDraw (canvas);
        logger.info ("@@@@ onDraw " + mScaleFactor + "  " + mPosX + " " + mPosY);

        // Right and bottom edges may not come inside the view, then left and top may not; with an
        // image smaller than the view the second pair wins and pins it to the top-left.
        if (mImageH + mPosY < mWidgetH) {
            mPosY = mWidgetH - mImageH ;
        }
        if (mImageW + mPosX < mWidgetW) {
            mPosX = mWidgetW - mImageW;
        }
        if (mPosX > 0) {
            mPosX = 0;
        }
        if (mPosY > 0) {
            mPosY = 0;
        }
        

        canvas.save ();
        // Translate then scale, so image point p is drawn at mPos + p * mScaleFactor; save and
        // restore keep this from affecting other drawing.
        canvas.translate (mPosX, mPosY);
        canvas.scale (mScaleFactor, mScaleFactor);
        mIcon.draw (canvas);
        canvas.restore();
    }

    private class ScaleListener
        extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale (ScaleGestureDetector detector) {
            float x = detector.getFocusX();
            float y = detector.getFocusY();

            float scaleFactor = detector. getScaleFactor();
            // The detector's factor is relative to its previous step, matching the non-first path.
            updateScaleFactor (scaleFactor, false, x, y);
            return true;
        }
    }
}
