// Stand-in for JSR-256 (Mobile Sensor API), which no registry serves: only what TiltSensor calls.
package javax.microedition.sensor;

public interface ChannelInfo {
    int TYPE_DOUBLE = 1;
    int TYPE_INT = 2;
    int TYPE_OBJECT = 4;

    String getName();

    int getDataType();

    int getScale();
}
