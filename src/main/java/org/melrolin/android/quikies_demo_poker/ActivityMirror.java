package org.melrolin.android.quikies_demo_poker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.logging.Logger;

import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;

/** Shows the live preview of the front facing camera as a mirror.
 */
public class ActivityMirror extends Activity
{
	private static Logger logger =  Logger.getLogger ("quickies");
    private MirrorView mCamPreview;
    private PreferenceHelper mPrefs;
    private Camera mCam;
    private FrameLayout mPreviewLayout;
    private int mCameraId =0;
    
    /**
     * Starts the preview when the surface is created. It restarts the preview with fresh
     * orientation and size on every surface change.
     */
    public class MirrorView extends SurfaceView implements SurfaceHolder.Callback 
    {
        private SurfaceHolder mHolder;
        private Camera mCamera;

        public MirrorView(Context context, Camera camera) 
        {
            super(context);
            mCamera = camera;
            
            mHolder = getHolder();
            mHolder.addCallback(this);
        }

        
        @Override
		public void surfaceCreated(SurfaceHolder holder) 
		{
            try 
            {
                 mCamera.setPreviewDisplay (holder);
                 mCamera.startPreview();
             }
             catch (Exception e) 
             {
                 logger.severe("Error starting mPreviewLayout: " + e.getMessage());
             }
        }


		@Override
		public void surfaceDestroyed(SurfaceHolder holder) 
        {
		}

		
		@Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
        {
           if  (mHolder.getSurface() == null)
              return;
           
            try 
            {
                // The preview is stopped before it is reoriented. A failure here is only logged,
                // so the restart below still runs.
                mCamera.stopPreview();
            }
            catch (Exception e)
            {
                logger.severe("Error: " + e.getMessage());
            }
            
            try 
            {
                setCameraDisplayOrientationAndSize ();
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            }
            catch (Exception e)
            {
                logger.severe("Error starting mPreviewLayout: " + e.getMessage());
            }
        }

		
		public void setCameraDisplayOrientationAndSize () 
		{
		     int rotation = getWindowManager().getDefaultDisplay().getRotation();
		     int degrees = 0;
		     switch (rotation) 
		     {
		         case Surface.ROTATION_0:	degrees = 0; 	break;
		         case Surface.ROTATION_90: 	degrees = 90; 	break;
		         case Surface.ROTATION_180: degrees = 180; 	break;
		         case Surface.ROTATION_270: degrees = 270; 	break;
		     }
		     
		     int result;
		     CameraInfo info = new CameraInfo();
		     Camera.getCameraInfo(mCameraId, info);
 
		     if (info.facing ==  CameraInfo.CAMERA_FACING_FRONT) 
		     {
		         // Front camera: the image is rotated by the sensor plus display angle, then
		         // inverted to undo the mirroring. For example, sensor 270 and display 0 give 270,
		         // then (360 - 270) = 90.
		         result = (info.orientation + degrees) % 360;
		         result = (360 - result) % 360;  // compensate the mirror
		     } 
		     else 
		     {  // back-facing
		         // Back camera: for example, sensor 90 and display 90 give 0.
		         result = (info.orientation - degrees + 360) % 360;
		     }
		     mCamera.setDisplayOrientation(result);
		     
		     // surface size follows the preview size, swapped when rotated sideways
		     Camera.Parameters params = ActivityMirror.this.mCam.getParameters();
		     Camera.Size size = params.getPreviewSize();
		     // The surface size is swapped when the preview is turned sideways: a 640x480 preview
		     // at 90 degrees gets a 480x640 surface.
		     if (result == 90 || result == 270) 
		     {
		    	 mHolder.setFixedSize(size.height, size.width);
		     }
		     else
		     {
		    	 mHolder.setFixedSize(size.width, size.height);
		     }
	    }   
	}
    

    
    /** Find first front facing camera, if any
     * 
     * @return -1 on fail else camera id
     */
    private int findFirstFrontFacingCamera()
    {
        // -1 means no front camera was found; the first match wins.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) 
        {
             CameraInfo info = new CameraInfo();
             Camera.getCameraInfo(i, info);
             if (info.facing ==  Camera.CameraInfo.CAMERA_FACING_FRONT) 
             {
                 cameraId = i;
                 break;
             }
        }
        
        return cameraId;
    }
    
    
    private void startCameraInLayout (FrameLayout layout, int cameraId) 
    {
    	// Create an instance of Camera
        try
        {
            mCam = Camera.open (cameraId);
        }
        catch (RuntimeException e)
        {
            // held by another app: mCam stays null, and the next resume tries again
            logger.severe ("Error opening camera: " + e.getMessage());
            Toast.makeText (this,"Mirror could not open the front facing camera",Toast.LENGTH_LONG).show();
        }
        
        // A preview view is added only when a camera object was obtained.
        if (mCam != null)
        {
            // start the preview view representing the camera live preview
            // set as main view for this activity
            mCamPreview = new MirrorView (this, mCam);
            layout.addView (mCamPreview);
        }
    }
    
    
    @Override
    public void onCreate (Bundle savedInstanceState) 
    {
        super.onCreate (savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //only do for devices that actually have an camera
        if ( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
             && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
        {
            // Without a usable camera, mPreviewLayout stays null and onResume never tries to open
            // one.
            Toast.makeText (this,"Mirror is only available on devices with cameras",Toast.LENGTH_LONG).show();
        }
        else
        {
            mCameraId = findFirstFrontFacingCamera ();
            if  (mCameraId < 0)
            {
                Toast.makeText (this,"Mirror is only available on devices with front facing cameras",Toast.LENGTH_LONG).show();
            }
            else
            {
                logger.info  ("Found front facing camera " + mCameraId);
                
                // load up whole screen for simplicity
                mPreviewLayout = new FrameLayout (this);
                mPreviewLayout.removeAllViews();
       
                // The layout is on screen before the preview view joins it.
                setContentView (mPreviewLayout);
                startCameraInLayout (mPreviewLayout, mCameraId);
                
                // preference based setup and feature hookup
                mPrefs =	ActivityViewPrefs.GetPreferences(this);   
            }
        }
    }


    @Override
    protected void onResume ()
    {
        super.onResume();
        
        // mCam is null after onPause released it, or when the camera could not be opened. Then the
        // old preview view is dropped and a fresh camera is opened. On the first resume after
        // onCreate opened it, mCam is already set, so the camera is not opened twice.
        if (mCam == null)
        {
            if (mPreviewLayout != null)
            {
                //get the ball rolling again
                mPreviewLayout.removeAllViews();
                startCameraInLayout (mPreviewLayout, mCameraId);
            }
        }
    }


    @Override
    protected void onPause ()
    {
        super.onPause();
        if (mCam != null)
        {
            // The camera is released on every pause. Setting mCam to null tells onResume to reopen
            // it.
            mCam.release();
            mCam = null;
        }
    }


    @Override
    protected void onStop ()
    {
        super.onStop();
        Tracker.activityStop(this);
    }
    
    
    @Override
    protected void onStart ()
    {
        super.onStart();
        Tracker.activityStart(this);
    }
}
