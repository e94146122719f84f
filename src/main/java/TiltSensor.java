import javax.microedition.io.Connector;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * The phone's accelerometer through the Mobile Sensor API (JSR-256), read as signed milli-g per
 * axis: 0 x, 1 y, 2 z, 1000 = 1 g. On a phone without the API or an acceleration sensor every
 * reading is 0. The constructor never throws.
 */
public final class TiltSensor {

	private static final String[] AXES = { "axis_x", "axis_y", "axis_z" };

	private SensorConnection sensor = null;

	public TiltSensor() {
		try {
			// Throws when the phone has no JSR-256, before any sensor class is used.
			Class.forName("javax.microedition.sensor.SensorManager");
			SensorInfo[] infos = SensorManager.findSensors("acceleration", null);
			if (infos != null && infos.length > 0) {
				sensor = (SensorConnection) Connector.open(infos[0].getUrl());
			}
		} catch (Throwable e) {
			sensor = null;
		}
	}

	/**
	 * The latest reading of one axis in milli-g; 0 without a sensor or when the read fails.
	 */
	public int readAxis(int axis) {
		if (sensor == null) {
			return 0;
		}
		try {
			Data[] data = sensor.getData(1);
			for (int i = 0; i < data.length; i++) {
				ChannelInfo channel = data[i].getChannelInfo();
				if (!AXES[axis].equals(channel.getName())) {
					continue;
				}
				double value;
				if (channel.getDataType() == ChannelInfo.TYPE_INT) {
					// Integer channels hold value * 10^scale.
					value = data[i].getIntValues()[0];
					for (int s = channel.getScale(); s < 0; s++) {
						value /= 10;
					}
					for (int s = channel.getScale(); s > 0; s--) {
						value *= 10;
					}
				} else {
					value = data[i].getDoubleValues()[0];
				}
				// Acceleration comes in m/s^2; 9.80665 m/s^2 is 1 g.
				return (int) Math.floor(value * 1000 / 9.80665 + 0.5);
			}
		} catch (Throwable e) {
		}
		return 0;
	}

	public void release() {
		try {
			if (sensor != null) {
				sensor.close();
			}
		} catch (Throwable e) {
		}
		sensor = null;
	}
}
