/*
 * Two JUnit tests drive the home menu through the Phone harness: they tap keys, step frames and
 * read the game's fields by dotted paths, then assert on the menu's selection, its state, the
 * chosen level and the record saved in mainStore. The first test walks Options, Help and Start in
 * one session, so each block begins from the state and selection the block before it left behind.
 * The second moves from the first entry down to Exit and checks that the midlet stopped and let go
 * of its store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The home menu: Options, Help, Start and Exit, driven by the keys. */
public class HomeMenuTest {
    @Test
    public void optionsHelpAndStart() throws Exception {
        final Phone phone = Phone.home();
        // Screen 0 is the home screen. Selection 0 is Start; the later taps show the four entries
        // wrap, so DOWN from 0 reaches 3 and two UPs from 2 go 2, 3, 0.
        assertEquals(0, phone.getInt("screenId"));
        assertEquals(0, phone.getInt("homeScreen.selection"));
        // MenuPanel's boxes are centred on the 320x240 screen.
        assertEquals(120, phone.getInt("homeScreen.footer.x"));
        assertEquals(90, phone.getInt("homeScreen.footer.y"));
        assertEquals(100, phone.getInt("homeScreen.helpBox.x"));
        assertEquals(45, phone.getInt("homeScreen.optionsMenu.y"));

        // Options: up moves to it, select opens the level panel with the unlocked pips.
        phone.tap(Phone.UP);
        assertEquals(1, phone.getInt("homeScreen.selection"));
        phone.tap(Phone.FIRE);
        // State 2 is the level panel; state 1 is the plain menu and state 3 is help, as the later
        // asserts show.
        assertEquals(2, phone.getInt("homeScreen.state"));
        assertNotNull(phone.get("homeScreen.scroller"));
        // Three LEFTs end on level 2 and one RIGHT then gives 3, so each tap moves the level by
        // one inside its range.
        phone.taps(Phone.LEFT, 3);
        assertEquals(2, phone.getInt("level"));
        phone.tap(Phone.RIGHT);
        assertEquals(3, phone.getInt("level"));
        // The six pips list 0 to 3 and -1 for the two beyond the current level.
        assertArrayEquals(new int[] { 0, 1, 2, 3, -1, -1 }, (int[]) phone.get("homeScreen.levels"));
        // FIRE confirms; the two frames let the panel close before the level is read back from
        // record 1 of mainStore as the text "3".
        phone.tap(Phone.FIRE);
        phone.frames(2);
        assertEquals(1, phone.getInt("homeScreen.state"));
        assertEquals("3", phone.store("mainStore", 1));
        // Raising stops at 5, lowering at 0.
        phone.tap(Phone.FIRE);
        phone.taps(Phone.RIGHT, 4);
        assertEquals(5, phone.getInt("level"));
        phone.taps(Phone.LEFT, 7);
        assertEquals(0, phone.getInt("level"));
        // The left soft key also leaves the panel, and the store then holds "0", so leaving this
        // way keeps the changed level too.
        phone.tap(Phone.SOFT1);
        phone.frames(2);
        assertEquals(1, phone.getInt("homeScreen.state"));
        assertEquals("0", phone.store("mainStore", 1));

        // Help: flip forward, then back past the first page to the last.
        phone.tap(Phone.UP);
        assertEquals(2, phone.getInt("homeScreen.selection"));
        phone.tap(Phone.FIRE);
        phone.frames(1);
        assertEquals(3, phone.getInt("homeScreen.state"));
        assertEquals(0, phone.getInt("homeScreen.pos"));
        phone.tap(Phone.RIGHT);
        assertEquals(1, phone.getInt("homeScreen.pos"));
        // From page 1, two LEFTs go 1, 0, 9, which makes 9 the last page.
        phone.taps(Phone.LEFT, 2);
        assertEquals(9, phone.getInt("homeScreen.pos"));
        // The scroller's first text is page 9 of the help text, so turning a page refills the
        // scroller.
        assertEquals(((String[]) phone.get("homeScreen.text"))[9], ((String[]) phone.get("homeScreen.scroller.texts"))[0]);
        phone.tap(Phone.FIRE);
        phone.frames(1);
        assertEquals(1, phone.getInt("homeScreen.state"));

        // Start: the next frame builds the pet room.
        phone.taps(Phone.UP, 2);
        assertEquals(0, phone.getInt("homeScreen.selection"));
        phone.tap(Phone.FIRE);
        // Start does not switch at once; the test waits a bounded number of steps for menuScreen
        // to appear, then expects screen 1 and homeScreen released.
        assertTrue(phone.until(phone.present("menuScreen"), 10));
        assertEquals(1, phone.getInt("screenId"));
        assertNull(phone.get("homeScreen"));
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        final Phone phone = Phone.home();
        // DOWN from the first entry wraps to 3, which is Exit.
        phone.tap(Phone.DOWN);
        assertEquals(3, phone.getInt("homeScreen.selection"));
        // FIRE on Exit must end the midlet; afterwards running is false and mainStore is null.
        phone.untilDestroyed(Phone.FIRE);
        assertFalse(((Boolean) phone.get("running")).booleanValue());
        assertNull(phone.get("mainStore"));
    }
}
