import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pet room (screen 1): its six actions, the pet and the pause key, through the keys. */
public class PetRoomTest {

    private Phone phone;

    @Test
    public void feedWithAnItemHeld() throws Exception {
        room();
        // Held: one apple (item 1) and two cookies (item 3); stats 50/50/50, saved as the game saves them.
        int[] held = new int[13];
        held[1] = 1;
        held[3] = 2;
        phone.set("recipeFlags", held);
        phone.set("percentages", new int[] { 50, 50, 50 });
        save(3);
        save(4);

        phone.tap(Phone.FIRE);
        phone.waitFor("menuScreen.lastSelection", 2);
        phone.tap(Phone.DOWN);
        assertEquals(1, phone.call(phone.get("menuScreen.header"), "getSelectedIndex", new Class[0], new Object[0]));
        phone.tap(Phone.FIRE);
        phone.waitFor("menuScreen.lastSelection", 4);
        // The left soft key backs out of the confirmation to the list, and the cookie stays picked.
        phone.tap(Phone.SOFT1);
        assertEquals(2, phone.getInt("menuScreen.lastSelection"));
        assertEquals(Boolean.FALSE, phone.get("menuScreen.footer.visible"));
        phone.tap(Phone.FIRE);
        phone.waitFor("menuScreen.lastSelection", 4);
        phone.tap(Phone.FIRE);
        phone.waitFor("menuScreen.lastSelection", 6);

        // A cookie is eaten: 0 mood, +25 satiety, -10 cleanliness (goodsEffects[9..11]).
        assertEquals(1, ((int[]) phone.get("recipeFlags"))[3]);
        assertEquals(1, ((int[]) phone.get("recipeFlags"))[1]);
        assertArrayEquals(new int[] { 50, 75, 40 }, (int[]) phone.get("percentages"));
        assertEquals(5, phone.getInt("menuScreen.petView.page"));
        assertEquals(6, phone.getInt("menuScreen.petView.mode"));

        phone.waitFor("menuScreen.lastSelection", 8);
        assertEquals("食物好好食呀！", message());
        assertEquals(1, phone.getInt("menuScreen.petView.page"));
        phone.tap(Phone.FIRE);
        assertEquals(-1, phone.getInt("menuScreen.lastKey"));
        assertEquals(Boolean.FALSE, phone.get("menuScreen.helpBox.visible"));

        // The next select opens the list again; the left soft key backs out of it, and the next
        // select opens it once more.
        phone.tap(Phone.FIRE);
        phone.waitFor("menuScreen.lastSelection", 2);
        phone.tap(Phone.SOFT1);
        assertEquals(-1, phone.getInt("menuScreen.lastKey"));
        assertEquals(Boolean.FALSE, phone.get("menuScreen.header.visible"));
        phone.tap(Phone.FIRE);
        phone.waitFor("menuScreen.lastSelection", 2);

        // The count and the stats were saved.
        phone = Phone.start(false);
        assertArrayEquals(new int[] { 50, 75, 40 }, (int[]) phone.get("percentages"));
        assertEquals(1, ((int[]) phone.get("recipeFlags"))[3]);
        assertEquals(1, ((int[]) phone.get("recipeFlags"))[1]);
    }

    @Test
    public void feedWithNoneHeldShowsTheMessage() throws Exception {
        room();
        phone.tap(Phone.FIRE);
        assertTrue(phone.until(new Phone.Condition() {
            public boolean holds() {
                return Boolean.TRUE.equals(phone.get("menuScreen.helpBox.visible"));
            }
        }, 20));
        assertEquals("没有食物了，赶快去买吧！", message());
        assertEquals(-1, phone.getInt("menuScreen.lastKey"));
        assertArrayEquals(new int[13], (int[]) phone.get("recipeFlags"));
        assertArrayEquals(new int[] { 100, 100, 100 }, (int[]) phone.get("percentages"));
        // Select closes the message, and the next select opens the next action (the wish).
        phone.tap(Phone.FIRE);
        assertEquals(Boolean.FALSE, phone.get("menuScreen.helpBox.visible"));
        phone.taps(Phone.LEFT, 2);
        phone.tap(Phone.FIRE);
        assertEquals(40, phone.getInt("menuScreen.lastKey"));
    }

