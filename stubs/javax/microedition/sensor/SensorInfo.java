// Stand-in for JSR-256 (Mobile Sensor API), which no registry serves: only what TiltSensor calls.
package javax.microedition.sensor;

public interface SensorInfo {
    String getUrl();
}
