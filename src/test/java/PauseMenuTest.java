/*
 * These JUnit tests drive the packaged game through Phone, which sends keys and paints frames, and
 * they read and set the game's fields by reflection. Each test begins at the home menu, usually
 * reaching the pet room through petRoom. Most then open the pause menu with the right soft key
 * (screenId 3) and move its menuIndex with up and down. The reset and progress tests seed fields
 * and write them to the record stores with saveSection. They then end the MIDlet with
 * untilDestroyed and start again on the same store to check what was loaded.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu (screen 3) and the progress kept in the record stores across a restart. */
public class PauseMenuTest {
    @Test
    public void backToGameReturnsToThePetRoom() throws Exception {
        final Phone phone = petRoom();
        // The room is kept so assertSame can show that leaving the pause menu reuses the same
        // screen object instead of building a new one.
        Object room = phone.get("menuScreen");
        phone.tap(Phone.SOFT2);
        assertEquals(3, phone.getInt("screenId"));
        assertNotNull(phone.get("dialogScreen"));
        assertEquals(0, phone.getInt("dialogScreen.menuIndex"));
        phone.tap(Phone.FIRE);
        phone.frames(2);
        assertEquals(1, phone.getInt("screenId"));
        assertNull(phone.get("dialogScreen"));
        assertSame(room, phone.get("menuScreen"));

        // From the outdoor map it returns to the same scene.
        phone.taps(Phone.RIGHT, 3);
        // Three rights move the focus to the room's fourth action, the same path Phone.goOut
        // takes, and select leaves for the outdoor scene.
        phone.tap(Phone.FIRE);
        assertTrue(phone.until(phone.present("gameScreen"), 30));
        Object scene = phone.get("gameScreen");
        phone.tap(Phone.SOFT2);
        assertEquals(3, phone.getInt("screenId"));
        phone.tap(Phone.FIRE);
        phone.frames(2);
        // Screen 2 is the outdoor scene; the pause menu must hand control back to it, not to the
        // room.
        assertEquals(2, phone.getInt("screenId"));
        assertSame(scene, phone.get("gameScreen"));
    }

    @Test
    public void resetGameBringsBackTheDefaults() throws Exception {
        Phone phone = petRoom();
        // The seeded values differ from the defaults checked after the restart (level 5, score
        // 200, stats 100), so a reset that did nothing would fail.
        phone.set("level", new Integer(2));
        phone.set("score", new Integer(35));
        phone.set("percentages", new int[] { 10, 20, 30 });
        phone.set("levelStats", new int[] { 1, 2, 3, 4 });
        ((int[]) phone.get("optionValues"))[5] = 7;
        ((int[]) phone.get("optionStates"))[6] = 8;
        ((int[]) phone.get("recipeFlags"))[12] = 9;
        // Saving sections 0 to 6 puts the seeded values into the store; without this a restart
        // would show defaults whether or not the reset ran.
        for (int section = 0; section <= 6; section++) {
            phone.call(phone.canvas, "saveSection", new Class[] { int.class }, new Object[] { new Integer(section) });
        }
        phone.tap(Phone.SOFT2);
        // Three downs from index 0 reach entry 3, the reset.
        phone.taps(Phone.DOWN, 3);
        assertEquals(3, phone.getInt("dialogScreen.menuIndex"));
        // The warning, then the confirmation with No preselected: select on it goes back to the menu.
        phone.tap(Phone.FIRE);
        phone.frames(1);
        assertNotNull(phone.get("dialogScreen.messageBox"));
        phone.tap(Phone.FIRE);
        phone.frames(2);
        assertNull(phone.get("dialogScreen.messageBox"));
        // Index 1 is No, the preselected button of the confirmation.
        assertEquals(1, phone.getInt("dialogScreen.dialog.selectedIndex"));
        phone.tap(Phone.FIRE);
        phone.frames(2);
        assertEquals(0, phone.getInt("dialogScreen.phase"));
        assertEquals(3, phone.getInt("screenId"));
        // Record 5 of mainStore still holds the seeded score 35, so choosing No left the store
        // unchanged.
        assertEquals("35", phone.store("mainStore", 5));
        // Again, and this time yes.
        phone.tap(Phone.FIRE);
        phone.frames(1);
        phone.tap(Phone.FIRE);
        phone.frames(2);
        assertEquals(1, phone.getInt("dialogScreen.dialog.selectedIndex"));
        // Left moves the selection from No (1) to Yes (0).
        phone.tap(Phone.LEFT);
        assertEquals(0, phone.getInt("dialogScreen.dialog.selectedIndex"));
        phone.untilDestroyed(Phone.FIRE);

        // Starting without a fresh store reads whatever the reset wrote before the MIDlet ended.
        phone = Phone.start(false);
        assertEquals(5, phone.getInt("level"));
        assertEquals(200, phone.getInt("score"));
        assertArrayEquals(new int[] { 100, 100, 100 }, (int[]) phone.get("percentages"));
        assertArrayEquals(new int[4], (int[]) phone.get("levelStats"));
        assertArrayEquals(new int[30], (int[]) phone.get("optionValues"));
        assertArrayEquals(new int[30], (int[]) phone.get("optionStates"));
        assertArrayEquals(new int[13], (int[]) phone.get("recipeFlags"));
    }

