/*
 * Shows one Drawable with pinch zoom and one-finger panning. onSizeChanged fits the image into the
 * view and makes that fit the minimum scale, with twenty times it as the maximum. ScaleListener
 * passes each pinch step to updateScaleFactor, which keeps the image point under the fingers in
 * place. onTouchEvent follows one active pointer and pans by its movement while no pinch is in
 * progress. onDraw clamps the offset, then translates and scales the canvas. setImageDrawable must
 * be called before the view is sized, because onSizeChanged reads mIcon.
 */
package org.melrolin.android.quikies_pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.logging.Logger;

public class ZoomView extends View
{
    private static Logger logger = Logger.getLogger("quickies");
    
    // This is the inner drawable
    private              Drawable mIcon;
    // displayed dimension of the bitmap
    private float mImageW;
    private float mImageH;
    // size of the widget
    private int mWidgetW;
    private int mWidgetH;
    
    // scaling is handled by ScaleGestureDetector
    private ScaleGestureDetector mScaleDetector;
    /**
     * Maps the drawable's intrinsic pixels to screen pixels; after a pinch step it stays within
     * [mScaleFactorMin, mScaleFactorMax].
     */
    private float mScaleFactor;            // effective
    private float mScaleFactorBoost;       // extra factor applied to each zoom step
    private float mScaleFactorMin;         // minimum
    private float mScaleFactorMax;         // max

    // last touch position    
    private float mLastTouchX;
    private float mLastTouchY;
    // position in pixels
    private float mPosX;
    /**
     * Screen offset of the image's top-left corner; onDraw keeps both coordinates at or below
     * zero.
     */
    private float mPosY;

    private static final int INVALID_POINTER_ID = -1;
    /**
     * Stores a pointer id rather than an index, because indexes shift as other fingers go down or
     * up.
     */
    private int mActivePointerId = INVALID_POINTER_ID;


    public ZoomView(Context context)
    {
       this(context, null);
   }

   public ZoomView(Context context, AttributeSet attrs)
   {
       this(context, attrs, 0);
   }

   public ZoomView(Context context, AttributeSet attrs, int defStyle)
   {
       super(context, attrs, defStyle);
       
       mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
   }

    public void setImageDrawable(Drawable icon)
    {
        // Bounds are the intrinsic size; the canvas scale in onDraw does all resizing.
        mIcon = icon;
        final int w = mIcon.getIntrinsicWidth();
        final int h = mIcon.getIntrinsicHeight();
        mIcon.setBounds(0, 0, w, h);
        logger.info("@@@ IMAGE DIM " + w + " " + h);
    }

    private void updateScaleFactor(float pNewScaleF, boolean pInit, float px, float py)
    {
        logger.info("@@@@ updateScaleFactor "+pNewScaleF+" was: "+mScaleFactor + "  " + px + " " + py);
        if (pInit)
        {
            logger.info("@@@@ setting  initial scaling");
            // set proper scaling
            mScaleFactor = pNewScaleF;
            mScaleFactorMin = pNewScaleF;
            mScaleFactorMax = 20 * pNewScaleF;
            if (pNewScaleF < 1.0)
                mScaleFactorBoost = 1.1f;
            else
                mScaleFactorBoost = 1.f;
        }
        else
        {
            // The boost amplifies each step: 1.05 becomes 1.155, and 0.95 becomes about 0.864; 1 stays.
            float scaleF = pNewScaleF > 1.0 ? pNewScaleF * mScaleFactorBoost
                    : pNewScaleF < 1.0 ? pNewScaleF / mScaleFactorBoost : pNewScaleF;
            // pixel location relative to image origin
            float oldPointerX = 0, oldPointerY=0, newPointerX, newPointerY;
            // The pair -1, -1 comes from onSizeChanged and means there is no focal point to hold
            // steady.
            boolean useFocalPoint = px != -1 && py != -1;
            if (useFocalPoint)
            {
                // Records the focal point in image coordinates, sign negated, before the scale
                // changes.
                oldPointerX = (mPosX - px) / mScaleFactor;
                oldPointerY = (mPosY - py) / mScaleFactor;
            }
            
            mScaleFactor *= scaleF;
			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(mScaleFactorMin, Math.min(mScaleFactor, mScaleFactorMax));

            if (useFocalPoint)
            {
                // compute new position relative to image origin
                newPointerX = (mPosX - px) / mScaleFactor;
                newPointerY = (mPosY - py) / mScaleFactor;
                // Compute optimal offset
                float offsetX = (oldPointerX - newPointerX) * mScaleFactor;
                float offsetY = (oldPointerY - newPointerY) * mScaleFactor;
                logger.info("-> offset  " +offsetX + " " + offsetY);
                mPosX += offsetX;
                mPosY += offsetY;
            }
        }

        // Displayed size, which the edge clamps in onDraw rely on.
        mImageW = mIcon.getIntrinsicWidth() * mScaleFactor;
        mImageH = mIcon.getIntrinsicHeight() * mScaleFactor;
        logger.info("-> new scaling " + mScaleFactor + " " + mImageW + " "+mImageH);
        invalidate();
    }

