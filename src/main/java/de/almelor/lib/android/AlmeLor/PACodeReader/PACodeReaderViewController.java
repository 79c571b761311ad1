/*
 * Opens the default camera, feeds each preview frame to a ZBar ImageScanner, and on the first
 * decode stops the preview and passes a result code to the listener. The constructor and
 * bindCamera both open the camera, set up the scanner and preview, and call setLayout, which
 * stacks the preview under a CameraView viewfinder overlay. releaseCamera must run before
 * bindCamera can open the camera again. The isPreviewing flag gates the autofocus loop and the
 * torch. getResult builds the details controller that executeAction and getItemForLayout later
 * read, so those calls only work after a scan.
 */
package de.almelor.lib.android.AlmeLor.PACodeReader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.R;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class PACodeReaderViewController {
	
	static {
        // Runs once when the class is initialised, before any ImageScanner instance can be
        // created.
        System.loadLibrary("iconv");
    }
		
	private Context myContext;
	private Camera myCamera;
	private PACodeReaderPreview myPreview;
	/**
	 * Starts true, is cleared on a decode or on release, and is set again by setLayout;
	 * doAutoFocus and toggleTorchlight read it.
	 */
	private boolean isPreviewing = true;
	
	//For Callback
	protected PACodeReaderViewControllerListener myCodeReaderListener;
	
	/**
	 * Stays null until getResult builds one, so executeAction returns null and getItemForLayout
	 * cannot return an item before a scan.
	 */
	private PACodeReaderDetailsViewController myDetailsViewController = null;
	
	private ImageScanner scanner;
	private Handler myAutoFocusHandler;
	
	private boolean isXLarge = false;
	
	private FrameLayout myFrameLayout;
	private CameraView myCameraView;
	
	/**
	 * Each flag is a distinct power of two, so flags combine with OR, and getResult tests one by
	 * masking. With the default 0x3F, 0x3F & 0x04 equals 0x04, so URL codes are enabled.
	 */
	public enum checkQRCodeConfiguration {

		QRCodeConfiguration_EnableVCard (0x00000001),
		QRCodeConfiguration_EnableData (0x00000002),
		QRCodeConfiguration_EnableURL (0x00000004),
		QRCodeConfiguration_EnableBookmark (0x00000008),
		QRCodeConfiguration_EnableMailTo (0x00000010),
		QRCodeConfiguration_EnableCalendar (0x00000020);
		
		private int value;
		
		private checkQRCodeConfiguration(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
	}
	
	//Default is all type of QRCode are enabled
	private int myQRCodeConfiguration = checkQRCodeConfiguration.QRCodeConfiguration_EnableVCard.getValue() |
										checkQRCodeConfiguration.QRCodeConfiguration_EnableData.getValue() |
										checkQRCodeConfiguration.QRCodeConfiguration_EnableURL.getValue() |
										checkQRCodeConfiguration.QRCodeConfiguration_EnableBookmark.getValue() |
										checkQRCodeConfiguration.QRCodeConfiguration_EnableMailTo.getValue() | 		
										checkQRCodeConfiguration.QRCodeConfiguration_EnableCalendar.getValue();
		
	//Callback for Preview
	private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		// The frame buffer is wrapped as an 8-bit Y800 greyscale image at the current preview
		// size.
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			
			// scanImage returns the number of symbols found; any nonzero count stops the preview
			// and detaches this callback so no further frames are scanned.
			int result = scanner.scanImage(barcode);
			if (result != 0) {
				isPreviewing = false;
				myCamera.stopPreview();
				myCamera.setPreviewCallback(null);
				
				//Get Results			
				SymbolSet syms = scanner.getResults();
				
				// With no listener the preview still stops, but getResult is never run, so the
				// details controller keeps its earlier value.
				if (syms != null && myCodeReaderListener != null) {
					//Return the Result
					myCodeReaderListener.onItemScanned(getResult(syms));
				}
			}
		}
	};
	
	private Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
	        // Each finished focus attempt posts doAutoFocus one second later, which forms a loop
	        // that lasts while isPreviewing holds.
	        myAutoFocusHandler.postDelayed(doAutoFocus, 1000);
	    }
	};
	
	//Interface/Listener for Callback
	public interface PACodeReaderViewControllerListener {
		
		/**
		 * Receives the code from getResult: 0 for no symbol, 1 for a QR code, 2 for any other
		 * barcode.
		 */
		void onItemScanned(int result);
	}
	
	//Callback Funktion for isPreviewing == False
	public void setPreviewing(boolean value) {
		this.isPreviewing = value;
	}
	
	public FrameLayout getMyFrameLayout() {
		return myFrameLayout;
	}
	
	public PACodeReaderPreview getMyPreview() {
		return myPreview;
	}
		
	public void setListener(PACodeReaderViewControllerListener listener) {
		// A null listener is ignored, and the previous one stays registered.
		if (listener != null) {
			this.myCodeReaderListener = listener;
		}
	}
	
	private Runnable doAutoFocus = new Runnable() {
	    public void run() {
	        // When preview has stopped, autoFocus is not called, so no callback reposts and the
	        // loop ends.
	        if (isPreviewing)
	            myCamera.autoFocus(autoFocusCB);
	    }
	};
	
	/**
	 * If no camera can be opened, the handler, scanner, preview and layout all stay null, and
	 * getMyFrameLayout returns null.
	 */
	public PACodeReaderViewController(Context context, boolean isXLarge) {
		
		this.myContext = context;
		this.isXLarge = isXLarge;
		
		//Get the Camera
		myCamera = getCameraInstance();
				
		if (myCamera != null) {
			myAutoFocusHandler = new Handler();
			
			// Instance barcode scanner
			scanner = new ImageScanner();
			// Symbol type 0 applies the setting to all symbol types; a density of 3 makes ZBar
			// scan every third line along each axis.
			scanner.setConfig(0, Config.X_DENSITY, 3);
			scanner.setConfig(0, Config.Y_DENSITY, 3);
						
			myPreview = new PACodeReaderPreview(myContext, myCamera, previewCb, autoFocusCB, this.isXLarge);
			
			setLayout();
		}
	}
	
	private Camera getCameraInstance() {
	    Camera c = null;
	    
	    // Without the camera feature, no open is attempted; a failed open is logged, and both
	    // cases return null.
	    if (myContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
	    	try {
		        c = Camera.open(); // attempt to get a Camera instance
		    }
		    catch (Exception e) {
		        // Camera is not available (in use or does not exist)
		    	PALogger.LogException(android.util.Log.ERROR, "PACodeReaderHelper", "Error in getCameraInstance: " + e.getLocalizedMessage(), e);
		    }
	    }
	    else {
			PALogger.LogMessage(android.util.Log.ERROR, "PACodeReaderViewController", "No camera detected");
		}
	    return c; // returns null if camera is unavailable
	}
	
	public void releaseCamera() {
	    if (myCamera != null) {
	    	// The flag is cleared first so that a doAutoFocus already posted skips autoFocus
	    	// instead of reaching the camera after it is nulled.
	    	isPreviewing = false;
	        myCamera.stopPreview();
        	myCamera.setPreviewCallback(null);
        	myCamera.release();
	        myCamera = null;
	    }
	}
	
	public void bindCamera() {
		// Does nothing while a camera is still held. The handler and scanner are created only if
		// the constructor never made them, but a new preview and FrameLayout are built each time,
		// so callers must fetch getMyFrameLayout again.
		if (myCamera == null) {
			//Get the Camera
			myCamera = getCameraInstance();
			
			if (myCamera != null) {
				if (myAutoFocusHandler == null) {
					myAutoFocusHandler = new Handler();
					scanner = new ImageScanner();
					scanner.setConfig(0, Config.X_DENSITY, 3);
					scanner.setConfig(0, Config.Y_DENSITY, 3);
				}
				myPreview = new PACodeReaderPreview(myContext, myCamera, previewCb, autoFocusCB, isXLarge);
				
				setLayout();
			}
		}
	}
	
	public boolean hasTorchlight() {
		// Needs a bound camera; myCamera is dereferenced without a check.
		java.util.List<String> flashModes = myCamera.getParameters().getSupportedFlashModes();
		return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
		
	}
	
	public void toggleTorchlight() {
		
		Camera.Parameters myParams = myCamera.getParameters();
		
		if (myParams.getSupportedFlashModes() != null && myParams.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			
			// Turns the torch on only when it is not already on and preview is running; every
			// other case, including a stopped preview, sets it off.
			if (!myParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH) && isPreviewing) {
				myParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
			else {
				myParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			
			myCamera.setParameters(myParams);
		}
	}
	
	public Intent executeAction() {
		Intent myIntent = null;
		
		if (myDetailsViewController != null) {
			myIntent = myDetailsViewController.executeAction();
		}
		return myIntent;
	}
	
	// Returns 0 for no symbol, 1 for a QR code and 2 for any other barcode
	private int getResult(SymbolSet mySymbols) {
		boolean isBarcode = false;
		boolean isQRCode = false;
		int returnValue = 0;
			    
	    for (Symbol sym : mySymbols) {
	    	
	    	if (!isBarcode && !isQRCode) {
	    	
		    	switch (sym.getType()) {
		    	
			        case Symbol.QRCODE:
			        	isQRCode = true;
			        	returnValue = 1;
			        	break;
			        	
			        case Symbol.NONE:
			        	returnValue = 0;
			        	break;
			        	
			        default:
			        	isBarcode = true;
			        	returnValue = 2;
		    	}
			    String data = sym.getData();		
			    
			    if (isQRCode) {
			    	
			    	//Remove unnecessary whitespaces and interlines
			    	data = data. trim();
			    	
			    	boolean process = false;
			    	
			    	if (data.toUpperCase().startsWith("BEGIN:VCARD") && data.toUpperCase().endsWith("END:VCARD")) {
			    		//vCard - can be in QRCode in PlainText
			    		if ((myQRCodeConfiguration & PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableVCard.getValue()) == PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableVCard.getValue()) {
			    			process = true;
			    		}
			    	}
			    	else if (data.toUpperCase().startsWith("MECARD:")) {
			    		
			    		//MECard (vCard) - can be in QRCode in MECard Format
			    		if ((myQRCodeConfiguration & PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableVCard.getValue()) == PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableVCard.getValue()) {			    		
			    			process = true;
			    		}
			    	}
			    	else if ((data.toUpperCase().startsWith("BEGIN:VEVENT") && data.toUpperCase().endsWith("END:VEVENT")) || (data.toUpperCase().startsWith("BEGIN:VCALENDAR") && data.toUpperCase().endsWith("END:VCALENDAR"))) {
			    		
			    		//vCalenderEntry - Can be single entry (BEGIN:VEVENT END:VEVENT) or more vCalendarEntries grouped in one entry (BEGIN:VCALENDAR END:VCALENDAR)
			    		if ((myQRCodeConfiguration & PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableCalendar.getValue()) == PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableCalendar.getValue()) {			    		
			    			process = true;
			    		}
			    	}
			    	else if ((data.toUpperCase().startsWith("HTTP://")) || (data.toUpperCase().startsWith("HTTPS://"))) {
			    		
			    		//URL 
			    		if ((myQRCodeConfiguration & PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableURL.getValue()) == PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableURL.getValue()) {			    		
			    			process = true;
			    		}
			    	}
			    	else if (data.toUpperCase().startsWith("MEBKM:")) {
			    		
			    		//Bookmark 
			    		if ((myQRCodeConfiguration & PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableBookmark.getValue()) == PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableBookmark.getValue()) {			    		
			    			process = true;
			    		}
			    	}
			    	else if (data.toUpperCase().startsWith("MATMSG:")) {
			    		
			    		//MailTo 
			    		if ((myQRCodeConfiguration & PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableMailTo.getValue()) == PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableMailTo.getValue()) {			    		
			    			process = true;
			    		}
			    	}
			    	else {
			    		//Plain Text
			    		if ((myQRCodeConfiguration & PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableData.getValue()) == PACodeReaderViewController.checkQRCodeConfiguration.QRCodeConfiguration_EnableData.getValue()) {			    		
			    			process = true;
			    		}
			    	}
			    	
			    	// When the matched kind is disabled, the details controller is not replaced,
			    	// so the previous scan's controller, or null, remains.
			    	if (process == true) {
			    		myDetailsViewController = new PACodeReaderDetailsViewController(myContext, data);
			    	}		
			    }
			    else {
		    		//Plain Barcode
			    	myDetailsViewController = new PACodeReaderDetailsViewController(myContext, data);
		    	}
	    	}
	    }
	    
		// createItem runs once on whichever details controller is current after the loop, not once
		// per symbol.
		myDetailsViewController.createItem();
		
		return returnValue;
	}
	
	/**
	 * Builds a fresh FrameLayout on each call and marks preview as running again, since a new
	 * preview is starting.
	 */
	private void setLayout() {		
		
		myFrameLayout = new FrameLayout(myContext);
		
		Camera.Parameters myParams = myCamera.getParameters();
		
		//Set Focus Mode to Macro - help for scanning from a short distance
		if ( myParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO) ) {
			// Macro mode is set only when the device lists it; other devices keep their default
			// focus mode.
			myParams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO );
			myCamera.setParameters(myParams);
		 }		
		
		myCameraView = new CameraView(myContext, isXLarge);
		myCameraView.setBackgroundColor(myContext.getResources().getColor(R.color.transparent));
		
		// The preview is added before the overlay, so the FrameLayout draws the CameraView on top
		// of it.
		myFrameLayout.addView(myPreview);
		myFrameLayout.addView(myCameraView);
		
		if (isPreviewing == false) {
			this.isPreviewing = true;
		}     
	}
	
	public Object getItemForLayout() {
		// Throws if no details controller exists yet.
		return myDetailsViewController.getMyItem();
	}
	
	/**
	 * Transparent overlay that darkens everything outside a centred framing rectangle and outlines
	 * that rectangle with a 2-pixel border.
	 */
	class CameraView extends View {
		  
		private int screenHeight;
		private int screenWidth;
		
		private static final int MIN_FRAME_WIDTH = 240;
		private static final int MIN_FRAME_HEIGHT = 240;
		private static final int MAX_FRAME_WIDTH = 600;
		private static final int MAX_FRAME_HEIGHT = 800;
		
		private boolean isXLarge = false;
		
		private final Paint paint;	  
		private final int maskColor;
		private final int frameColor;
		
		public CameraView(Context context, boolean isXLarge) {
			
			super(context);
			
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Resources resources = getResources();
			maskColor = resources.getColor(R.color.viewfinder_mask);
			frameColor = resources.getColor(R.color.viewfinder_frame);
			this.isXLarge = isXLarge;
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			//Get the ScreenWidth and ScreenHeight!
			screenWidth = MeasureSpec.getSize(widthMeasureSpec);
			// The measured size is kept for getFramingRect; onDraw falls back to the canvas size
			// if measuring left zeros.
			screenHeight = MeasureSpec.getSize(heightMeasureSpec);
			
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
		 	int compWidth = canvas.getWidth();
		  	int compHeight = canvas.getHeight();

		  	if (screenWidth == 0 || screenHeight == 0) {
		  		screenWidth = canvas.getWidth();
		  		screenHeight = canvas.getHeight();
		  		
		  	}   
		  	Rect frame = getFramingRect();
		  	
		  	if (frame != null) {
		  	    paint.setColor(maskColor);
		  	    // Four mask bands cover the areas above, left of, right of and below the frame;
		  	    // the +1 treats frame.right and frame.bottom as inclusive.
		  	    canvas.drawRect(0, 0, compWidth, frame.top, paint);
		  	    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		  	    canvas.drawRect(frame.right + 1, frame.top, compWidth, frame.bottom + 1,paint);
		  	    canvas.drawRect(0, frame.bottom + 1, compWidth, compHeight, paint);
		  	
		  	    // Draw the framing rect corner UI elements
		  	    paint.setColor(frameColor);
		  	    // The top, left, right and bottom border strips are each 2 pixels thick, drawn in
		  	    // frameColor.
		  	    canvas.drawRect(frame.left, frame.top, frame.right + 1,frame.top + 2, paint);
		  	    canvas.drawRect(frame.left, frame.top + 2, frame.left + 2,frame.bottom - 1, paint);
		  	    canvas.drawRect(frame.right - 1, frame.top, frame.right + 1,frame.bottom - 1, paint);
		  	    canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1,frame.bottom + 1, paint);
		  	}
		}
	  
		private Rect getFramingRect() {
		  	// Width is 3/4 of the screen width (7/8 when isXLarge), clamped to 240–600; height is
		  	// 3/4 of the screen height, clamped to 240–800; the rectangle is centred. For
		  	// 1080×1920, the width is 810, clamped to 600; the height is 1440, clamped to 800;
		  	// this gives Rect(240, 560, 840, 1360).
		  	int width = 3 * screenWidth / 4; // = 3/4 * screenWidth
		  	
		  	if (isXLarge) {
		  		width = 7 * screenWidth / 8; // = 7/8 * screenWidth
		  	}
		  	
		  	if (width < MIN_FRAME_WIDTH) {
		  		width = MIN_FRAME_WIDTH;
		    }
		  	else if (width > MAX_FRAME_WIDTH) {
		  		width = MAX_FRAME_WIDTH;
		    }

		  	int height = 3 * screenHeight / 4; // = 3/4 * screenHeight
		  	
		  	if (height < MIN_FRAME_HEIGHT) {
		  		height = MIN_FRAME_HEIGHT;
		  	}
		  	else if (height > MAX_FRAME_HEIGHT) {
		  		height = MAX_FRAME_HEIGHT;
		    }
		  	
		  	// A screen narrower than the clamped width gives a negative offset, so the frame
		  	// extends past the view edges.
		  	int leftOffset = (screenWidth - width) / 2;
		  	int topOffset = (screenHeight - height) / 2;
		  	
		  	Rect framingRect = new Rect(leftOffset, topOffset, leftOffset + width,topOffset + height);
		  	return framingRect;
		}
	}
}
