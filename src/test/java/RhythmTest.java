import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Issue 9: the school rhythm game, reached from the outdoor map and played with select, and its music. */
public class RhythmTest {

    @Test
    public void aStagePlayedOnTheBeatIsPassedAndSaved() throws Exception {
        // stage 3: 16 single notes and one note numbered 3, 19 presses, 14 to pass
        final Phone phone = rhythm(3);
        Object screen = phone.get("gameScreen.miniGame.screen");
        assertFalse(phone.flag("squareLayout"));
        int presses = 0, holdPresses = 0;
        for (int i = 0; i < 3000 && phone.getInt("gameScreen.miniGame.step") == 4; i++) {
            Object note = noteInZone(screen);
            if (note != null) {
                int left = ((Number) Phone.get(note, "remaining")).intValue();
                phone.tap(Phone.FIRE);
                presses++;
                if (Phone.flag(note, "holdable")) {
                    holdPresses++;
                    // a numbered note stays until its last press
                    assertEquals(left - 1, ((Number) Phone.get(note, "remaining")).intValue());
                    assertEquals(left > 1, Phone.get(note, "position") != null);
                }
            } else {
                phone.frames(1);
            }
        }
        assertEquals(19, presses);
        assertEquals(3, holdPresses);
        assertEquals(19, ((Number) Phone.get(screen, "hits")).intValue());
        assertEquals(4, phone.getInt("gameScreen.miniGame.stage"));
        phone.waitFor("gameScreen.miniGame.step", 9);
        // the pass message, in the layout of the map again
        assertEquals(3, phone.getInt("gameScreen.miniGame.savedState"));
        assertNotNull(phone.get("gameScreen.miniGame.textPanel"));
        assertTrue(phone.flag("squareLayout"));
        phone.endAtTheMap();
        assertEquals(4, ((int[]) phone.get("levelStats"))[3]);
        Phone again = Phone.restart();
        assertEquals(4, ((int[]) again.get("levelStats"))[3]);
    }

    @Test
    public void aStageWithoutBeatsFails() throws Exception {
        final Phone phone = rhythm(0);
        Object screen = phone.get("gameScreen.miniGame.screen");
        // a press before any note reaches the zone is no hit
        phone.waitFor("gameScreen.miniGame.screen.nextNote", 1);
        phone.tap(Phone.FIRE);
        assertEquals(0, ((Number) Phone.get(screen, "hits")).intValue());
        assertTrue(((Number) Phone.get(screen, "life")).intValue() < 100);
        phone.waitFor("gameScreen.miniGame.step", 9);
        assertEquals(3, ((Number) Phone.get(screen, "state")).intValue());
        assertEquals(0, phone.getInt("gameScreen.miniGame.stage"));
        assertTrue(phone.flag("squareLayout"));
        phone.endAtTheMap();
        assertEquals(0, ((int[]) phone.get("levelStats"))[3]);
    }

    @Test
    public void startPlaysTheSongAtTheLevelVolumeAndAPauseStopsIt() throws Exception {
        // the level setting 3 gives the music volume 60
        final Phone phone = Phone.home();
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        phone.taps(Phone.LEFT, 2);
        phone.tap(Phone.FIRE);
        phone.frames(2);
        assertEquals(3, phone.getInt("level"));
        phone.tap(Phone.DOWN);
        toRhythm(phone, 0);
        final Object sound = phone.get("gameScreen.miniGame.screen.player");
        Player first = started(sound);
        // MIDP's Manager made a MIDI player, registered with MicroEmulator, from /s.mid at 60
        assertEquals("audio/midi", first.getContentType());
        assertTrue(players().contains(first));
        assertEquals("/s.mid", Phone.get(sound, "path"));
        assertEquals(1, ((Number) Phone.get(sound, "loops")).intValue());
        assertEquals(60, ((Number) Phone.get(sound, "level")).intValue());
        assertNotNull(Phone.get(sound, "volume"));
        // once the first note has gone, the pause menu stops the song, and going on plays it again
        assertTrue(phone.until(new Phone.Condition() {
            public boolean holds() {
                return phone.getInt("gameScreen.miniGame.screen.nextNote") > 1
                        && ((Object[]) phone.get("gameScreen.miniGame.screen.notes"))[0] == null;
            }
        }, 1000));
        phone.tap(Phone.SOFT2);
        assertEquals(3, phone.getInt("screenId"));
        assertEquals(Player.PREFETCHED, first.getState());
        Thread.sleep(300);
        phone.tap(Phone.FIRE);
        assertEquals(2, phone.getInt("screenId"));
        // the next note's time stays in ticks (at most 26 apart here), with no paused milliseconds added
        assertTrue(((Number) phone.get("gameScreen.miniGame.screen.nextTime")).longValue() <= 26);
        Player second = started(sound);
        assertNotSame(first, second);
        assertEquals(Player.CLOSED, first.getState());
        // the end of the game stops and closes it
        phone.waitFor("gameScreen.miniGame.step", 9);
        assertEquals(Player.CLOSED, second.getState());
        assertFalse(players().contains(second));
    }

    /** The player of the sound, once its thread has set it up and started it. */
    private static Player started(final Object sound) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Player p = (Player) Phone.get(sound, "player");
            if (p != null && p.getState() == Player.STARTED) {
                return p;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the song did not start");
    }

    /** The first live note from the focus on, once its beat point reaches the inner zone. */
    private static Object noteInZone(Object screen) {
        Object[] notes = (Object[]) Phone.get(screen, "notes");
        int h = ((Sprite) Phone.get(screen, "noteSprite")).getHeight();
        int centre = ((int[]) Phone.get(screen, "areaPos"))[1] + ((Image) Phone.get(screen, "areaImage")).getHeight() / 2;
        for (int i = ((Number) Phone.get(screen, "focusNote")).intValue(); i < notes.length; i++) {
            if (notes[i] != null) {
                int top = ((int[]) Phone.get(notes[i], "position"))[1] + h / 2 + 10;
                int length = ((Number) Phone.get(notes[i], "holdLength")).intValue();
                int bottom = top - (length > 1 ? length * 16 : 0);
                // a margin of one more tick's fall
                return top >= centre - 4 && bottom <= centre + 6 ? notes[i] : null;
            }
        }
        return null;
    }

    private static List players() throws Exception {
        Field f = MIDletBridge.class.getDeclaredField("players");
        f.setAccessible(true);
        return (List) f.get(null);
    }

    /** A fresh game at the given rhythm stage: out to the map, the school, keys chosen, intro passed. */
    private static Phone rhythm(int stage) throws Exception {
        Phone phone = Phone.home();
        toRhythm(phone, stage);
        return phone;
    }

    private static void toRhythm(Phone phone, int stage) {
        phone.goOut();
        phone.startMiniGameWithKeys(1, 3, stage);
        phone.tap(Phone.FIRE);
        phone.waitFor("gameScreen.miniGame.step", 4);
        assertEquals(stage, phone.getInt("gameScreen.miniGame.screen.level"));
        assertEquals(1, phone.getInt("gameScreen.miniGame.screen.state"));
    }
}
