/*
 * Shows a drawable that the user can zoom by pinching and pan by dragging. Pinch steps go from the
 * ScaleGestureDetector to ScaleListener and then to updateScaleFactor. Drags go from onTouchEvent
 * to moveViewPort. Both paths change the shared offset (mPosX, mPosY) and the scale, then call
 * invalidate. onDraw then clamps the offset so the image covers the view's right and bottom edges,
 * and draws the image. setImageDrawable must run before the first onSizeChanged, because
 * onSizeChanged and updateScaleFactor read mIcon.
 */
package org.melrolin.android.quikies_demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.logging.Logger;

/** Shows a drawable that can be zoomed with a pinch gesture and panned by dragging.
 */
public class ZoomView extends View 
{
	private static Logger logger = Logger.getLogger ("quickies");
	 private ScaleGestureDetector mScaleDetector;
	 
	    private Drawable mIcon; 	// Image being displayed
	    /**
	     * Screen position, in view pixels, of the image's top-left corner; onDraw clamps it to
	     * zero or below.
	     */
	    private float mPosX 		= 0;
	    private float mPosY 		= 0;
	    /**
	     * Scaled image size, recomputed whenever the scale changes; onDraw's clamps depend on it.
	     */
	    private float mImageW 		= 0;
	    private float mImageH 		= 0;

	    private float mLastTouchX;
	    private float mLastTouchY;
	    private int mWidgetW;
	    private int mWidgetH;
	    
	    /**
	     * View pixels per intrinsic image pixel; kept between mScaleFactorMin (the fit-to-view
	     * scale) and mScaleFactorMax (20 times that).
	     */
	    private float mScaleFactor;
	    private float mScaleFactorMin;
	    private float mScaleFactorMax;
	    /**
	     * Extra factor applied to each pinch step: 1.1 when the fit scale is below 1, otherwise 1
	     * (no boost).
	     */
	    private float mScaleFactorBoost;
	    
	    private static final int INVALID_POINTER_ID = -1;

	    // The ‘active pointer’ is the one currently moving our object.
	    private int mActivePointerId = INVALID_POINTER_ID;
	    
	    public ZoomView(Context context) 
	    {
	    	this (context,null);
		}


	    public ZoomView(Context context, AttributeSet attrs) 
	    {
	    	this (context, attrs, 0);
	    }


	   public ZoomView(Context context, AttributeSet attrs, int defStyle) 
	    {
		   super(context, attrs, defStyle);

		   mScaleDetector =  new ScaleGestureDetector(context, new ScaleListener());
	    }
	    
	    
	    
	    
	    /**
	     * Bounds are set at the intrinsic size so the canvas scale in onDraw does the zooming. The
	     * scale itself is only set later, in onSizeChanged.
	     */
	    public void setImageDrawable (Drawable icon)
	    {
	    	mIcon=icon;
    	    
    	    int iwidth = mIcon.getIntrinsicWidth();
    	    int iheight = mIcon.getIntrinsicHeight();
    	    mIcon.setBounds(0,0, iwidth, iheight);
	    	logger.info("@@@ IMAGE DIM " + iwidth + " " + iheight);
	    }
	    

