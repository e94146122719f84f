/*
 * Tests of the outdoor map and the places reached from it: moving the map focus, the pause menu,
 * going home, buying and selling in the shop, the treasure search, combining treasures, and the
 * ending shown once all four levelStats entries reach 40. Scenes are driven through key(), which
 * taps a key and then waits for gameScreen to reach a given state and step, so each helper is the
 * chain of state and step pairs that one path through a scene's menus passes. State is seeded by
 * writing fields and calling the canvas's saveSection or saveEntry, and Phone.restart is used to
 * check which values were saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 6: the outdoor map, the hardware shop, the treasure hunt, home and the all-clear ending. */
public class OutdoorTest {

    @Test
    public void goOutMoveOverThePlacesAndComeHome() throws Exception {
        final Phone phone = Phone.map();
        assertEquals("到达室外了！", message(phone));
        // Seven places are listed, so the focus runs from 0 to 6; two LEFTs from 1 go 1, 0, 6.
        assertEquals("01 02 03 04 05 06 07", join((String[]) phone.get("gameScreen.sceneLayer.items"), " "));
        assertEquals(0, focus(phone));
        phone.tap(Phone.RIGHT);
        assertEquals(1, focus(phone));
        phone.taps(Phone.LEFT, 2);
        assertEquals(6, focus(phone));
        // the right soft key opens the pause menu over the map
        phone.tap(Phone.SOFT2);
        phone.frames(2);
        assertEquals(3, phone.getInt("screenId"));
        phone.tap(Phone.FIRE);
        phone.frames(2);
        assertEquals(2, phone.getInt("screenId"));
        // home
        goTo(phone, 2);
        assertTrue(phone.until(new Phone.Condition() {
            public boolean holds() {
                return phone.getInt("screenId") == 1 && phone.get("menuScreen") != null;
            }
        }, 50));
        assertNull(phone.get("gameScreen"));
    }

    @Test
    public void buyWithEnoughAndTooLittleMoneyThenSellACombinedItem() throws Exception {
        Phone phone = Phone.map();
        // money 30 and two of combined item 3, saved as the game saves them
        phone.set("score", Integer.valueOf(30));
        // Money is saved through saveSection(5), and optionStates[3] through saveEntry(2, 3), so
        // the restart at the end starts from these values.
        phone.call(phone.canvas, "saveSection", new Class[] {int.class}, new Object[] {Integer.valueOf(5)});
        ints(phone, "optionStates")[3] = 2;
        saveEntry(phone, 2, 3);
        goTo(phone, 0);
        phone.waitFor("gameScreen", 3000, 1);
        assertEquals("金钱:$30", ((String[]) phone.get("gameScreen.dialog.texts"))[0]);
        key(phone, Phone.FIRE, 3000, 3);
        // buy good 0 (20) with 30
        buyFirstGood(phone);
        assertEquals("成功购买物品！", message(phone));
        // 30 - 20 leaves 10, and recipeFlags[0] marks good 0 as bought.
        assertEquals(10, phone.getInt("score"));
        assertEquals(1, ints(phone, "recipeFlags")[0]);
        assertEquals("金钱:$10", ((String[]) phone.get("gameScreen.dialog.texts"))[0]);
        key(phone, Phone.FIRE, 3000, 3);
        // again with 10: not enough money, nothing changes
        buyFirstGood(phone);
        assertEquals("没有足够金钱！", message(phone));
        assertEquals(10, phone.getInt("score"));
        assertEquals(1, ints(phone, "recipeFlags")[0]);
        key(phone, Phone.FIRE, 3000, 3);
        // the left soft key backs out of the goods list
        key(phone, Phone.FIRE, 3000, 6);
        key(phone, Phone.SOFT1, 3000, 3);
        // sell the two combined items 3 (40 each)
        phone.tap(Phone.DOWN);
        // Selling runs through steps 21, 23 and 26; two at 40 each bring 80, so the money goes
        // from 10 to 90 and optionStates[3] drops to 0.
        key(phone, Phone.FIRE, 3000, 21);
        key(phone, Phone.FIRE, 3000, 23);
        key(phone, Phone.FIRE, 3000, 26);
        assertEquals("成功卖出物品！得到80元！", message(phone));
        assertEquals(90, phone.getInt("score"));
        assertEquals(0, ints(phone, "optionStates")[3]);
        key(phone, Phone.FIRE, 3000, 3);
        // Two DOWNs and FIRE leave the shop for the map, state 10 and step 4.
        phone.taps(Phone.DOWN, 2);
        key(phone, Phone.FIRE, 10, 4);

        // After a restart the money, the bought flag and the sold count come back as they were
        // left.
        phone = Phone.restart();
        assertEquals(90, phone.getInt("score"));
        assertEquals(1, ints(phone, "recipeFlags")[0]);
        assertEquals(0, ints(phone, "optionStates")[3]);
    }