    @Test
    public void backToMainMenuShowsTheHomeScreen() throws Exception {
        final Phone phone = petRoom();
        phone.tap(Phone.SOFT2);
        // Up from entry 0 wraps to entry 4, the last one, back to the main menu.
        phone.tap(Phone.UP);
        assertEquals(4, phone.getInt("dialogScreen.menuIndex"));
        // No (preselected) stays in the menu.
        phone.tap(Phone.FIRE);
        phone.frames(1);
        phone.tap(Phone.FIRE);
        phone.frames(2);
        assertEquals(0, phone.getInt("dialogScreen.phase"));
        assertNotNull(phone.get("menuScreen"));
        phone.tap(Phone.FIRE);
        phone.frames(1);
        phone.tap(Phone.RIGHT);
        phone.tap(Phone.FIRE);
        // After the second confirmation the home screen must appear within 10 frames, with the
        // room and the pause menu both dropped.
        assertTrue(phone.until(phone.present("homeScreen"), 10));
        assertEquals(0, phone.getInt("screenId"));
        assertNull(phone.get("menuScreen"));
        assertNull(phone.get("dialogScreen"));
        phone.frames(2);
        assertEquals(1, phone.getInt("homeScreen.state"));
    }

    @Test
    public void savedProgressIsLoadedAtTheNextStart() throws Exception {
        Phone phone = Phone.home();
        phone.set("score", new Integer(123));
        phone.set("percentages", new int[] { 41, 52, 63 });
        phone.set("levelStats", new int[] { 4, 3, 2, 1 });
        ((int[]) phone.get("optionValues"))[29] = 3;
        ((int[]) phone.get("optionStates"))[0] = 2;
        ((int[]) phone.get("recipeFlags"))[4] = 6;
        // Only sections 0 to 5 are saved here; the level goes through the Options screen instead.
        for (int section = 0; section <= 5; section++) {
            phone.call(phone.canvas, "saveSection", new Class[] { int.class }, new Object[] { new Integer(section) });
        }
        // The level through Options, then Exit from the home menu.
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        // Four lefts lower the level from its default 5 to 1, the value read after the restart.
        phone.taps(Phone.LEFT, 4);
        phone.tap(Phone.FIRE);
        phone.frames(2);
        // Two downs bring the home menu selection to 3, the Exit entry, whose select ends the
        // MIDlet.
        phone.taps(Phone.DOWN, 2);
        assertEquals(3, phone.getInt("homeScreen.selection"));
        phone.untilDestroyed(Phone.FIRE);

        phone = Phone.start(false);
        assertEquals(1, phone.getInt("level"));
        assertEquals(123, phone.getInt("score"));
        assertArrayEquals(new int[] { 41, 52, 63 }, (int[]) phone.get("percentages"));
        assertArrayEquals(new int[] { 4, 3, 2, 1 }, (int[]) phone.get("levelStats"));
        assertEquals(3, ((int[]) phone.get("optionValues"))[29]);
        assertEquals(2, ((int[]) phone.get("optionStates"))[0]);
        assertEquals(6, ((int[]) phone.get("recipeFlags"))[4]);
    }

    /**
     * A fresh game with Start selected; two extra frames let the room settle before keys are sent.
     */
    private static Phone petRoom() throws Exception {
        final Phone phone = Phone.home();
        phone.tap(Phone.FIRE);
        assertTrue(phone.until(phone.present("menuScreen"), 10));
        phone.frames(2);
        return phone;
    }
}