    @Override
    public void onSizeChanged(int pW, int pH, int pWOld, int pHOld)
    {
        mWidgetW = pW;
        mWidgetH = pH;
        logger.info("@@@ WIDGET DIM " + pW + " " + pH);
        // Uses the smaller of the two ratios so the whole image fits; each resize resets the scale
        // and its limits but leaves the position alone.
        float sc = Math.min((float) pW / mIcon.getIntrinsicWidth(), (float)pH / mIcon.getIntrinsicHeight());
        updateScaleFactor(sc, true, -1f, -1f);
    }

    // zooming handles automatically
    @Override
    public boolean onTouchEvent(MotionEvent pEv)
    {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(pEv);
        // The detector has already seen this event, so isInProgress below reflects it.
        final int action = pEv.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                final float x = pEv.getX();
                final float y = pEv.getY();
            
                mLastTouchX = x;
                mLastTouchY = y;
                mActivePointerId = pEv.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                // Uses the tracked pointer's own index, so adding a second finger does not make
                // the pan jump.
                final int pointerIndex = pEv.findPointerIndex(mActivePointerId);
                final float x = pEv.getX(pointerIndex);
                final float y = pEv.getY(pointerIndex);

                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!mScaleDetector.isInProgress())
                {
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;
                    moveViewPort(dx, dy);
                }

                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_UP: 
            {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: 
            {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: 
            {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = pEv.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId)
                {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Resetting the last position to the new pointer avoids a jump on the next
                    // move.
                    mLastTouchX = pEv.getX(newPointerIndex);
                    mLastTouchY = pEv.getY(newPointerIndex);
                    mActivePointerId = pEv.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }

    private void moveViewPort(float pDX, float pDY)
    {
        logger.info("@@@@ moveViewPort " + pDX + " " + pDY);
        mPosX += pDX; 
        mPosY += pDY;
        invalidate();
    }

    @Override
    public void onDraw(Canvas pC)
    {
        super.onDraw(pC);
        logger.info("@@@@ onDraw "+mScaleFactor+"  " + mPosX + " "+mPosY);

        // The right and bottom clamps run before the left and top ones, so an image smaller than
        // the view ends up pinned to the top-left.
        if (mImageH + mPosY < mWidgetH)
            mPosY = mWidgetH - mImageH;
        if (mImageW + mPosX < mWidgetW)
            mPosX = mWidgetW - mImageW;
        if (mPosX > 0)
            mPosX = 0;
        if (mPosY > 0)
            mPosY = 0;

        // save and restore keep the translate and scale from affecting later drawing on this
        // canvas.
        pC.save();
        pC.translate(mPosX, mPosY);
        pC.scale(mScaleFactor, mScaleFactor);
        mIcon.draw(pC);
        pC.restore();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
    {
        @Override
        public boolean onScale(ScaleGestureDetector pDetector) 
        {
            final float focusX = pDetector.getFocusX();
            final float focusY = pDetector.getFocusY();
            // A relative step such as 1.05, which updateScaleFactor multiplies into the current
            // scale.
            float scaleFactor = pDetector.getScaleFactor();
            updateScaleFactor(scaleFactor, false, focusX, focusY);
            return true;
        }
    }
}