    @Test
    public void theWish() throws Exception {
        room();
        phone.taps(Phone.RIGHT, 4);
        phone.tap(Phone.FIRE);
        phone.waitFor("menuScreen.lastSelection", 1);
        String[] wishes = { "今天去送午饭吗！", "今天去做功课吗！", "今天去同学家吗！", "今天可以带我去学校吗！" };
        assertEquals(wishes[phone.getInt("menuScreen.questionIndex")], message());
        phone.tap(Phone.FIRE);
        phone.frames(1);
        assertEquals(-1, phone.getInt("menuScreen.lastKey"));
        assertEquals(Boolean.FALSE, phone.get("menuScreen.helpBox.visible"));
        phone.tap(Phone.FIRE);
        phone.waitFor("menuScreen.lastSelection", 1);
        assertEquals(Boolean.TRUE, phone.get("menuScreen.helpBox.visible"));
    }

    @Test
    public void theProgressRecord() throws Exception {
        room();
        // Odd counts and a levelStats[3] that is no multiple of 4 take every branch of the page.
        phone.set("levelStats", new int[] { 7, 13, 40, 10 });
        save(0);
        phone.tap(Phone.LEFT);
        phone.tap(Phone.FIRE);
        phone.waitFor("menuScreen.lastSelection", 1);
        assertNull(phone.get("menuScreen.homeImage"));
        assertNull(phone.get("menuScreen.rankDrawer"));
        Object[] page = (Object[]) phone.get("menuScreen.scroller.sprites");
        assertEquals(1, page.length);
        assertEquals(320, ((javax.microedition.lcdui.Image) Phone.get(page[0], "image")).getWidth());
        phone.tap(Phone.FIRE);
        phone.frames(1);
        assertNull(phone.get("menuScreen.scroller"));
        assertNotNull(phone.get("menuScreen.homeImage"));
        assertEquals(-1, phone.getInt("menuScreen.lastKey"));
        phone.tap(Phone.FIRE);
        phone.waitFor("menuScreen.lastSelection", 1);
        assertNotNull(phone.get("menuScreen.scroller"));
    }

    @Test
    public void thePetWalksOnKeys2And8() throws Exception {
        room();
        final int start = phone.getInt("menuScreen.petView.animation.x");
        phone.tap(Phone.digit(2));
        assertEquals(2, phone.getInt("menuScreen.petView.mode"));
        // It walks right, 4 px a frame, up to the page's right bound (275) less its width (88).
        phone.waitFor("menuScreen.petView.mode", 0);
        int right = phone.getInt("menuScreen.petView.animation.x");
        assertTrue(right > start && right >= 187 && right < 192);
        assertEquals(Boolean.TRUE, phone.get("menuScreen.petView.animation.visible"));
        // 4 takes it farther (page 2, its x mapped into 45..260) and 6 back closer (page 1).
        phone.tap(Phone.digit(4));
        phone.waitFor("menuScreen.petView.page", 2);
        int far = phone.getInt("menuScreen.petView.animation.x");
        assertTrue(far > 150 && far <= 260 - 65);
        phone.tap(Phone.digit(6));
        phone.waitFor("menuScreen.petView.page", 1);
        phone.tap(Phone.digit(8));
        assertEquals(1, phone.getInt("menuScreen.petView.mode"));
        phone.waitFor("menuScreen.petView.mode", 0);
        int left = phone.getInt("menuScreen.petView.animation.x");
        assertTrue(left <= 15 && left > 10);
        phone.frames(3);
        assertEquals(left, phone.getInt("menuScreen.petView.animation.x"));
        assertEquals(Boolean.TRUE, phone.get("menuScreen.petView.animation.visible"));
    }

    @Test
    public void goOutAndThePauseKey() throws Exception {
        room();
        phone.tap(Phone.SOFT2);
        assertEquals(3, phone.getInt("screenId"));
        assertNotNull(phone.get("dialogScreen"));

        room();
        phone.taps(Phone.RIGHT, 3);
        phone.tap(Phone.FIRE);
        assertTrue(phone.until(new Phone.Condition() {
            public boolean holds() {
                return phone.getInt("screenId") == 2 && phone.get("gameScreen") != null;
            }
        }, 20));
        assertNull(phone.get("menuScreen"));
    }

    /** A fresh game, Start chosen on the home menu, and the room set up. */
    private void room() throws Exception {
        phone = Phone.home();
        assertTrue(phone.until(phone.present("homeScreen"), 60));
        phone.tap(Phone.FIRE);
        assertTrue(phone.until(new Phone.Condition() {
            public boolean holds() {
                return phone.get("menuScreen") != null && phone.getInt("menuScreen.state") == 0;
            }
        }, 30));
        assertEquals(1, phone.getInt("screenId"));
    }

    private void save(int section) {
        phone.call(phone.canvas, "saveSection", new Class[] { int.class }, new Object[] { new Integer(section) });
    }

    /** The text of the room's message box, its wrapped lines joined. */
    private String message() {
        Object[] lines = (Object[]) phone.get("menuScreen.helpBox.label.lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

}
