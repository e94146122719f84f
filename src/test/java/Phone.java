import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the packaged game in MicroEmulator's Headless mode inside the test JVM and drives it as
 * a phone does: keys through the display, one frame per paint. The game's classes come from the
 * MIDlet class loader, so its state is read by reflection.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static final File HOME = new File(System.getProperty("phone.home", "target/phone-home"));
    static final File JAR = new File(System.getProperty("pet.jar", "target/pet.jar"));

    /** The most frames waitFor paints; enough for the slowest wait (a rhythm stage's notes). */
    static final int WAIT = 1000;

    private static Phone last;

    public final DisplayAccess display;
    public final Object canvas;
    private final Image screen = Image.createImage(240, 320);

    private Phone(DisplayAccess display, Object canvas) {
        this.display = display;
        this.canvas = canvas;
    }

    /** Starts the MIDlet from target/pet.jar; a fresh phone has an empty record store. */
    public static Phone start(boolean fresh) throws Exception {
        // An earlier game's frame thread would go on painting whichever game is current.
        if (last != null) {
            last.set("running", Boolean.FALSE);
            Thread.sleep(200);
            last = null;
        }
        System.setProperty("user.home", HOME.getAbsolutePath());
        if (fresh) {
            delete(new File(HOME, ".microemulator"));
        }
        MIDletBridge.clear();
        org.microemu.app.Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320",
                JAR.getAbsolutePath() });
        for (int i = 0; i < 100; i++) {
            if (MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                    && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null) {
                DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
                last = new Phone(d, d.getCurrent());
                return last;
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("the MIDlet did not show its canvas");
    }

    /** Starts a fresh game and lets the splash run out, so the home menu shows. */
    public static Phone home() throws Exception {
        Phone phone = start(true);
        phone.frames(60);
        return phone;
    }

    /** Starts the game again on the same record store and paints its first frames. */
    public static Phone restart() throws Exception {
        Phone phone = start(false);
        phone.frames(5);
        return phone;
    }

    /** A fresh game out on the outdoor map, its places listed and the focus on the first. */
    public static Phone map() throws Exception {
        Phone phone = home();
        phone.goOut();
        return phone;
    }

    /** From the home menu: Start, then the room's fourth action, out to the map. */
    public void goOut() {
        tap(FIRE);
        until(present("menuScreen"), 100);
        frames(5);
        taps(RIGHT, 3);
        tap(FIRE);
        waitFor("gameScreen", 10, 4);
    }

    /** On the map: the focus moved to a place and selected, then keys or tilt picked at the control choice. */
    public void startMiniGame(int place, boolean keys) {
        taps(RIGHT, place);
        assertEquals(place, getInt("gameScreen.sceneLayer.listPanel.focusIndex"));
        tap(FIRE);
        waitFor("gameScreen.miniGame", 100, 1);
        if (keys) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** On the map: the game (0-3) at a place started at a stage with keys chosen, on its intro. */
    public void startMiniGameWithKeys(int place, int game, int stage) {
        ((int[]) get("levelStats"))[game] = stage;
        startMiniGame(place, true);
        waitFor("gameScreen.miniGame", game, 1);
        assertTrue(flag("gameScreen.miniGame.useKeys"));
    }

    /** Select on a mini-game's result message ends the game and the outdoor map returns. */
    public void endAtTheMap() {
        tap(FIRE);
        waitFor("gameScreen", 10, 4);
        assertNull(get("gameScreen.miniGame"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        f.delete();
    }

    /**
     * Paints n more frames on the emulator's event thread, where its own repaints and the keys
     * run too. The game's own frame thread keeps going, so n is a least count.
     */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            run(new Runnable() {
                public void run() {
                    display.paint(screen.getGraphics());
                }
            });
        }
    }

    /** Paints frames until the condition holds, at most max of them. */
    public boolean until(Condition condition, int max) {
        for (int i = 0; i < max; i++) {
            if (condition.holds()) {
                return true;
            }
            frames(1);
        }
        return condition.holds();
    }

    public interface Condition {
        boolean holds();
    }

    /** Holds once the field at the path is set, e.g. present("menuScreen") once the room is built. */
    public Condition present(final String path) {
        return new Condition() {
            public boolean holds() {
                return get(path) != null;
            }
        };
    }

    /** Holds once the int at the path has the value. */
    public Condition valueIs(final String path, final int value) {
        return new Condition() {
            public boolean holds() {
                Object v = get(path);
                return v != null && ((Number) v).intValue() == value;
            }
        };
    }

    /** Paints frames until the int at the path has the value, and fails if it never does. */
    public void waitFor(String path, int value) {
        assertTrue(path + " " + value + " not reached, at " + get(path), until(valueIs(path, value), WAIT));
    }

    /** Paints frames until the screen at the path (e.g. "gameScreen") is at the state and step at once. */
    public void waitFor(String screen, int state, int step) {
        final Condition atState = valueIs(screen + ".state", state), atStep = valueIs(screen + ".step", step);
        boolean reached = until(new Condition() {
            public boolean holds() {
                return atState.holds() && atStep.holds();
            }
        }, WAIT);
        assertTrue(screen + " " + state + "." + step + " not reached, at " + get(screen + ".state") + "."
                + get(screen + ".step"), reached);
    }

    /** A key press and release, each followed by a frame, as a person's short tap. */
    public void tap(int keyCode) {
        press(keyCode);
        frames(1);
        release(keyCode);
        frames(1);
    }

    /** A key press and release with no frame painted, for keys faster than the frames. */
    public void pressAndRelease(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    /**
     * Sends the key that ends the MIDlet and waits until it is gone; its event thread ends with
     * it, so no frame is waited for.
     */
    public void untilDestroyed(int keyCode) throws InterruptedException {
        Object midlet = get("midlet");
        display.keyPressed(keyCode);
        for (int i = 0; i < 60 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(get(midlet, "gameScreen"));
    }

    /** The emulator queues key events; these return once the canvas has handled the key. */
    public void press(int keyCode) {
        display.keyPressed(keyCode);
        run(null);
    }

    public void release(int keyCode) {
        display.keyReleased(keyCode);
        run(null);
    }

    private void run(final Runnable task) {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        final RuntimeException[] thrown = new RuntimeException[1];
        synchronized (done) {
            display.getDisplay().callSerially(new Runnable() {
                public void run() {
                    try {
                        if (task != null) {
                            task.run();
                        }
                    } catch (RuntimeException e) {
                        thrown[0] = e;
                    }
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            try {
                for (int i = 0; i < 100 && !ran[0]; i++) {
                    done.wait(50);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (!ran[0]) {
            throw new IllegalStateException("the event thread did not answer");
        }
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    public void taps(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            tap(keyCode);
        }
    }

    public static int digit(int d) {
        return '0' + d;
    }

    /** A field or a dotted path of fields from the canvas, e.g. "homeScreen.state". */
    public Object get(String path) {
        return get(canvas, path);
    }

    public int getInt(String path) {
        return ((Number) get(path)).intValue();
    }

    public static Object get(Object from, String path) {
        Object o = from;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length && o != null; i++) {
            o = read(o, names[i]);
        }
        return o;
    }

    /** A boolean field or path from the canvas, e.g. "squareLayout". */
    public boolean flag(String path) {
        return flag(canvas, path);
    }

    public static boolean flag(Object from, String path) {
        return ((Boolean) get(from, path)).booleanValue();
    }

    /** A record of one of the game's record stores, e.g. store("mainStore", 1). */
    public String store(String name, int id) {
        return (String) call(get(name), "getRecord", new Class[] { int.class }, new Object[] { new Integer(id) });
    }

    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        Object owner = dot < 0 ? canvas : get(path.substring(0, dot));
        try {
            field(owner.getClass(), path.substring(dot + 1)).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** A static field of a game class, loaded by the MIDlet class loader. */
    public Object getStatic(String className, String name) {
        try {
            return field(gameClass(className), name).get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setStatic(String className, String name, Object value) {
        try {
            field(gameClass(className), name).set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Class gameClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, canvas.getClass().getClassLoader());
    }

    public Object call(Object target, String method, Class[] types, Object[] args) {
        try {
            Method m = target.getClass().getMethod(method, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object read(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class c, String name) {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(c.getName() + " has no field " + name);
    }

}
