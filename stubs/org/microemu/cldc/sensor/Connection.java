// Stand-in accelerometer for MicroEmulator, which has no sensors: MicroEmulator opens a
// "sensor:" URL through this class. A try or a test sets the readings in milli-g per axis
// (x, y, z) with Connection.tilt(...) or Connection.milliG; all are 0 (flat) by default.
package org.microemu.cldc.sensor;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, SensorConnection {
    public static int[] milliG = new int[3];

    public static void tilt(int x, int y, int z) {
        milliG = new int[] { x, y, z };
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return new Connection();
    }

    public Data[] getData(int bufferSize) {
        int[] now = milliG;
        Data[] data = new Data[3];
        for (int i = 0; i < 3; i++) {
            data[i] = new Channel("axis_" + "xyz".charAt(i), now[i] * 9.80665 / 1000);
        }
        return data;
    }

    public void close() {
    }

    // One axis reading in m/s^2, as a JSR-256 accelerometer reports it.
    static final class Channel implements Data, ChannelInfo {
        final String name;
        final double value;

        Channel(String name, double value) {
            this.name = name;
            this.value = value;
        }

        public ChannelInfo getChannelInfo() { return this; }
        public double[] getDoubleValues() { return new double[] { value }; }
        public int[] getIntValues() { return new int[0]; }
        public String getName() { return name; }
        public int getDataType() { return TYPE_DOUBLE; }
        public int getScale() { return 0; }
    }
}