    @Test
    public void oneSearchIsSaved() throws Exception {
        Phone phone = Phone.map();
        goTo(phone, 6);
        phone.waitFor("gameScreen", 2000, 101);
        // two rules pages
        phone.taps(Phone.DOWN, 2);
        assertEquals(1, phone.getInt("gameScreen.rulesPage"));
        phone.tap(Phone.UP);
        assertEquals(0, phone.getInt("gameScreen.rulesPage"));
        key(phone, Phone.FIRE, 2000, 1);
        // LEFT from slot 0 wraps to 8, and two RIGHTs go 8, 0, 1, so the slots are 0 to 8.
        phone.tap(Phone.LEFT);
        assertEquals(8, phone.getInt("gameScreen.slotOrTreasure"));
        phone.taps(Phone.RIGHT, 2);
        assertEquals(1, phone.getInt("gameScreen.slotOrTreasure"));
        phone.tap(Phone.FIRE);
        // the claw goes down (step 3, its longest), stops and comes up
        phone.waitFor("gameScreen", 2000, 3);
        phone.frames(2);
        // During step 3 the claw sprite sits lower than -240.
        assertTrue(phone.getInt("gameScreen.animSprite.y") > -240);
        phone.waitFor("gameScreen", 2000, 8);
        // nothing held yet: a treasure is always found
        int[] held = ints(phone, "optionValues");
        // slotOrTreasure now holds the found treasure's id; it is the only held one, and the
        // message names it from treasureNames.
        int found = phone.getInt("gameScreen.slotOrTreasure");
        assertTrue(found >= 0);
        assertEquals(1, held[found]);
        assertEquals(1, count(held));
        assertEquals("寻到" + ((String[]) phone.get("gameScreen.treasureNames"))[found] + "！", message(phone));
        key(phone, Phone.FIRE, 2000, 10);
        assertEquals(found, ints(phone, "gameScreen.selectedIds")[0]);
        key(phone, Phone.FIRE, 2000, 12);
        // one treasure: search again or leave
        phone.tap(Phone.DOWN);
        key(phone, Phone.FIRE, 10, 4);

        phone = Phone.restart();
        held = ints(phone, "optionValues");
        assertEquals(1, held[found]);
        assertEquals(1, count(held));
    }

    @Test
    public void combineARecipePairAndANonRecipePair() throws Exception {
        Phone phone = Phone.map();
        int[] held = ints(phone, "optionValues");
        // Treasures 0, 12, 1 and 2 are held, each one saved through section 1.
        int[] ids = {0, 12, 1, 2};
        for (int i = 0; i < ids.length; i++) {
            held[ids[i]] = 1;
            saveEntry(phone, 1, ids[i]);
        }
        // 0 with 12 is a recipe for combined item 1
        searchAndOpenCombine(phone);
        pickFirst(phone, 0);
        // backing out with the left soft key after the first pick, then combining again
        key(phone, Phone.SOFT1, 2000, 12);
        assertEquals(0, ints(phone, "gameScreen.selectedIds")[indexOf(phone, 0)]);
        phone.tap(Phone.DOWN);
        key(phone, Phone.FIRE, 2000, 14);
        pickFirst(phone, 0);
        pickSecondAndConfirm(phone, 12);
        // A recipe combine shows a result sprite, sets optionStates[1] to 1 and uses up both
        // parts.
        assertNotNull(phone.get("gameScreen.resultSprite"));
        assertEquals(1, ints(phone, "optionStates")[1]);
        held = ints(phone, "optionValues");
        assertEquals(0, held[0]);
        assertEquals(0, held[12]);
        key(phone, Phone.FIRE, 10, 4);
        // 1 with 2 is no recipe
        searchAndOpenCombine(phone);
        // A failed combine still uses up both parts and adds no combined item, so only one state
        // stays set.
        pickFirst(phone, 2);
        pickSecondAndConfirm(phone, 1);
        assertEquals("合成失败！", message(phone));
        held = ints(phone, "optionValues");
        assertEquals(0, held[1]);
        assertEquals(0, held[2]);
        assertEquals(1, count(ints(phone, "optionStates")));
        key(phone, Phone.FIRE, 10, 4);

        // every removal was saved (each search before a combine may find one of these again)
        held = ints(phone, "optionValues");
        phone = Phone.restart();
        assertArrayEquals(held, ints(phone, "optionValues"));
        assertEquals(1, ints(phone, "optionStates")[1]);
    }

    @Test
    public void theEndingShowsAfterAGameOnceAllFourReach40() throws Exception {
        final Phone phone = Phone.map();
        // levelStats entries 1 to 3 are set to 40, so only entry 0 decides whether the ending
        // shows.
        int[] stats = ints(phone, "levelStats");
        stats[1] = 40;
        stats[2] = 40;
        stats[3] = 40;
        // a game ending at 12: back to the map
        finishWindowGame(phone, 12);
        phone.waitFor("gameScreen", 10, 4);
        assertEquals(12, ints(phone, "levelStats")[0]);
        // a game ending at 40 with the other three at 40: the ending, select returns to the map
        finishWindowGame(phone, 40);
        // Ending at 40 leads to state 1006 with the message panel shown; FIRE then returns to the
        // map and hides it.
        phone.waitFor("gameScreen", 1006, 0);
        assertTrue(((Boolean) phone.get("gameScreen.messagePanel.visible")).booleanValue());
        key(phone, Phone.FIRE, 10, 4);
        assertFalse(((Boolean) phone.get("gameScreen.messagePanel.visible")).booleanValue());
    }