	    /**
	     * With init true, the given factor becomes the current scale and the minimum. Otherwise it
	     * is a relative pinch step. For example, after init at 0.5 (max 10, boost 1.1), a step of
	     * 1.05 becomes 1.155, so the scale goes 0.5 to 0.5775, clamped to [0.5, 10].
	     */
	    private void updateScaleFactor (final float scaleFactor, boolean init, float focx, float focy)
	    {
	    	float oldContentFocusX=0;
	    	float oldContentFocusY=0;
	    	
	    	logger.info("@@@@ updateScaleFactor " + scaleFactor + " was: " + mScaleFactor + "  " + focx + " " + focy);
	    	
	    	if  (init)
	    	{
	    		logger.info("@@@@ setting  initial scaling");
	    		mScaleFactor=scaleFactor;
	    		mScaleFactorMin= scaleFactor;
	    		mScaleFactorMax= scaleFactor * 20f;
	    		
	    		if  (scaleFactor < 1.0)
	    		{
	    			mScaleFactorBoost=1.1f;
	    		}
	    			else
	    		{
	    			mScaleFactorBoost=1f;
	    		}
	    	}
	    	else
	    	{
		    	// amplify the pinch step by the boost factor in the direction it is going
		 	    final float scale;
		    	if  (scaleFactor  > 1.0)
		    	{
		    		scale = scaleFactor * mScaleFactorBoost;
		    	}
		    	else if  (scaleFactor  < 1.0)
		    	{
		    		scale = scaleFactor / mScaleFactorBoost;
		    	}
		    	else
		    	{
		    		scale = scaleFactor;
		    	}
		    	
		    	// A focus of -1,-1 means no focus point. The offset is then left as it is.
		    	if  (focx != -1 && focy!= -1)
		    	{
		    		// solve pinch zoom independent of current scale
		
		    		oldContentFocusX = (mPosX - focx) / mScaleFactor;
		    		// Negated image coordinate under the focus, taken at the old scale.
		    		oldContentFocusY = (mPosY - focy) / mScaleFactor;
		    	}
		
		    	mScaleFactor = Math.max(mScaleFactorMin, Math.min(scale * mScaleFactor, mScaleFactorMax));
		
		    	
		    	if  (focx != -1 && focy!= -1)
		    	{
		    		// compute on new scale and delta focus product
		    		float newContentFocusX = (mPosX - focx) / mScaleFactor;
		    		float newContentFocusY = (mPosY - focy) / mScaleFactor;
		
		    		// Shifts the offset so the same image point stays under the fingers. For
		    		// example, with pos 0, focus 100 and scale 1 to 2: old is -100, new is -50,
		    		// delta is -100, so image x 100 still lands at screen 100.
		    		float deltaX = (oldContentFocusX - newContentFocusX) * mScaleFactor;
		    		float deltaY = (oldContentFocusY - newContentFocusY) * mScaleFactor;
		    		logger.info("-> offset  " + deltaX + " " + deltaY);
		    		
		    		mPosX += deltaX;
		    		mPosY += deltaY;
		    	}
	    	}
	    	
	    	mImageW = mIcon.getIntrinsicWidth () * mScaleFactor;
	    	mImageH = mIcon.getIntrinsicHeight() * mScaleFactor;
	    	logger.info("-> new scaling " + mScaleFactor + " " + mImageW + " " + mImageH);
	 	    
    	    
    	    invalidate();
	    }
	    
	    
	    @Override
	    public void onSizeChanged (int w, int h, int oldw, int oldh)
	    {
	    	mWidgetW=w;
	    	mWidgetH=h;
	    	logger.info("@@@ WIDGET DIM " + w + " " + h);

	    	// Fit scale is the smaller of the two axis ratios. For example, a 480x800 view and a
	    	// 960x1200 image give min(0.5, 0.667) = 0.5. Each size change resets the scale limits
	    	// but not the offset.
	    	updateScaleFactor(Math.min  (((float)w / mIcon.getIntrinsicWidth()), ((float)h / mIcon.getIntrinsicHeight())), true,-1,-1);
	    	
	    }
	    
	    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	    {
    	    @Override
    	    public boolean onScale(ScaleGestureDetector detector) 
    	    {
    	    	float focx = detector.getFocusX (); 
    	    	float focy = detector.getFocusY (); 
    	        float scaleFactor = detector.getScaleFactor();
    	    	
    	        updateScaleFactor (scaleFactor,false,focx,focy);
    	        
    	        return true;
    	    }

    	}
	    
	    
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) 
	    {
	    	// The detector sees every event first, so isInProgress below reflects the current
	    	// gesture.
	    	mScaleDetector.onTouchEvent(event);

    		final int action = event.getAction();
    	    switch (action & MotionEvent.ACTION_MASK) 
    	    {
				case MotionEvent.ACTION_DOWN: 
				{
				    final float x = event.getX();
				    final float y = event.getY();
			    
				    mLastTouchX = x;
				    mLastTouchY = y;
				    // Tracks one finger by id, because pointer indexes shift when other fingers
				    // lift.
				    mActivePointerId = event.getPointerId(0);
				    break;
				}

				case MotionEvent.ACTION_MOVE: 
				{
			
				    // Find the index of the active pointer and fetch its position
				    final int pointerIndex = event.findPointerIndex(mActivePointerId);
				    final float x = event.getX(pointerIndex);
				    final float y = event.getY(pointerIndex);
			
				    // Only move if the ScaleGestureDetector isn't processing a gesture.
				    if (!mScaleDetector.isInProgress()) 
				    {
				    	moveViewPort (x-mLastTouchX,y-mLastTouchY);
				    }
				    // Updated even while a pinch runs, so the first drag after the pinch does not
				    // jump.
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
			
				    // Index of the lifting pointer, taken from the action's index bits.
				    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				    final int pointerId = event.getPointerId(pointerIndex);
				    if (pointerId == mActivePointerId) 
				    {
				        // This was our active pointer going up. Choose a new
				        // active pointer and adjust accordingly.
				        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				        mLastTouchX = event.getX(newPointerIndex);
				        mLastTouchY = event.getY(newPointerIndex);
				        mActivePointerId = event.getPointerId(newPointerIndex);
				    }
				    break;
				}
    	    }       

	        // Consumes every event so that MOVE and UP events keep arriving.
	        return true;
	    }
	    
	    
	    private void moveViewPort (float x, float y)
	    {
	    	logger.info("@@@@ moveViewPort " + x + " " + y);

	        mPosX += x;
	        mPosY += y;    
	        
		    invalidate();
	    }
	    
	    @Override
	    public void onDraw(Canvas canvas) 
	    {
	    	super.onDraw(canvas);

	    	logger.info("@@@@ onDraw " + mScaleFactor + "  " + mPosX + " " + mPosY);

	    	
	    	//scroll position checks based on how big the image is vs the screen size
	    	if  (mImageH + mPosY < mWidgetH)
	    		mPosY =  mWidgetH - mImageH;
	    	
	    	// The right-edge clamp is applied before the zero clamp, so an image narrower than the
	    	// view ends up pinned at x 0. The clamped values are written back to the fields, so
	    	// later gestures start from them.
	    	if  (mImageW + mPosX < mWidgetW)
	    		mPosX =  mWidgetW - mImageW;
	    	
	    	if  (mPosX > 0)
	    		mPosX =  0;
	    	if  (mPosY > 0)
	    		mPosY =  0;

	    	canvas.save();
	    	    
	    	// Translate then scale, so screen x = mPosX + mScaleFactor * image x.
	    	canvas.translate(mPosX, mPosY);
	    	canvas.scale(mScaleFactor, mScaleFactor);
	    	mIcon.draw (canvas);
	    	
	    	canvas.restore();
	    }
	}
