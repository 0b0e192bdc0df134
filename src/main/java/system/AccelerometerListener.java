package system;

/**
 * Implement this interface in your class to recieve sensor
 * events
 */
public interface AccelerometerListener {

	/**
	 * Called when a device's acceleration changes
	 * @param x
	 * @param y
	 * @param z
	 */
	public void onAccelerationChanged(float x, float y, float z);

	/**
	 * Called when a device shakes
	 * @param force
	 */
	public void onShake(float force);

	/**
	 * Called when a device's rotation changes
	 * @param azimuth
	 * @param pitch
	 * @param roll
	 */
	public void onRotationChanged(float azimuth, float pitch, float roll);
}
