/*
 * Shows a full-screen live preview from the device's first front-facing camera, used as a mirror.
 * onCreate checks for camera hardware, picks the camera id and opens that camera into a
 * FrameLayout. onPause releases the camera, and onResume reopens it with a fresh MirrorView
 * whenever mCam is null. MirrorView starts the preview when its surface is created. On each
 * surface change it stops the preview, reapplies rotation and holder size, and starts it again.
 */
package org.melrolin.android.quikies_pro;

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

@SuppressWarnings({"deprecation"})
public class ActivityMirror extends Activity
{
	private static Logger           logger = Logger.getLogger("quickies");
	private PreferenceHelper        mPrefs;
	private Camera                  mCam;
	// Set in onCreate; a value of -1 there leaves mPreviewLayout null, so onResume never tries to
	// open a camera.
	private int                     mCameraId = 0;
	private FrameLayout             mPreviewLayout;
	private MirrorView              mCamPreview;

	// Returns the lowest camera index whose info reports CAMERA_FACING_FRONT, or -1 when there are
	// no cameras or none faces front.
	private int findFirstFrontFacingCamera() {
		int cameraId = -1;

		int numberOfCameras = Camera.getNumberOfCameras();
	    for (int i = 0; i < numberOfCameras; i++) {
	    	Camera.CameraInfo info = new Camera.CameraInfo();
	    	Camera.getCameraInfo(i, info);
	    	if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	    		cameraId = i;
	    		break;
	    	}
	    }
	    return cameraId;
	}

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
			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (Exception e) {
				logger.severe("Error starting mPreviewLayout: " + e.getMessage());
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// All surface changes are handled in surfaceChanged
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// If your preview can change or rotate, take care of those events here.
			// Make sure to stop the preview before resizing or reformatting it.

			if (mHolder.getSurface() == null){
				// preview mPreviewLayout does not exist
				return;
			}

			// stop preview before making changes
			try {
				mCamera.stopPreview();
			} catch (Exception e){
				logger.severe("Error: " + e.getMessage());
			}

			// start preview with new settings
			try {
				setCameraDisplayOrientationAndSize();
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();

			} catch (Exception e){
				logger.severe("Error starting mPreviewLayout: " + e.getMessage());
			}
		}

		/**
		 * Converts the screen rotation to degrees and combines it with the sensor's mounting
		 * angle. For a front camera mounted at 270 on an unrotated screen, (270 + 0) % 360 = 270
		 * and then (360 - 270) % 360 = 90; that subtraction undoes the front camera's mirroring. A
		 * back camera at 90 with the screen at 90 gives (90 - 90 + 360) % 360 = 0.
		 */
		public void setCameraDisplayOrientationAndSize() {
			int degrees = 0;
			switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
			
			int result;
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
		    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		        result = (info.orientation + degrees) % 360;
		        result = (360 - result) % 360;  // compensate the mirror
		    } else {  // back-facing
		        result = (info.orientation - degrees + 360) % 360;
		    }
			mCamera.setDisplayOrientation(result);

			// then correct our holder size
			Camera.Parameters params = mCam.getParameters();
			Camera.Size size = params.getPreviewSize();
			// At 90 or 270 degrees the preview is turned sideways, so width and height are swapped
			// for the surface size.
			if ((result == 90) || (result == 270)) {
				mHolder.setFixedSize(size.height, size.width);
			} else {
				mHolder.setFixedSize(size.width, size.height);
			}
		}
	}

	private void startCameraInLayout(FrameLayout pl, int id) {
		try {
			mCam = Camera.open(id);
		} catch (RuntimeException e) { // held by another app: the next resume tries again
			logger.severe("Error opening camera: " + e.getMessage());
			Toast.makeText(this, "Mirror could not open the front facing camera",
				Toast.LENGTH_LONG).show();
		}
		if (mCam != null) {
			mCamPreview = new MirrorView(this, mCam);
			pl.addView(mCamPreview);
		}
	}

	/**
	 * Initialize this activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The unavailable message appears only when both the general and the front camera features
		// are missing; in every other case the camera scan below decides.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
				&& !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			Toast.makeText(this, "Mirror is only available on devices with cameras",
				Toast.LENGTH_LONG).show();
		} else {
			mCameraId = findFirstFrontFacingCamera();
			if (mCameraId < 0) {
				Toast.makeText(this, "Mirror is only available on devices with front facing cameras",
					Toast.LENGTH_LONG).show();
			} else {
				logger.info("Found front facing camera " + mCameraId);
				mPreviewLayout = new FrameLayout(this);

				mPreviewLayout.removeAllViews();
				setContentView(mPreviewLayout);
				// The camera is opened here as well as in onResume; when onResume follows, it sees
				// a non-null mCam and does not open the camera a second time.
				startCameraInLayout(mPreviewLayout, mCameraId);
				mPrefs = ActivityViewPrefs.GetPreferences(this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ((mCam == null) && (mPreviewLayout != null)) {
			// The old MirrorView still refers to the released camera, so it is removed before a
			// new view is built for the reopened one.
			mPreviewLayout.removeAllViews();
			ActivityMirror.this.startCameraInLayout(mPreviewLayout, mCameraId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mCam != null) {
			// Releasing on pause lets other apps use the camera, and setting mCam to null is what
			// makes onResume reopen it.
			mCam.release();
			mCam = null;
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Tracker.activityStop(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Tracker.activityStart(this);
	}
}
