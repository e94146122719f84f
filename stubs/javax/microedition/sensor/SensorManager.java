// Stand-in for JSR-256 (Mobile Sensor API), which no registry serves: only what TiltSensor calls.
// It offers one accelerometer, read through org.microemu.cldc.sensor.Connection.
package javax.microedition.sensor;

public final class SensorManager {
    public static final String URL = "sensor:acceleration;contextType=user;model=stand-in";

    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if (quantity != null && !quantity.equals("acceleration")) {
            return new SensorInfo[0];
        }
        return new SensorInfo[] { new SensorInfo() {
            public String getUrl() {
                return URL;
            }
        } };
    }
}
