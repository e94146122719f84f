import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sensor.Connection;

/**
 * Issue 10: tilt control through TiltSensor, fed by the stand-in accelerometer of stubs/, which
 * the game reaches through JSR-256 and MicroEmulator's sensor: connection.
 */
public class TiltTest {

    @After
    public void flat() {
        Connection.tilt(0, 0, 0);
    }

    /** Tilting turns the maze pet toward the lowered edge; flat, it stands. */
    @Test
    public void tiltTurnsTheMazePet() throws Exception {
        final Phone phone = game(4, false);
        phone.waitFor("gameScreen.miniGame", 2, 1);
        phone.tap(Phone.FIRE);
        phone.waitFor("gameScreen.miniGame", 2, 4);
        final Object screen = phone.get("gameScreen.miniGame.screen");
        int[] start = ((int[]) Phone.get(screen, "player.pos")).clone();
        // flat: the pet stands
        phone.frames(20);
        assertEquals(start[0], ((int[]) Phone.get(screen, "player.pos"))[0]);
        assertEquals(start[1], ((int[]) Phone.get(screen, "player.pos"))[1]);
        // the game's and the screen's sensors both read the stand-in
        Connection.tilt(1000, -600, 1000);
        phone.frames(2);
        assertEquals(1000, phone.getInt("gameScreen.miniGame.tiltX"));
        assertEquals(-600, phone.getInt("gameScreen.miniGame.tiltY"));
        assertEquals(-600, ((Integer) phone.call(Phone.get(screen, "tilt"), "readAxis", new Class[] { int.class },
                new Object[] { Integer.valueOf(1) })).intValue());
        // x wins over y: the pet walks -x (the player's up), and the screen sends no other key
        phone.frames(10);
        assertEquals(0, facing(screen));
        assertTrue(((int[]) Phone.get(screen, "player.pos"))[0] < start[0]);
        int[][] tilts = { { 0, -600 }, { -1000, 0 }, { 0, 600 }, { 1000, 0 } };
        int[] turns = { 1, 2, 3, 0 };
        for (int i = 0; i < tilts.length; i++) {
            Connection.tilt(tilts[i][0], tilts[i][1], 1000);
            final int want = turns[i];
            assertTrue("tilt " + i, phone.until(new Phone.Condition() {
                public boolean holds() {
                    return facing(screen) == want;
                }
            }, 10));
            phone.frames(5);
            assertEquals(want, facing(screen));
        }
        // levelled and tilted the same way again: still the same way (the screen's own reading,
        // 90 degrees off, would turn it)
        Connection.tilt(0, 0, 1000);
        phone.frames(5);
        Connection.tilt(1000, 0, 1000);
        phone.frames(5);
        assertEquals(0, facing(screen));
    }

    /** In the window quiz, once the light is out, a shake brings it back; flat, it stays out. */
    @Test
    public void aShakeBringsTheQuizLightBack() throws Exception {
        final Phone phone = game(3, false);
        phone.waitFor("gameScreen.miniGame", 0, 1);
        phone.tap(Phone.FIRE);
        // flat: the light goes out and stays out
        waitForDark(phone);
        phone.frames(30);
        assertTrue(dark(phone));
        // a tilt below a shake's strength does nothing
        Connection.tilt(1400, -1400, 1000);
        phone.frames(30);
        assertTrue(dark(phone));
        boolean back = false;
        for (int i = 0; i < 40 && !back; i++) {
            Connection.tilt(i % 2 == 0 ? 2000 : -2000, 0, 1000);
            phone.frames(1);
            back = !phone.flag("gameScreen.miniGame.highlighted");
        }
        assertTrue(back);
    }

