/*
 * Shows the camera's live preview on a surface and passes frames to the given preview callback.
 * The constructor registers the view for its own surface events. surfaceCreated binds the camera
 * to the surface, and each surfaceChanged stops the preview, sets its rotation, binds again,
 * attaches the frame callback, restarts it and asks for one autofocus. surfaceDestroyed does
 * nothing.
 */
package de.almelor.lib.android.AlmeLor.PACodeReader;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;

import java.io.IOException;

public class PACodeReaderPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mySurfaceHolder;
	private Camera myCamera;
	private Camera.PreviewCallback myPreviewCallback;
	private Camera.AutoFocusCallback myAutoFocusCallback;
	private boolean isXLarge;
	private Context myContext;

	@SuppressWarnings("deprecation")
	public PACodeReaderPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb, boolean isXLarge) {
		super(context);
		this.myPreviewCallback = previewCb;
		this.myAutoFocusCallback = autoFocusCb;
		this.myCamera = camera;
		this.myContext = context;
		this.isXLarge = isXLarge;
		
		this.mySurfaceHolder = this.getHolder();
		this.mySurfaceHolder.addCallback(this);
		// Before API level 11 a camera preview surface needs push buffers.
		if(Build.VERSION.SDK_INT < 11) {
			this.mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			this.myCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			PALogger.LogException(Log.ERROR, "CameraPreview.surfaceCreated", "Error in creating Surface: " + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Without a surface there is nothing to show the preview on yet.
		if (this.mySurfaceHolder.getSurface() == null) {
			return;
		}

		// The preview is stopped before its rotation changes; any failure is ignored so the
		// restart below still runs.
		try {
			this.myCamera.stopPreview();
		} catch (Exception e) { }

		try {	
			// Non-large screens always rotate by 90; large ones follow the display, e.g.
			// ROTATION_90 gives 270, while ROTATION_0 keeps the previous orientation.
			if(this.isXLarge == false) {
				this.myCamera.setDisplayOrientation(90);

			} else {
				WindowManager myWinManager = (WindowManager) this.myContext.getSystemService(Context.WINDOW_SERVICE);
			    Display myDisplay = myWinManager.getDefaultDisplay();
			    if(myDisplay.getRotation() == Surface.ROTATION_90) {
					this.myCamera.setDisplayOrientation(270);
				} else if(myDisplay.getRotation() == Surface.ROTATION_180) {
					this.myCamera.setDisplayOrientation(180);
				} else if(myDisplay.getRotation() == Surface.ROTATION_270) {
					this.myCamera.setDisplayOrientation(90);
				}
			}

			this.myCamera.setPreviewDisplay(this.mySurfaceHolder);
			this.myCamera.setPreviewCallback(this.myPreviewCallback);
			this.myCamera.startPreview();
			// autoFocus is valid only while a preview runs, so it comes after startPreview.
			this.myCamera.autoFocus(this.myAutoFocusCallback);
		} catch (Exception e) {
			PALogger.LogException(Log.ERROR, "CameraPreview.surfaceChanged", "Error in creating preview: " + e.getLocalizedMessage(), e);
		}
	}
}
