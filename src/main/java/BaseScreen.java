/*
 * Polls a tilt sensor for screens: each update() moves last update's tilt flags into the previous
 * row, reads fresh ones and sends a direction key through keyPressed when the strongest tilt on
 * axes 0 and 1 first crosses the threshold. Subclasses supply painting, state and key handling;
 * release() drops the sensor and resets the shared screen count.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {

	public static int activeScreens = 0;
	private TiltSensor tilt;
	private byte tiltDirection = 5;
	/**
	 * Row 0 holds the previous update's flags, row 1 the current ones; slot axis*2 marks a
	 * positive reading, axis*2+1 a negative one.
	 */
	private boolean[][] pressedState = new boolean[2][6];
	protected Graphics graphics;
	public boolean inputLocked = false;

	public BaseScreen(Graphics graphics) {
		this.graphics = graphics;
		tilt = new TiltSensor();
	}

	public void release() {
		this.tilt.release();
		tilt = null;
		BaseScreen.activeScreens = 0;
		this.graphics = null;
	}

	public void update() {
		System.arraycopy(pressedState[1], 0, pressedState[0], 0,
				pressedState[1].length);
		readTilt();
		handleTilt();
	}

	public abstract void paint();

	public abstract byte getState();

	public abstract void start();

	public abstract void addTime(long time);

	private void readTilt() {
		// 5 means no direction, and dispatchDirection ignores it.
		this.tiltDirection = 5;

		int strongest = 0;

		if (!inputLocked) {
			for (byte axis = 0; axis <= 2; axis += 1) {
				for (int i = 0; i < 2; i++) {
					pressedState[1][axis * 2 + i] = false;
				}

				int reading = 0;

				if (Math.abs(reading = this.tilt.readAxis(axis)) > 400) {
					// Magnitudes, so negative readings (left, down) can win. Axis 2 sends no key, so it
					// does not compete: a raw z reading carries gravity and would win every time.
					if (axis < 2 && Math.abs(reading) > strongest) {
						strongest = Math.abs(reading);
						tiltDirection = (byte) (axis * 2 + (reading <= 0 ? 1
								: 0));
					}
					pressedState[1][axis * 2
							+ (reading <= 0 ? 1 : 0)] = true;
				}
			}
		}
	}

	private void handleTilt() {
		// A key goes out only when the flag changes between updates, so a held tilt sends one key,
		// not one per update.
		if ((pressedState[1][this.tiltDirection])
				&& !(pressedState[0][this.tiltDirection])) {
			dispatchDirection(tiltDirection);
		} else if ((!pressedState[1][this.tiltDirection])
				&& (pressedState[0][this.tiltDirection])) {
			dispatchDirection(tiltDirection);
		}
	}

	public abstract void setState(byte state);

	public void keyPressed(int key) {
	}

	protected final void dispatchDirection(byte direction) {
		if (direction == 2) {
			keyPressed(14);
		} else if (direction == 0) {
			keyPressed(12);
		} else if (direction == 3) {
			keyPressed(15);
		} else if (direction == 1) {
			keyPressed(13);
		}
	}

}