    /** With keys chosen the game opens no sensor: tilt neither walks the maze pet nor lights the quiz. */
    @Test
    public void withKeysChosenTiltIsIgnored() throws Exception {
        Phone phone = game(4, true);
        phone.waitFor("gameScreen.miniGame", 2, 1);
        phone.tap(Phone.FIRE);
        phone.waitFor("gameScreen.miniGame", 2, 4);
        Object screen = phone.get("gameScreen.miniGame.screen");
        int[] start = ((int[]) Phone.get(screen, "player.pos")).clone();
        int[][] tilts = { { 1000, 0 }, { 0, -1000 }, { -1000, 0 }, { 0, 1000 } };
        for (int i = 0; i < tilts.length; i++) {
            Connection.tilt(tilts[i][0], tilts[i][1], 1000);
            phone.frames(8);
            assertEquals(0, facing(screen));
            assertEquals(start[0], ((int[]) Phone.get(screen, "player.pos"))[0]);
            assertEquals(start[1], ((int[]) Phone.get(screen, "player.pos"))[1]);
        }
        assertNull(phone.get("gameScreen.miniGame.tiltSensor"));
        assertEquals(0, phone.getInt("gameScreen.miniGame.tiltX"));

        final Phone quiz = game(3, true);
        quiz.waitFor("gameScreen.miniGame", 0, 1);
        quiz.tap(Phone.FIRE);
        waitForDark(quiz);
        for (int i = 0; i < 40; i++) {
            Connection.tilt(i % 2 == 0 ? 2000 : -2000, 0, 1000);
            quiz.frames(1);
        }
        assertTrue(dark(quiz));
    }

    /** Passing the last stage and shaking at its message ends as any pass. */
    @Test
    public void aShakeAfterTheLastStageIsPassed() throws Exception {
        Phone phone = Phone.map();
        ((int[]) phone.get("levelStats"))[0] = 39;
        phone.startMiniGame(3, false);
        phone.waitFor("gameScreen.miniGame", 0, 1);
        phone.tap(Phone.FIRE);
        assertEquals(8, MiniGameTest.play(phone, true));
        phone.waitFor("gameScreen.miniGame.step", 11);
        for (int i = 0; i < 40; i++) {
            Connection.tilt(i % 2 == 0 ? 2000 : -2000, 0, 1000);
            phone.frames(1);
        }
        // a finished restore leaves countdown at 25 at most; a failed one lets the shake raise it
        assertTrue(phone.getInt("gameScreen.miniGame.countdown") <= 25);
        phone.endAtTheMap();
        assertEquals(40, ((int[]) phone.get("levelStats"))[0]);
    }

    /** The screen's own reading picks the strongest tilt either way, left and down included. */
    @Test
    public void theRhythmScreenChoosesNegativeTilts() throws Exception {
        Phone phone = game(1, false);
        phone.waitFor("gameScreen.miniGame", 3, 1);
        phone.tap(Phone.FIRE);
        phone.waitFor("gameScreen.miniGame.step", 4);
        int[][] tilts = { { -1000, 600 }, { 600, -1000 }, { 1000, -600 } };
        int[] directions = { 1, 3, 0 };
        for (int i = 0; i < tilts.length; i++) {
            Connection.tilt(tilts[i][0], tilts[i][1], 1000);
            phone.frames(2);
            assertEquals("tilt " + i, directions[i], ((Number) phone.get("gameScreen.miniGame.screen.tiltDirection")).intValue());
        }
    }

    /** Paints frames until the quiz room is dark, and fails if it never is. */
    private static void waitForDark(final Phone phone) {
        assertTrue(phone.until(new Phone.Condition() {
            public boolean holds() {
                return dark(phone);
            }
        }, 200));
    }

    private static boolean dark(Phone phone) {
        return phone.flag("gameScreen.miniGame.highlighted") && phone.getInt("gameScreen.miniGame.fadeLevel") == 0;
    }

    private static int facing(Object screen) {
        return ((Number) Phone.get(screen, "facing")).intValue();
    }

    /** A fresh game out on the map, at the garden (4) or the window (3), with tilt or keys chosen. */
    private static Phone game(int place, boolean keys) throws Exception {
        Phone phone = Phone.map();
        phone.startMiniGame(place, keys);
        phone.frames(3);
        assertEquals(Boolean.valueOf(keys), phone.get("gameScreen.miniGame.useKeys"));
        return phone;
    }
}
