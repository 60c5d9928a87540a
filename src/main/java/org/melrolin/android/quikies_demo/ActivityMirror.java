package org.melrolin.android.quikies_demo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.logging.Logger;

import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;

public class ActivityMirror extends Activity {

	private static Logger logger = Logger.getLogger("quickies");

	private PreferenceHelper mPrefs;    

	private Camera mCam;
	private MirrorView mCamPreview;
	private int mCameraId = 0;

	private FrameLayout mPreviewLayout; 

	
	private int findFirstFrontFacingCamera() {
		int cameraID = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int ii = 0; ii < numberOfCameras; ++ii) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(ii, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraID = ii;
				break;
			}
		}
		return cameraID;
	}
	private void startCameraInLayout(FrameLayout preview, int id) {
		try {
			mCam = Camera.open(id); // attempt to get a Camera instance
		} catch (RuntimeException e) { // held by another app: the next resume tries again
			logger.severe("Error opening camera: " + e.getMessage());
			Toast.makeText(this, "Mirror could not open the front facing camera", Toast.LENGTH_LONG).show();
		}
		if (mCam != null) {
			mCamPreview = new MirrorView(this, mCam);
			preview.addView(mCamPreview);
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// check for cameras
		PackageManager manager = this.getPackageManager();
		if (! manager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && ! manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			Toast.makeText(this, "Mirror is only available on devices with cameras", Toast.LENGTH_LONG).show();
			return;
		}
		
		mCameraId = findFirstFrontFacingCamera();
		if (mCameraId < 0) {
			Toast.makeText(this, "Mirror is only available on devices with front facing cameras", Toast.LENGTH_LONG).show();
			return;
		}
		logger.info("Found front facing camera " + mCameraId);

		// Create our Preview mCamPreview and set it as the content
		// of our activity.
		mPreviewLayout = new FrameLayout(this);
		mPreviewLayout.removeAllViews();
		setContentView(mPreviewLayout);
		startCameraInLayout(mPreviewLayout, mCameraId);
		
		
	    mPrefs = ActivityViewPrefs.GetPreferences(this);
	}

	
	@Override
	protected void onResume() {
		super.onResume();	
		if (mCam == null && mPreviewLayout != null) {
			mPreviewLayout.removeAllViews();
			startCameraInLayout(mPreviewLayout, mCameraId);
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    if (mCam != null) {
	        mCam.release();
	        mCam = null;
	    }
	}
	
	@Override
	protected void onStop() { super.onStop(); Tracker.activityStop(this); }
	@Override
	protected void onStart() { super.onStart(); Tracker.activityStart(this);}

	
	// ----------------------------------------------------------------------

	/**
	 * A SurfaceView that renders the preview of a Camera to the surface.
	 */
	public class MirrorView extends SurfaceView implements SurfaceHolder.Callback {
	    private SurfaceHolder mHolder;
	    private Camera mCamera;

	    public MirrorView(Context context, Camera camera) {
	        super(context);
	        mCamera = camera;

	        // Install a SurfaceHolder.Callback so we get notified when the
	        // underlying surface is created and destroyed.
	        mHolder = getHolder();
	        mHolder.addCallback(this);
	    }

	    public void surfaceCreated(SurfaceHolder holder) {
	        // The Surface has been created, now tell the camera where to draw the preview.
	        try {
	            mCamera.setPreviewDisplay(holder);
	            mCamera.startPreview();
	        } catch (Exception e) {
	            logger.severe("Error starting mPreviewLayout: " + e.getMessage());
	        }
	    }

	    public void surfaceDestroyed(SurfaceHolder holder) { }

	    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	        // If your mCamPreview can change or rotate, take care of those events here.
	        // Make sure to stop the mCamPreview before resizing or reformatting it.

	        if (mHolder.getSurface() == null) return; // mCamPreview surface does not exist        
	        try {
	            mCamera.stopPreview();
	        } catch (Exception e) {
	        	logger.severe("Error: " + e.getMessage());
	        }

	        // start preview with new settings
	        try {
	        	setCameraDisplayOrientationAndSize();
	            mCamera.setPreviewDisplay(mHolder);
	            mCamera.startPreview();
	        } catch (Exception e) {
	        	logger.severe("Error starting mPreviewLayout: " + e.getMessage());
	        }
	    }
    

	    // In portrait orientation the preview size is switched:
	    // the width should be smaller than the height.
	    public void setCameraDisplayOrientationAndSize() {
	         int degrees = 0;
	         switch (ActivityMirror.this.getWindowManager().getDefaultDisplay().getRotation()) {
	            case Surface.ROTATION_0: degrees = 0; break;
	            case Surface.ROTATION_90: degrees = 90; break;
	            case Surface.ROTATION_180: degrees = 180; break;
	            case Surface.ROTATION_270: degrees = 270; break;
	         }

	         Camera.CameraInfo info = new Camera.CameraInfo();
	         Camera.getCameraInfo(mCameraId, info);

	         int result;
	         if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	             result = (info.orientation + degrees) % 360;
	             result = (360 - result) % 360;  // compensate the mirror
	         } else {  // back-facing
	             result = (info.orientation - degrees + 360) % 360;
	         }
	         mCamera.setDisplayOrientation(result);

	         // get camera size and match the surface to it
	         Camera.Parameters params = mCam.getParameters();
	         Camera.Size sz = params.getPreviewSize();
	         if (result == 90 || result == 270) mHolder.setFixedSize(sz.height, sz.width);
	         else mHolder.setFixedSize(sz.width, sz.height);
	    }
	    
	}
}
