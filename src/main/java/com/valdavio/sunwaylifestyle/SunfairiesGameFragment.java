/*
 * Runs a camera-backed fairy-catching game screen: a camera preview fills the fragment, a
 * transparent animation view is layered on top, and device sensors drive both where the animation
 * looks and when a catch happens. Rotation-vector events give heading and pitch to the animation
 * thread. Accelerometer events give a tilt and, once the filtered shake passes a threshold while a
 * fairy is targeted, trigger a capture. A capture sets isCaptured, which blocks further captures,
 * and calls getVoucher. The network callback from getVoucher either resets the flag on failure or
 * replaces this screen with a voucher list and a redeem screen built from the server's reply.
 * Resources come in pairs across lifecycle calls: sensors and the animation thread in
 * onResume/onPause, the camera in the surface callbacks, and the sound players in
 * onCreateView/onDestroyView.
 */
package com.valdavio.sunwaylifestyle;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself both the surface holder callback and the sensor listener, so camera setup
 * and sensor processing both run through its own methods and share its fields.
 */
public class SunfairiesGameFragment extends Fragment implements 
											SurfaceHolder.Callback, SensorEventListener {

	/**
	 * Set by casting the host activity in onCreateView and used by every later callback, so the
	 * fragment must be hosted by MainActivity and onCreateView must run before any surface, sensor
	 * or network callback touches it.
	 */
	private MainActivity mainActivity; 
		
	/**
	 * Obtained in onCreateView; the three sensors below are registered with it in onResume and all
	 * unregistered together in onPause.
	 */
	private SensorManager mSensorManager;
	Sensor accelerometer;
	Sensor magnetometer;
	/**
	 * Null when the device has no rotation-vector sensor; heading and pitch for the animation come
	 * only from this sensor's events.
	 */
	Sensor rotationVector;
	
	/**
	 * Opened in surfaceCreated and released in surfaceDestroyed, so it is only usable between
	 * those two callbacks.
	 */
	private Camera camera;
	private SurfaceView mSurfaceView;
	SurfaceHolder mSurfaceHolder;
	/**
	 * Taken from animationView in onResume; sensor callbacks push heading, pitch and tilt into it
	 * and ask it whether a fairy is targeted.
	 */
	SunFairiesAnimationView.SunFairiesAnimationThread animationThread;
	private SunFairiesAnimationView animationView;
	
	/**
	 * Copied from the animation thread at the moment of a capture; stays -1 until the first one.
	 */
	int fairieID = -1;
	/**
	 * Stops a second capture while one is being handled: set true on a targeted catch, and reset
	 * to false on every failure path of getVoucher and in onResume, onPause and the surface
	 * callbacks.
	 */
	boolean isCaptured = false;
	boolean hasRotationVector = false;
	
		
	private SharedPreferences.Editor editorUserID;
	private SharedPreferences spUserID;
	/**
	 * Read once in onCreateView with an empty-string default, then appended to the capture request
	 * path.
	 */
	private String strPalsId;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public SunfairiesGameFragment() {
	}

	/**
	 * Builds the view stack and the non-view resources. The camera SurfaceView is added first and
	 * the animation view second, and setZOrderOnTop puts the animation surface above the camera
	 * surface so fairies are drawn over the preview. The holder callback is registered here, so
	 * the camera opens only once the surface exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		 
        ViewGroup view = (ViewGroup) inflater.inflate(
        		R.layout.fragment_sunfairies_game, container, false);
               
        setHasOptionsMenu(true);
        // Hides the action bar for full-screen play; onPause shows it again, so every way out of
        // the game passes through that restore.
        mainActivity.getSupportActionBar().hide();
        
      //shared preference holding the Pals id
        spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        editorUserID = spUserID.edit();
        strPalsId = spUserID.getString("ValdavioPalsBundlePalsId", "");
        
        // A freshly created view always starts able to capture.
        isCaptured = false;
        
        // The full-screen and keep-screen-on flags are added here and both cleared together in
        // onPause.
        mainActivity.getWindow().addFlags(
    	        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    	
        mainActivity.getWindow().addFlags(
    	        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        mSurfaceView = new SurfaceView(mainActivity);   
	    view.addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, 
        					LayoutParams.MATCH_PARENT));
	
	    mSurfaceHolder = mSurfaceView.getHolder();
	    mSurfaceHolder.addCallback(this);
	    // Push buffers are what a camera preview needs on platform versions before 3.0; the
	    // translucent format lets the surface take a pixel format with alpha.
	    mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
	         
	    // Created in code rather than inflated, so no attribute set is passed; its animation
	    // thread is fetched later in onResume.
	    animationView = new SunFairiesAnimationView(mainActivity, null);
	    
	    view.addView(animationView, new LayoutParams(LayoutParams.MATCH_PARENT, 
    			LayoutParams.MATCH_PARENT));
	    animationView.setZOrderOnTop(true);
	    
	
	    
		mSensorManager = (SensorManager) mainActivity.getSystemService(Context.SENSOR_SERVICE);
		
		List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		for (int i = 0; i < list.size(); i++) {
		}
		
		// getDefaultSensor gives null for a missing sensor type; only the rotation vector's
		// presence is recorded.
		accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		rotationVector =  mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		
		if(rotationVector != null) hasRotationVector = true;
		
		
		// These players are created once per view and released in onDestroyView; mpSuccess is not
		// among them because a fresh one is made for each capture.
		mpSwing1 = MediaPlayer.create(mainActivity, R.raw.swing1);
		mpSwing2 = MediaPlayer.create(mainActivity, R.raw.swing2);
		mpSwing3 = MediaPlayer.create(mainActivity, R.raw.swing3);
		mpSwing4 = MediaPlayer.create(mainActivity, R.raw.swing4);
		mpStart = MediaPlayer.create(mainActivity, R.raw.start);
		
			
       return view;
	}

	/**
	 * The up button pops the back stack through the activity; every other item goes to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    switch (item.getItemId()) {
	
	        case android.R.id.home:
	        	mainActivity.popBackFragmentStack();
	            result = true;
	            break;
	
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	    return result;
	}

	/**
	 * Resets the capture guard so a returning player can catch again, registers all three sensors
	 * at game rate, and starts the animation thread. The thread reference is taken here, before
	 * the first sensor event can arrive, and every sensor branch dereferences it.
	 */
	@Override
	public void onResume() {
		super.onResume();		
		isCaptured = false;
		mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_GAME);
		
		animationThread = animationView.getThread();
		animationThread.setRunning(true);
		
	}
	
	/**
	 * Leaving the game without a capture, for example by pressing home, pops this fragment so the
	 * player does not come back into it. isRemoving skips the pop when a transaction is already
	 * removing the fragment. Then it stops the animation, unregisters every sensor at once, and
	 * undoes the window and action-bar changes made in onCreateView.
	 */
	@Override
	public void onPause() {
	super.onPause();
	
	if(isCaptured == false && !isRemoving()){
		mainActivity.getSupportFragmentManager().popBackStack();
	}
	animationThread.setRunning(false);
	mSensorManager.unregisterListener(this);
	isCaptured = false;
	mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	mainActivity.getSupportActionBar().show();
	}
	
	/**
	 * Releases the players made in onCreateView; a released player cannot be started again, so a
	 * recreated view makes new ones.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mpStart.release();
		mpSwing1.release();
		mpSwing2.release();
		mpSwing3.release();
		mpSwing4.release();
	}
	
	//SURFACEVIEW
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(width, height);
		
		// Attaches the preview to the holder that just reported its size; a failure here is only
		// logged, and the preview is still started.
		try { camera.setPreviewDisplay(holder); }
		catch (IOException e) { e.printStackTrace(); }
		
		// Turns the camera's landscape image 90 degrees so it looks upright in a portrait layout.
		camera.setDisplayOrientation(90);
		camera.startPreview();
		// The start sound plays on every surface change, which includes the first layout after
		// creation.
		mpStart.start();
		
	}

	/**
	 * Camera.open() with no argument opens the first back-facing camera. This runs before
	 * surfaceChanged, which depends on camera being non-null.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isCaptured = false;
		camera = Camera.open();
	}

	/**
	 * The preview is stopped before release. After release the field still points at the released
	 * object until the next surfaceCreated opens a new one.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isCaptured = false;
		camera.stopPreview();
		camera.release();
	}
	// VIEW END
	
	// SENSOR
	// SENSOR MANAGER
	
	MediaPlayer mpStart, mpSwing1, mpSwing2, mpSwing3, mpSwing4, mpSuccess;
	/**
	 * Latest raw accelerometer and magnetometer readings; both must be non-null before the
	 * compass-based rotation matrix is computed at the end of onSensorChanged.
	 */
	float[] mGravity;
	float[] mMagnetic;
		
	/**
	 * Bounds on inclination: heading is computed only between 25 and 155 degrees. Outside them the
	 * device lies nearly flat, face up or face down, and the heading history is dropped.
	 */
	public static final float TWENTY_FIVE_DEGREE_IN_RADIAN = 0.43633232F;
	public static final float ONE_FIFTY_FIVE_DEGREE_IN_RADIAN = 2.7052603F;

	/**
	 * Reused 3x3 row-major matrices so each event avoids an allocation; the heading histories
	 * store clones because these arrays are overwritten on the next event.
	 */
	float[] mRotationMatrixForAccelerometer = new float[9];
	float[] mRotationMatrixForRotationVector = new float[9];
	float[] mRotationMatrixForRotationVectorRemap = new float[9];
	
	
	/**
	 * Accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	
	float[] mRotationVector;
	/**
	 * Low-pass filter state: gravity holds the running estimate and linear_acceleration the part
	 * of each reading left after subtracting it; alpha is the weight kept from the previous
	 * estimate.
	 */
	float[] gravity = new float[3];
	float[] linear_acceleration = new float[3];
	final float alpha = 0.8f;

	/**
	 * NaN marks that there is no valid heading, either because the device is too flat or because
	 * none has been computed yet.
	 */
	private float mFacingForAccelerometer = Float.NaN;
	private float mFacingForRotationVector = Float.NaN;
	
	
	/**
	 * Dispatches by sensor type. Rotation-vector events feed heading and pitch, accelerometer
	 * events feed tilt and shake detection, and magnetometer events only cache values. The compass
	 * heading at the end runs on any event once both accelerometer and magnetometer readings
	 * exist. All branches write fields that persist across events, and a capture here starts
	 * getVoucher.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// The rotation-vector sensor type exists from API 9 on; the version check keeps this
		// branch off older devices.
		if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD){
			mRotationVector = event.values.clone();
			
			getRotationMatrixFromVector(mRotationMatrixForRotationVector, mRotationVector);
			// Remapping X and minus Z makes getOrientation describe the phone held upright, like a
			// camera viewfinder, rather than lying flat.
			SensorManager.remapCoordinateSystem(mRotationMatrixForRotationVector, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, mRotationMatrixForRotationVectorRemap);
			float[] orientation = new float[3];
			
			SensorManager.getOrientation(mRotationMatrixForRotationVectorRemap, orientation);
			
			// R[8] is the world-up component of the device z axis, so its arccosine is the angle
			// between the screen normal and up. Flat face up gives R[8]=1, so 0 rad, below the
			// bound, and no heading; held upright gives R[8]≈0, so about 1.57 rad (90°), which is
			// accepted.
			float inclination = (float) Math.acos(mRotationMatrixForRotationVector[8]);

			if(inclination < TWENTY_FIVE_DEGREE_IN_RADIAN || inclination > ONE_FIFTY_FIVE_DEGREE_IN_RADIAN){
				clearRotHistForRotationVector();
				mFacingForRotationVector = Float.NaN;
			}
			else{
				setRotHistForRotationVector();
				// Heading is taken from the average of up to the last three matrices, which
				// smooths jitter between events.
				mFacingForRotationVector = findFacingForRotationVector();
			}
			
			float azimuthInDegress = (float)Math.toDegrees(mFacingForRotationVector);
			// The negated test maps atan2's range into 0 to 360: -90 becomes 270. NaN also fails
			// >=, but NaN plus 360 is still NaN, so the thread receives NaN while no heading is
			// valid.
			if (!(azimuthInDegress >= 0)) {
				azimuthInDegress += 360;
			}
			animationThread.setAzimuth(azimuthInDegress);
			
			float[] orientationInDegrees = new float[3];
			
			orientationInDegrees[0] = (float) Math.toDegrees(orientation[0]);
			// getOrientation's pitch lies in -90 to 90 degrees; adding 90 shifts it to 0 to 180
			// before it is handed to the thread as the vertical angle.
			orientationInDegrees[1] = (float) Math.toDegrees(orientation[1]) + 90;
			orientationInDegrees[2] = (float) Math.toDegrees(orientation[2]);
			
			animationThread.setDebugString(Float.toString(orientationInDegrees[1]));
			animationThread.setVertical(orientationInDegrees[1]);
			
		}
		
		
		
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			mGravity = event.values.clone();
			
			// Exponential low-pass: each step keeps 80% of the old estimate and takes 20% of the
			// new reading. Starting from zero with a steady 9.8 on z, the estimate runs 1.96,
			// 3.53, 4.78, and so on. The first event then leaves 9.8 - 1.96 = 7.84 as linear
			// acceleration, below the threshold of 10.
			gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
			gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
			gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
		
			
			// A is the length of filtered gravity in the screen plane, and ori_x and ori_y are the
			// angles from 0 to 180 degrees between it and the device x and y axes. Held upright in
			// portrait, gx=0 and gy=9.8 give A=9.8, ori_x=90 and ori_y=0. When both components are
			// zero the ratio is 0/0 and acos returns NaN.
			double A = Math.sqrt(Math.pow(gravity[0], 2) + Math.pow(gravity[1], 2) );
			
			double ori_x = Math.toDegrees(Math.acos(gravity[0]/A));
			double ori_y = Math.toDegrees(Math.acos(gravity[1]/A));
			
			animationThread.setOrientation(ori_x, ori_y);
			// Remove the gravity contribution with the high-pass filter.
			linear_acceleration[0] = event.values[0] - gravity[0];
			linear_acceleration[1] = event.values[1] - gravity[1];
			linear_acceleration[2] = event.values[2] - gravity[2];
			
			// Magnitude of the shake with the gravity estimate removed, in the accelerometer's
			// units, compared against 10 on the next step.
			float acceleration = (float) Math.sqrt(Math.pow(linear_acceleration[0], 2) + Math.pow(linear_acceleration[1], 2) + Math.pow(linear_acceleration[2], 2));
			
			//If current total acceleration exceeds threshold: catch fairy
			
			if(acceleration > 10 && isCaptured == false){
				
				// Volume grows with shake strength: 10 gives 0.5, 14 gives 0.7 and 20 gives 1.0.
				float volume = acceleration/20;
				
				// Math.random()*2 lies in [0, 2), so the cast yields 0 or 1, which plays mpSwing1
				// or mpSwing4.
				int selection = Math.abs((int)(Math.random()*2));
				switch(selection){
				case 0:
					mpSwing1.setVolume(volume, volume);
					mpSwing1.start();
					break;
				case 1:
					mpSwing4.setVolume(volume, volume);
					mpSwing4.start();
					break;
				case 2:
					mpSwing2.setVolume(volume, volume);
					mpSwing2.start();
					break;
				case 3:
					mpSwing3.setVolume(volume, volume);
					mpSwing3.start();
					break;
				}
				
				if(acceleration>10){
					//Check if there's a fairy in catching range
					if(animationThread.isTargeted() == true){
						// A new success player is made for each capture and releases itself when
						// it finishes, so the field only refers to the most recent one.
						mpSuccess = MediaPlayer.create(mainActivity, R.raw.success);
						mpSuccess.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) { mp.release(); }
						});
						mpSuccess.start();
						// Set before getVoucher is called so further shakes during the request
						// cannot start a second capture; getVoucher clears it again on any
						// failure.
						isCaptured = true;
						fairieID = animationThread.getTargetedFairieID();
						
						getVoucher();
					}
				}
					
			}
		}
		
		if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
			mMagnetic = event.values.clone();
		}
		
		
		// Uses the raw, unfiltered accelerometer values. getRotationMatrix returns false when
		// gravity and field cannot give an orientation, for example in free fall, and then the
		// previous compass heading is kept.
		if (mGravity != null && mMagnetic != null) {
				//rotationMatrix
			
				if(SensorManager.getRotationMatrix(mRotationMatrixForAccelerometer, null, mGravity, mMagnetic)){
					float inclination = (float) Math.acos(mRotationMatrixForAccelerometer[8]);
					if(inclination < TWENTY_FIVE_DEGREE_IN_RADIAN || inclination > ONE_FIFTY_FIVE_DEGREE_IN_RADIAN){
						clearRotHist();
						mFacingForAccelerometer = Float.NaN;
					}
					else{
						setRotHist();
						mFacingForAccelerometer = findFacing();
					}
					
					float azimuthInDegress = (float)Math.toDegrees(mFacingForAccelerometer);
					if (!(azimuthInDegress >= 0)) {
						azimuthInDegress += 360;
					}
				}
		}
	}

	// Heading averaging
	private List<float[]> mRotHistForAccelerometer = new ArrayList<float[]>();
	/**
	 * Ring buffer of at most three matrices; the index is the slot the next matrix goes into.
	 */
	private int mRotHistIndexForAccelerometer;
	private int mHistoryMaxLengthForAccelerometer = 3;

	/**
	 * Resetting the index along with the list makes the next matrix go into slot 0.
	 */
	private void clearRotHist() {
		mRotHistForAccelerometer.clear();
		mRotHistIndexForAccelerometer = 0;
	}

	/**
	 * Once the list is full, the slot at the index is removed and the new matrix inserted there,
	 * which always replaces the oldest entry. Trace: a, b, c fill slots 0-2 and the index wraps to
	 * 0; d replaces a to give [d,b,c] and index 1; e replaces b to give [d,e,c].
	 */
	private void setRotHist()
	{
		float[] hist = mRotationMatrixForAccelerometer.clone();
		if (mRotHistForAccelerometer.size() == mHistoryMaxLengthForAccelerometer) {
			mRotHistForAccelerometer.remove(mRotHistIndexForAccelerometer);
		}
		mRotHistForAccelerometer.add(mRotHistIndexForAccelerometer++, hist);
		mRotHistIndexForAccelerometer %= mHistoryMaxLengthForAccelerometer;
	}

	/**
	 * Averages the history, then reads the east and north components of the device's minus-z axis,
	 * the way the back camera looks. Camera facing east gives -R[2]=1 and -R[5]=0, so
	 * atan2(1,0)=π/2, which is 90°. It is only called right after setRotHist, so the history is
	 * never empty here.
	 */
	private float findFacing() {
		float[] averageRotHist = average(mRotHistForAccelerometer);
		return (float) Math.atan2(-averageRotHist[2], -averageRotHist[5]);
	}

	/**
	 * Entry-wise mean of 3x3 matrices; an empty list would divide every zero sum by zero and give
	 * NaN entries, which is why callers only average right after adding a matrix.
	 */
	public float[] average(List<float[]> values)
	{
		float[] result = new float[9];
		for (float[] value : values) {
			for (int i = 0; i < 9; i++) {
				result[i] += value[i];
			}
		}
		for (int i = 0; i < 9; i++) {
			result[i] /= values.size();
		}
		return result;
	}


	// Heading averaging for the rotation vector sensor
	private List<float[]> mRotHistForRotationVector = new ArrayList<float[]>();
	/**
	 * Same ring buffer as the accelerometer history, kept separate so the two heading sources
	 * never mix their samples.
	 */
	private int mRotHistIndexForRotationVector;
	private int mHistoryMaxLengthForRotationVector = 3;
	
	private void clearRotHistForRotationVector() {
		mRotHistForRotationVector.clear();
		mRotHistIndexForRotationVector = 0;
	}

	/**
	 * Same replace-the-oldest scheme as setRotHist, fed from the rotation-vector matrix.
	 */
	private void setRotHistForRotationVector()
	{
		float[] hist = mRotationMatrixForRotationVector.clone();
		if (mRotHistForRotationVector.size() == mHistoryMaxLengthForRotationVector) {
			mRotHistForRotationVector.remove(mRotHistIndexForRotationVector);
		}
		mRotHistForRotationVector.add(mRotHistIndexForRotationVector++, hist);
		mRotHistIndexForRotationVector %= mHistoryMaxLengthForRotationVector;
	}

	private float findFacingForRotationVector() {
		float[] averageRotHist = average(mRotHistForRotationVector);
		return (float) Math.atan2(-averageRotHist[2], -averageRotHist[5]);
	}

	/**
	 * Turns a rotation vector, the vector part of a unit quaternion with an optional scalar, into
	 * a rotation matrix in the same layout SensorManager uses. The vector (0,0,0) gives q0=1 and
	 * so the identity matrix.
	 */
	public static void getRotationMatrixFromVector(float[] R, float[] rotationVector)
	{

		float q1 = rotationVector[0];
		float q2 = rotationVector[1];
		float q3 = rotationVector[2];
		float q0;

		// Only an array of exactly four values supplies the scalar. For any other length it is
		// rebuilt from the unit norm, q0 = sqrt(1 - q1² - q2² - q3²), and set to 0 when rounding
		// makes the radicand negative.
		if (rotationVector.length == 4) {
			q0 = rotationVector[3];
		} else {
			q0 = 1 - q1*q1 - q2*q2 - q3*q3;
			q0 = (q0 > 0) ? (float) Math.sqrt(q0) : 0;
		}

		// Doubled products shared by both matrix layouts.
		float sq_q1 = 2 * q1 * q1;
		float sq_q2 = 2 * q2 * q2;
		float sq_q3 = 2 * q3 * q3;
		float q1_q2 = 2 * q1 * q2;
		float q3_q0 = 2 * q3 * q0;
		float q1_q3 = 2 * q1 * q3;
		float q2_q0 = 2 * q2 * q0;
		float q2_q3 = 2 * q2 * q3;
		float q1_q0 = 2 * q1 * q0;

		// Nine elements get a 3x3 row-major matrix. Sixteen get a 4x4 with the rotation in the
		// upper left, zero translation and 1 in the last corner. Any other length leaves R
		// untouched.
		if(R.length == 9) {
			R[0] = 1 - sq_q2 - sq_q3;
			R[1] = q1_q2 - q3_q0;
			R[2] = q1_q3 + q2_q0;

			R[3] = q1_q2 + q3_q0;
			R[4] = 1 - sq_q1 - sq_q3;
			R[5] = q2_q3 - q1_q0;

			R[6] = q1_q3 - q2_q0;
			R[7] = q2_q3 + q1_q0;
			R[8] = 1 - sq_q1 - sq_q2;

		} else if (R.length == 16) {
			R[0] = 1 - sq_q2 - sq_q3;
			R[1] = q1_q2 - q3_q0;
			R[2] = q1_q3 + q2_q0;
			R[3] = 0.0f;

			R[4] = q1_q2 + q3_q0;
			R[5] = 1 - sq_q1 - sq_q3;
			R[6] = q2_q3 - q1_q0;
			R[7] = 0.0f;

			R[8] = q1_q3 - q2_q0;
			R[9] = q2_q3 + q1_q0;
			R[10] = 1 - sq_q1 - sq_q2;
			R[11] = 0.0f;

			R[14] = 0.0f;
			R[13] = 0.0f;
			R[12] = 0.0f;
			R[15] = 1.0f;
		}
		
		
	}
	//END SENSORS STUFFS
	
	//API START
	private void getVoucher(){
		// Asks the server for the reward tied to a capture and routes the UI from its reply.
		// Without a connection it only clears isCaptured, so the next shake can try again.
		if(mainActivity.hasInternetConnection()){
			/* Post progress dialog */
			final ProgressDialog progressDialog = ProgressDialog.show(
					mainActivity, "Looking For Voucher",
					"Loading... Please Wait", true, false, null);
			progressDialog.show();
			
			Log.e("PalsId", strPalsId);
			// The request path ends with the stored pals id, or with nothing when none is stored.
			String strUrl = "http://game-server.example/game-api/" +
					"fairy-caught-by/" + strPalsId;
			// Ion delivers the callback on the main thread by default, which the dialogs and
			// fragment transactions inside it need.
			Ion.with(mainActivity, strUrl)
			.setBodyParameter("", "")
			.asJsonObject()
			.withResponse()
			.setCallback(new FutureCallback<Response<JsonObject>>() {
				@Override
				public void onCompleted(Exception e, Response<JsonObject> result) {
					// A transport failure clears the guard so the player can catch again, and
					// shows an error.
					if (e != null) {
						isCaptured = false;
						new ShowDialogBox().ShowDialogOk("Request Error",
								"Please try again later.", mainActivity);
						progressDialog.dismiss();
					} else {
						JsonObject jsonObj;
						
						boolean isSucceeded;
						String strMessage;
						// A reply that is not an object, or that lacks IsSucceeded or Message,
						// lands in this catch and is handled like a transport failure.
						try {
							jsonObj = result.getResult();
							isSucceeded = jsonObj.get("IsSucceeded").getAsBoolean();						
							strMessage = jsonObj.get("Message").getAsString();
						} catch (Exception e2) {
							isCaptured = false;
							new ShowDialogBox().ShowDialogOk("Request Error",
								"Please try again later.", mainActivity);
							progressDialog.dismiss();
							return;
						}
						
						if (true == isSucceeded) {						
							JsonObject objResults = 
									jsonObj.get("Results").getAsJsonObject();
							                            
                            // Refreshes the shared voucher list so the list screen pushed below
                            // shows the new catch.
                            SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
                            
                            MainActivity.goVoucherListFragmentFromMain = false;                       
                           
                            // Pops this game fragment synchronously before the pushes below, so
                            // both new screens sit on whatever opened the game. isCaptured is
                            // still true here, so the onPause this triggers does not pop a second
                            // time.
                            mainActivity.getSupportFragmentManager().popBackStackImmediate();
                                
                            Fragment fragment = new SunfairiesVoucherListFragment();
                            String fragmentTag = Integer.toString(Constants.SUNFAIRIES_VOUCHER_LIST_FRAGMENT);                            
                            // The list goes on the stack first and the redeem screen on top of it,
                            // so going back from redeem lands on the list.
                            mainActivity.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, fragment, fragmentTag)
                                        .addToBackStack(null)
                                        .commit();
                            
                            //redirect to fragment sunfairies redeem for this collected voucher
                            fragment = new SunFairiesRedeemFragment();                            
                            fragmentTag = Integer.toString(Constants.SUNFAIRIES_VOUCHER_REDEEM_FRAGMENT);
                            
                            Bundle bundle= new Bundle();
                            
                            // For a greeting, each field is read on its own. An absent, JSON-null
                            // or non-string-convertible value becomes the literal string "null",
                            // so every key exists in the bundle. The image value is passed on
                            // unchanged.
                            if(objResults.get("Type").getAsString().equals("Greeting")){
	                            String strId, strDateAdded, strDateModified, strDisplayOrder, strName, strDescription,
				    			strDisclaimer, strTermsAndConditions, strImage, strRenderGreetingCode, strGreetingCode,
				    			strGreetingCodeX, strGreetingCodeY, strGreetingCodeHeight, strGreetingCodeWidth,
				    			strHasMortalLifespan, strStartDateTime, strEndDateTime, strType;
	                            
	                            try { strId = objResults.get("Id").getAsString(); }
	                            catch (Exception e2) { strId = "null"; }
	                            try { strDateAdded = objResults.get("DateAdded").getAsString(); }
	                            catch (Exception e2) { strDateAdded = "null"; }
	                            try { strDateModified = objResults.get("DateModified").getAsString(); }
	                            catch (Exception e2) { strDateModified = "null"; }
	                            try { strDisplayOrder = objResults.get("DisplayOrder").getAsString(); }
	                            catch (Exception e2) { strDisplayOrder = "null"; }
	                            try { strName = objResults.get("Name").getAsString(); }
	                            catch (Exception e2) { strName = "null"; }
	                            try { strDescription = objResults.get("Description").getAsString(); }
	                            catch (Exception e2) { strDescription = "null"; }
	                            try { strDisclaimer = objResults.get("Disclaimer").getAsString(); }
	                            catch (Exception e2) { strDisclaimer = "null"; }
	                            try { strTermsAndConditions = objResults.get("TermsAndConditions").getAsString(); }
	                            catch (Exception e2) { strTermsAndConditions = "null"; }
	                            try { strImage = objResults.get("Image").getAsString(); }
	                            catch (Exception e2) { strImage = "null"; }
	                            try { strRenderGreetingCode = objResults.get("RenderGreetingCode").getAsString(); }
	                            catch (Exception e2) { strRenderGreetingCode = "null"; }
	                            try { strGreetingCode = objResults.get("GreetingCode").getAsString(); }
	                            catch (Exception e2) { strGreetingCode = "null"; }
	                            try { strGreetingCodeX = objResults.get("GreetingCodeX").getAsString(); }
	                            catch (Exception e2) { strGreetingCodeX = "null"; }
	                            try { strGreetingCodeY = objResults.get("GreetingCodeY").getAsString(); }
	                            catch (Exception e2) { strGreetingCodeY = "null"; }
	                            try { strGreetingCodeHeight = objResults.get("GreetingCodeHeight").getAsString(); }
	                            catch (Exception e2) { strGreetingCodeHeight = "null"; }
	                            try { strGreetingCodeWidth = objResults.get("GreetingCodeWidth").getAsString(); }
	                            catch (Exception e2) { strGreetingCodeWidth = "null"; }
	                            try { strHasMortalLifespan = objResults.get("HasMortalLifespan").getAsString(); }
	                            catch (Exception e2) { strHasMortalLifespan = "null"; }
	                            try { strStartDateTime = objResults.get("StartDateTime").getAsString(); }
	                            catch (Exception e2) { strStartDateTime = "null"; }
	                            try { strEndDateTime = objResults.get("EndDateTime").getAsString(); }
	                            catch (Exception e2) { strEndDateTime = "null"; }
	                            try { strType = objResults.get("Type").getAsString(); }
	                            catch (Exception e2) { strType = "null"; }
	                            
	                            bundle.putString("Id", strId);
	                            bundle.putString("DateAdded", strDateAdded);
	                            bundle.putString("DateModified", strDateModified);
	                            bundle.putString("DisplayOrder", strDisplayOrder);
	                            bundle.putString("Name", strName);
	                            bundle.putString("Description", strDescription);
	                            bundle.putString("Disclaimer", strDisclaimer);
	                            bundle.putString("TermsAndConditions", strTermsAndConditions);
	                            bundle.putString("Image", strImage);
	                            bundle.putString("RenderGreetingCode", strRenderGreetingCode);
	                            bundle.putString("GreetingCode", strGreetingCode);
	                            bundle.putString("GreetingCodeX", strGreetingCodeX);
	                            bundle.putString("GreetingCodeY", strGreetingCodeY);
	                            bundle.putString("GreetingCodeHeight", strGreetingCodeHeight);
	                            bundle.putString("GreetingCodeWidth", strGreetingCodeWidth);
	                            bundle.putString("HasMortalLifespan", strHasMortalLifespan);
	                            bundle.putString("StartDateTime", strStartDateTime);
	                            bundle.putString("EndDateTime", strEndDateTime);
	                            bundle.putString("Type", strType);                            	
                            }else if(objResults.get("Type").getAsString().equals("Voucher")){
                            	String strId, strDateAdded, strDateModified, strDisplayOrder, strName, strDescription,
				    			strDisclaimer, strTermsAndConditions, strImage, strVoucherId, strVoucherCode,
				    			strStartDateTime, strEndDateTime, strIsEnabled, strCaughtVoucherLifespan,
				    			strRedemptionLifespan, strMaximumUserRedeemCount, strMaximumDailyRelease,
				    			strVoucherUnitId, strCaughtDateTime, strExpiryDateTime, strStartRedeemDateTime,
				    			strEndRedeemDateTime, strStatus, strHasRedeemed, strHasExpired,
				    			strAssignmentDateTime, strType;
	                            
	                            try { strId = objResults.get("Id").getAsString(); }
	                            catch (Exception e2) { strId = "null"; }
	                            try { strDateAdded = objResults.get("DateAdded").getAsString(); }
	                            catch (Exception e2) { strDateAdded = "null"; }
	                            try { strDateModified = objResults.get("DateModified").getAsString(); }
	                            catch (Exception e2) { strDateModified = "null"; }
	                            try { strDisplayOrder = objResults.get("DisplayOrder").getAsString(); }
	                            catch (Exception e2) { strDisplayOrder = "null"; }
	                            try { strVoucherId = objResults.get("VoucherId").getAsString(); }
	                            catch (Exception e2) { strVoucherId = "null"; }
	                            try { strName = objResults.get("Name").getAsString(); }
	                            catch (Exception e2) { strName = "null"; }
	                            try { strDescription = objResults.get("Description").getAsString(); }
	                            catch (Exception e2) { strDescription = "null"; }
	                            try { strVoucherCode = objResults.get("VoucherCode").getAsString(); }
	                            catch (Exception e2) { strVoucherCode = "null"; }
	                            try { strTermsAndConditions = objResults.get("TermsAndConditions").getAsString(); }
	                            catch (Exception e2) { strTermsAndConditions = "null"; }
	                            try { strDisclaimer = objResults.get("Disclaimer").getAsString(); }
	                            catch (Exception e2) { strDisclaimer = "null"; }
	                            try { strImage = objResults.get("Image").getAsString(); }
	                            catch (Exception e2) { strImage = "null"; }
	                            try { strStartDateTime = objResults.get("StartDateTime").getAsString(); }
	                            catch (Exception e2) { strStartDateTime = "null"; }
	                            try { strEndDateTime = objResults.get("EndDateTime").getAsString(); }
	                            catch (Exception e2) { strEndDateTime = "null"; }
	                            try { strIsEnabled = objResults.get("IsEnabled").getAsString(); }
	                            catch (Exception e2) { strIsEnabled = "null"; }
	                            try { strCaughtVoucherLifespan = objResults.get("CaughtVoucherLifespan").getAsString(); }
	                            catch (Exception e2) { strCaughtVoucherLifespan = "null"; }
	                            try { strRedemptionLifespan = objResults.get("RedemptionLifespan").getAsString(); }
	                            catch (Exception e2) { strRedemptionLifespan = "null"; }
	                            try { strMaximumUserRedeemCount = objResults.get("MaximumUserRedeemCount").getAsString(); }
	                            catch (Exception e2) { strMaximumUserRedeemCount = "null"; }
	                            try { strMaximumDailyRelease = objResults.get("MaximumDailyRelease").getAsString(); }
	                            catch (Exception e2) { strMaximumDailyRelease = "null"; }
	                            try { strVoucherUnitId = objResults.get("VoucherUnitId").getAsString(); }
	                            catch (Exception e2) { strVoucherUnitId = "null"; }
	                            try { strCaughtDateTime = objResults.get("CaughtDateTime").getAsString(); }
	                            catch (Exception e2) { strCaughtDateTime = "null"; }
	                            try { strExpiryDateTime = objResults.get("ExpiryDateTime").getAsString(); }
	                            catch (Exception e2) { strExpiryDateTime = "null"; }
	                            try { strStartRedeemDateTime = objResults.get("StartRedeemDateTime").getAsString(); }
	                            catch (Exception e2) { strStartRedeemDateTime = "null"; }
	                            try { strEndRedeemDateTime = objResults.get("EndRedeemDateTime").getAsString(); }
	                            catch (Exception e2) { strEndRedeemDateTime = "null"; }
	                            try { strStatus = objResults.get("Status").getAsString(); }
	                            catch (Exception e2) { strStatus = "null"; }
	                            try { strHasRedeemed = objResults.get("HasRedeemed").getAsString(); }
	                            catch (Exception e2) { strHasRedeemed = "null"; }
	                            try { strHasExpired = objResults.get("HasExpired").getAsString(); }
	                            catch (Exception e2) { strHasExpired = "null"; }
	                            try { strAssignmentDateTime = objResults.get("AssignmentDateTime").getAsString(); }
	                            catch (Exception e2) { strAssignmentDateTime = "null"; }
	                            try { strType = objResults.get("Type").getAsString(); }
	                            catch (Exception e2) { strType = "null"; }
	                            
	                            bundle.putString("Id", strId);
	                            bundle.putString("DateAdded", strDateAdded);
	                            bundle.putString("DateModified", strDateModified);
	                            bundle.putString("DisplayOrder", strDisplayOrder);
	                            bundle.putString("Name", strName);
	                            bundle.putString("Description", strDescription);
	                            bundle.putString("Disclaimer", strDisclaimer);
	                            bundle.putString("TermsAndConditions", strTermsAndConditions);
	                            // The voucher image is stored as a relative path and gets the
	                            // server base prefixed; a missing image becomes the base followed
	                            // by "null".
	                            bundle.putString("Image", "http://game-server.example/" + strImage);
	                            bundle.putString("StartDateTime", strStartDateTime);
	                            bundle.putString("EndDateTime", strEndDateTime);
	                            
	                            bundle.putString("VoucherId", strVoucherId);
	                            bundle.putString("VoucherCode", strVoucherCode);
	                            bundle.putString("IsEnabled", strIsEnabled);
	                            bundle.putString("CaughtVoucherLifespan", strCaughtVoucherLifespan);
	                            bundle.putString("RedemptionLifespan", strRedemptionLifespan);
	                            bundle.putString("MaximumUserRedeemCount", strMaximumUserRedeemCount);
	                            bundle.putString("MaximumDailyRelease", strMaximumDailyRelease);
	                            bundle.putString("VoucherUnitId", strVoucherUnitId);
	                            bundle.putString("CaughtDateTime", strCaughtDateTime);
	                            bundle.putString("ExpiryDateTime", strExpiryDateTime);
	                            bundle.putString("StartRedeemDateTime", strStartRedeemDateTime);
	                            bundle.putString("EndRedeemDateTime", strEndRedeemDateTime);
	                            bundle.putString("Status", strStatus);
	                            bundle.putString("HasRedeemed", strHasRedeemed);
	                            bundle.putString("HasExpired", strHasExpired);
	                            bundle.putString("AssignmentDateTime", strAssignmentDateTime);
	                            bundle.putString("Type", strType);	                              
	      
                            }                            
                 
                            // Marks that the redeem screen was reached from a capture. It is added
                            // whatever the Type, so for a Type that matches neither branch it is
                            // the bundle's only entry.
                            bundle.putBoolean("sunfairies_is_from_capture", true);
                            
                            fragment.setArguments(bundle);    
                            mainActivity.getSupportFragmentManager().beginTransaction()
                            	.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					            .replace(R.id.container, fragment, fragmentTag)
					            .addToBackStack(null)
					            .commit(); 
                            
                            // Dismissed only after both transactions are committed.
                            progressDialog.dismiss();
						} else {						
							// The server rejected the capture: the guard is cleared, the player
							// stays in the game and can try again.
							isCaptured = false;
							new ShowDialogBox().ShowDialogOk("Request Error",
									"Please try again later.", mainActivity); 
							progressDialog.dismiss();
						}
					}
				}
			});
		} else {
			isCaptured = false;
		}
	}
}
