// Stand-in for JSR-256 (Mobile Sensor API), which no registry serves: only what TiltSensor calls.
package javax.microedition.sensor;

import java.io.IOException;

public interface SensorConnection extends javax.microedition.io.Connection {
    Data[] getData(int bufferSize) throws IOException;
}