    private static void finishWindowGame(Phone phone, int stage) {
        // Place 3 opens the window game at state 1000, step 0; setting stage and finished makes it
        // end as if played to that stage.
        goTo(phone, 3);
        phone.waitFor("gameScreen", 1000, 0);
        assertEquals(0, phone.getInt("gameScreen.miniGame.savedState"));
        phone.set("gameScreen.miniGame.stage", Integer.valueOf(stage));
        phone.set("gameScreen.miniGame.finished", Boolean.TRUE);
    }

    private static void buyFirstGood(Phone phone) {
        // Buying passes steps 6, 8 and 11, ending on the result message.
        key(phone, Phone.FIRE, 3000, 6);
        key(phone, Phone.FIRE, 3000, 8);
        key(phone, Phone.FIRE, 3000, 11);
    }

    /** Goes into the treasure hunt, searches once and opens "合成物品". */
    private static void searchAndOpenCombine(Phone phone) {
        // The search path is state 101 (rules), step 1, step 8 (found), step 10 and step 12; DOWN
        // then FIRE reaches step 14, the combine list.
        goTo(phone, 6);
        phone.waitFor("gameScreen", 2000, 101);
        key(phone, Phone.FIRE, 2000, 1);
        key(phone, Phone.FIRE, 2000, 8);
        key(phone, Phone.FIRE, 2000, 10);
        key(phone, Phone.FIRE, 2000, 12);
        phone.tap(Phone.DOWN);
        key(phone, Phone.FIRE, 2000, 14);
    }

    private static void pickFirst(Phone phone, int treasure) {
        // FIRE on the first list gives step 16; FIRE on the second gives 18, and confirming gives
        // 20.
        moveTo(phone, "gameScreen.itemMenu", indexOf(phone, treasure));
        key(phone, Phone.FIRE, 2000, 16);
    }

    private static void pickSecondAndConfirm(Phone phone, int treasure) {
        moveTo(phone, "gameScreen.secondMenu", indexOf(phone, treasure));
        key(phone, Phone.FIRE, 2000, 18);
        key(phone, Phone.FIRE, 2000, 20);
    }

    private static int indexOf(Phone phone, int treasure) {
        int[] ids = ints(phone, "gameScreen.selectedIds");
        for (int i = 0; i < ids.length; i++) {
            // An id matches when it equals the treasure modulo 30, so a listed id may carry an
            // offset in multiples of 30; the result is its position in the list.
            if (ids[i] % 30 == treasure) {
                return i;
            }
        }
        throw new AssertionError("treasure " + treasure + " not listed");
    }

    private static void moveTo(Phone phone, String menu, int index) {
        // The menu steps toward the index at most 40 times, and the assert fails if it never lands
        // there.
        for (int i = 0; i < 40 && selected(phone, menu) != index; i++) {
            phone.tap(selected(phone, menu) < index ? Phone.DOWN : Phone.UP);
        }
        assertEquals(index, selected(phone, menu));
    }

    private static int selected(Phone phone, String menu) {
        return phone.getInt(menu + ".menu.selectedIndex");
    }

    private static int[] ints(Phone phone, String path) {
        return (int[]) phone.get(path);
    }

    private static void saveEntry(Phone phone, int section, int index) {
        phone.call(phone.canvas, "saveEntry", new Class[] {int.class, int.class},
                new Object[] {Integer.valueOf(section), Integer.valueOf(index)});
    }

    private static int count(int[] values) {
        int n = 0;
        for (int i = 0; i < values.length; i++) {
            // Only positive entries count, so 0 and negative values are both not held.
            n += values[i] > 0 ? 1 : 0;
        }
        return n;
    }

    private static String message(Phone phone) {
        // The message box's lines are joined with no separator, so a wrapped message compares as
        // one string.
        return join((String[]) phone.get("gameScreen.helpBox.label.lines"), "");
    }

    private static String join(String[] parts, String sep) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            sb.append(i > 0 ? sep : "").append(parts[i]);
        }
        return sb.toString();
    }

    private static int focus(Phone phone) {
        return phone.getInt("gameScreen.sceneLayer.listPanel.focusIndex");
    }

    /** Moves the map focus to a place and selects it. */
    private static void goTo(Phone phone, int place) {
        // At most seven RIGHT taps, which covers the seven places once from any start.
        for (int i = 0; i < 7 && focus(phone) != place; i++) {
            phone.tap(Phone.RIGHT);
        }
        assertEquals(place, focus(phone));
        phone.tap(Phone.FIRE);
    }

    /** Taps a key and waits for the scene's state and step. */
    private static void key(Phone phone, int key, int state, int step) {
        phone.tap(key);
        phone.waitFor("gameScreen", state, step);
    }
}
