package system;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.VallaLio.TaterIni;

import java.util.List;

public class AccelerometerManager {

	/** Accuracy configuration */
	private static float threshold = 0.01f;
	private static int interval = 50;

	private static Sensor sensor;
	private static SensorManager sensorManager;
	// you could use an OrientationListener array instead
	// if you plans to use more than one listener
	private static AccelerometerListener listener;

	/** indicates whether or not Accelerometer Sensor is supported */
	private static Boolean supported;
	/** indicates whether or not Accelerometer Sensor is running */
	private static boolean running = false;

	/**
	 * Shared by every caller: the latest reading from each sensor stays here between events.
	 */
	private static float[] rotationMatrix = new float[16];
	private static float[] accelGData = new float[3];
	private static float[] magnetData = new float[3];
	private static float[] orientationData = new float[3];

	/**
	 * Converts radians to degrees, e.g. π rad becomes 180.
	 */
	static final float rad2deg = (float) (180f / Math.PI);

	/** Whether the device is in landscape mode */
	private boolean landscape;

	private int mCount;

	private float[] bufferedAccelGData = new float[3];
	private float[] bufferedMagnetData = new float[3];
	
	/** Returns true if the manager is listening to orientation changes */
	public static boolean isListening() {
		return running;
	}

	/** Unregisters listeners */
	public static void stopListening() {
		// running is cleared first, and any exception while unregistering is ignored, so this can
		// be called repeatedly or before startListening.
		running = false;
		try {
			if (sensorManager != null && sensorEventListener != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Returns true if at least one Accelerometer sensor is available
	 * @return 
	 */
	public static boolean isSupported() {
		// The answer is cached after the first call. Without a context FALSE is cached and never
		// rechecked.
		if (supported == null) {
			if (TaterIni.getContext() != null) {
				sensorManager = (SensorManager) TaterIni.getContext()
						.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(
						Sensor.TYPE_ACCELEROMETER);
				supported = new Boolean(sensors.size() > 0);
			} else {
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}
	
	/**
	 * Configure the listener for shaking
	 * @param threshold
	 *             minimum acceleration variation for considering shaking
	 * @param interval
	 *             minimum interval between to shake events
	 */
	public static void configure(int threshold, int interval) {
		AccelerometerManager.threshold = threshold;
		AccelerometerManager.interval  = interval;
	}
	
	/**
	 * Registers a listener and start listening
	 * @param accelerometerListener
	 *             callback for accelerometer events
	 */
	public static void startListening(AccelerometerListener accelerometerListener) {
		// TaterIni.getContext() must be non-null here. Only the first accelerometer is used.
		sensorManager = (SensorManager) TaterIni.getContext().
				getSystemService(Context.SENSOR_SERVICE);
		
		List<Sensor> sensors = sensorManager.getSensorList(
				Sensor.TYPE_ACCELEROMETER);

		if (sensors.size() > 0) {
			sensor = sensors.get(0);
			// running reflects only the accelerometer registration; the magnetic field
			// registration result is not kept.
			running = sensorManager.registerListener(
					sensorEventListener, sensor, 
					SensorManager.SENSOR_DELAY_GAME);

			listener = accelerometerListener;
			
			//Rotation
			sensorManager.registerListener(
					sensorEventListener, 
					sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	/**
	 * Configures threshold and interval
	 * And registers a listener and start listening 
	 * @param accelerometerListener
	 *             callback for accelerometer events
	 * @param threshold
	 *             minimum acceleration variation for considering shaking
	 * @param interval
	 *             minimum interval between to shake events
	 */
	public static void startListening(
				AccelerometerListener accelerometerListener, 
				int threshold, int interval) {
		configure(threshold, interval);
		startListening(accelerometerListener);
	}

	/**
	 * The listener that listen to events from the accelerometer listener
	 */
	private static SensorEventListener sensorEventListener = 
		new SensorEventListener() {
	    
		private long now = 0;
		private long timeDiff = 0;
		private long lastUpdate = 0;
		private long lastShake = 0;

		private float x = 0;
		private float y = 0;
		private float z = 0;
		private float lastX = 0;
		private float lastY = 0;
		private float lastZ = 0;
		private float force = 0;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	    
	    private void loadNewSensorData(SensorEvent event) {
	        final int type = event.sensor.getType();
	        if (type == Sensor.TYPE_ACCELEROMETER) {
	            // The reference is replaced with a copy, so the stored reading stays fixed after
	            // the event object is reused.
	            accelGData = event.values.clone();
	        }
	        if (type == Sensor.TYPE_MAGNETIC_FIELD){
	        	magnetData = event.values.clone();
	        }
	        if (type ==  Sensor.TYPE_ORIENTATION){
	        	orientationData = event.values.clone();
	        }
	    }

	    private float[] resultingAngles = new float[3];
		
		// An event from either sensor fires both callbacks, combining it with the last stored
		// reading of the other sensor.
		public void onSensorChanged(SensorEvent event) {
			loadNewSensorData(event);
		
			now = event.timestamp;
			x = accelGData[0];
			y = accelGData[1];
			z = accelGData[2];
			
			// The boolean result is not checked. When it fails, for example while magnetData is
			// still all zeros, rotationMatrix keeps its previous contents. The inclination matrix
			// is not needed, hence null.
			SensorManager.getRotationMatrix(
					rotationMatrix, null, accelGData, magnetData);
			float[] anglesInRadians = new float[3];
	        SensorManager.getOrientation(rotationMatrix, anglesInRadians);
	        
        	resultingAngles[0] = anglesInRadians[0]*rad2deg;
        	resultingAngles[1] = anglesInRadians[1]*rad2deg;
        	// Roll is reported with its sign inverted.
        	resultingAngles[2] = -anglesInRadians[2]*rad2deg;

			listener.onAccelerationChanged(x, y, z);
			listener.onRotationChanged(
					resultingAngles[0],
					resultingAngles[1],
					resultingAngles[2]);
		}
	};
	
}
