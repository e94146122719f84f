/*
 * Tests of two mini-games reached from the outdoor map: game 0, whose rounds each show a row of
 * equation tiles with one blank digit that the player keys in, and game 1, a walk in which items
 * come at the player. Each test builds a fresh game with game(), then taps keys, steps frames and
 * waits on the game's step, asserting on timers, counts, the result mark and the levelStats entry
 * that survives a restart. play answers the eight rounds from the game's own answer table, while
 * holds evaluates a tile row so that the table check can try every digit in every blank. All of
 * the game's fields are read through the G prefix.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

/** Issue 7: the window quiz (game 0), the site walk (game 1), their results and the pause. */
public class MiniGameTest {
    static final String G = "gameScreen.miniGame.";

    @Test
    public void quizAnsweredRightPassesAndIsSaved() throws Exception {
        Phone phone = game(3, 0, 0);
        phone.tap(Phone.FIRE);
        phone.waitFor(G + "step", 4);
        // Stage 0 starts with about 75000 ms on the clock, give or take 2000 ms for the frames
        // already run.
        assertEquals(75000, left(phone), 2000);
        // the room darkens after the stage's delay; up and down bring the light back
        assertTrue(phone.until(phone.valueIs(G + "fadeLevel", 0), 300));
        assertTrue(phone.flag(G + "highlighted"));
        // Up and down alternate until the highlight clears, at most 12 presses; delayTimer is then
        // back at zero or above.
        for (int i = 0; i < 12 && phone.flag(G + "highlighted"); i++) {
            phone.pressAndRelease(i % 2 == 0 ? Phone.UP : Phone.DOWN);
        }
        assertFalse(phone.flag(G + "highlighted"));
        assertTrue(phone.getInt(G + "delayTimer") >= 0);
        // Eight right answers give 8 correct; step 16 shows the mark, where frame 0 means passed
        // (a failed run shows 3).
        assertEquals(8, play(phone, true));
        phone.waitFor(G + "step", 16);
        assertEquals(0, mark(phone));
        phone.waitFor(G + "step", 11);
        // Once the results step 11 is reached, no dialog is active and the stage has moved on to
        // 1.
        assertEquals(0, dialogActive(phone));
        assertEquals(1, phone.getInt(G + "stage"));
        phone.endAtTheMap();
        assertEquals(1, ((int[]) phone.get("levelStats"))[0]);
        Phone again = Phone.restart();
        assertEquals(1, ((int[]) again.get("levelStats"))[0]);
    }

    @Test
    public void quizAtStage35AnsweredWrongFails() throws Exception {
        Phone phone = game(3, 0, 35);
        phone.tap(Phone.FIRE);
        phone.waitFor(G + "step", 4);
        // stages 32-39 have their own time limit and draw from the second table
        assertEquals(55000, left(phone), 2000);
        // Stage 35 starts with about 55000 ms and uses answer set 3.
        assertEquals(3, phone.getInt(G + "setIndex"));
        assertEquals(0, play(phone, false));
        phone.waitFor(G + "step", 16);
        assertEquals(3, mark(phone));
        phone.waitFor(G + "step", 11);
        assertEquals(35, phone.getInt(G + "stage"));
        phone.endAtTheMap();
        assertEquals(35, ((int[]) phone.get("levelStats"))[0]);
    }

    /** Every question of both tables has one right digit, the one stored for it. */
    @Test
    public void everyQuestionHasOneRightDigit() throws Exception {
        Phone phone = Phone.start(true);
        String[] tables = { "MazeLayoutThree", "MazeLayoutFive" };
        for (int t = 0; t < 2; t++) {
            Object layout = phone.gameClass(tables[t]).newInstance();
            int[][][] tiles = (int[][][]) phone.call(layout, "getTileSets", new Class[0], new Object[0]);
            int[][][] answers = (int[][][]) phone.call(layout, "getPositionSets", new Class[0], new Object[0]);
            assertEquals(4, tiles.length);
            for (int s = 0; s < 4; s++) {
                assertEquals(tiles[s].length, answers[s].length);
                for (int v = 0; v < tiles[s].length; v++) {
                    String at = tables[t] + " " + s + "/" + v;
                    int[] row = tiles[s][v];
                    // Tile 14 is the blank; answers[s][v][0] is its column and answers[s][v][1] is
                    // the right digit.
                    assertEquals(at, 14, row[answers[s][v][0]]);
                    int right = 0;
                    // Digit d is placed as tile d + 1, so the ten tries cover tiles 1 to 10.
                    for (int d = 0; d < 10; d++) {
                        row[answers[s][v][0]] = d + 1;
                        if (holds(row)) {
                            right++;
                            assertEquals(at, answers[s][v][1], d);
                        }
                    }
                    // The blank goes back in, so the row is left as it was found.
                    row[answers[s][v][0]] = 14;
                    assertEquals(at, 1, right);
                }
            }
        }
    }

    @Test
    public void aPauseDoesNotShortenTheQuizTime() throws Exception {
        Phone phone = game(3, 0, 0);
        phone.tap(Phone.FIRE);
        phone.waitFor(G + "step", 4);
        assertEquals(1, dialogActive(phone));
        // SOFT2 switches to the pause screen (3) with no dialog active; FIRE after 2 s returns to
        // screen 2 with the dialog back.
        long deadline = ((Long) phone.get(G + "deadlineMillis")).longValue();
        long begin = System.currentTimeMillis();
        phone.tap(Phone.SOFT2);
        assertEquals(3, phone.getInt("screenId"));
        assertEquals(0, dialogActive(phone));
        Thread.sleep(2000);
        phone.tap(Phone.FIRE);
        long paused = System.currentTimeMillis() - begin;
        assertEquals(2, phone.getInt("screenId"));
        assertEquals(1, dialogActive(phone));
        phone.frames(2);
        // After two frames the deadline must have moved by at least 2000 ms and by no more than
        // the measured pause: with a pause of 2150 ms, any shift from 2000 to 2150 passes.
        long moved = ((Long) phone.get(G + "deadlineMillis")).longValue() - deadline;
        assertTrue("moved " + moved, moved >= 2000 && moved <= paused);
        assertEquals(4, phone.getInt(G + "step"));
    }

    @Test
    public void walkWonAtStageZeroIsSaved() throws Exception {
        Phone phone = game(5, 1, 0);
        // up and down on the intro do nothing; select starts
        phone.tap(Phone.UP);
        phone.tap(Phone.DOWN);
        // Step 1 is the intro, so the game is still waiting after the two arrow taps.
        assertEquals(1, phone.getInt(G + "step"));
        phone.tap(Phone.FIRE);
        phone.waitFor(G + "step", 3);
        // The walk at stage 0 starts with about 40000 ms; step 901 is then reached within 3000
        // waits with three passes, stage 1 and levelStats[1] saved.
        assertEquals(40000, left(phone), 2000);
        assertTrue(phone.until(phone.valueIs(G + "step", 901), 3000));
        assertEquals(3, phone.getInt(G + "passCount"));
        assertEquals(1, phone.getInt(G + "stage"));
        phone.endAtTheMap();
        assertEquals(1, ((int[]) phone.get("levelStats"))[1]);
    }

    @Test
    public void rightBlowsABlockAway() throws Exception {
        Phone phone = game(5, 1, 4);
        // a generator whose first roll (0-99) is below 20 brings a block at stage 4
        long seed = 0;
        // Math.abs of nextInt() % 100 is a roll from 0 to 99; the search stops at the first seed
        // whose first roll is below 20.
        while (Math.abs(new Random(seed).nextInt() % 100) >= 20) {
            seed++;
        }
        // The generator is swapped in before FIRE, so the game's first roll comes from the chosen
        // seed.
        phone.set(G + "random", new Random(seed));
        phone.tap(Phone.FIRE);
        // the block stops the player within 85 px
        assertTrue(phone.until(phone.valueIs(G + "playerPose", 1), 300));
        assertEquals(2, phone.getInt(G + "objectType"));
        int x = phone.getInt(G + "movingObject.x");
        assertTrue(x < phone.getInt(G + "playerSprite.x") + 85);
        phone.frames(10);
        assertEquals(x, phone.getInt(G + "movingObject.x"));
        assertEquals(0, phone.getInt(G + "passCount"));
        // RIGHT sets pose 3; step 21 sends the block off with a positive speed, and step 3 then
        // finds it gone, one pass counted and the pose reset to 0.
        phone.tap(Phone.RIGHT);
        assertEquals(3, phone.getInt(G + "playerPose"));
        phone.waitFor(G + "step", 21);
        assertTrue(phone.getInt(G + "movingObject.speedX") > 0);
        phone.waitFor(G + "step", 3);
        assertFalse(phone.flag(G + "movingObject.visible"));
        assertEquals(1, phone.getInt(G + "passCount"));
        assertEquals(0, phone.getInt(G + "playerPose"));
    }

    @Test
    public void anItemThatComesWhileThePlayerStandsFalls() throws Exception {
        // at stage 0 every item falls
        Phone phone = game(5, 1, 0);
        phone.tap(Phone.FIRE);
        phone.waitFor(G + "step", 3);
        assertFalse(phone.flag(G + "objectActive"));
        // Holding LEFT keeps pose 1 while spawnTimer is forced to 0, so the next frames bring an
        // item while the player stands.
        phone.press(Phone.LEFT);
        assertEquals(1, phone.getInt(G + "playerPose"));
        phone.set(G + "spawnTimer", Integer.valueOf(0));
        phone.frames(2);
        phone.release(Phone.LEFT);
        // Type 3 with speedY 10000 is the falling item.
        assertEquals(3, phone.getInt(G + "objectType"));
        assertEquals(10000, phone.getInt(G + "movingObject.speedY"));
    }

    /** Answers the eight questions, each right or wrong; returns correctCount. */
    static int play(Phone phone, boolean right) {
        for (int round = 0; round < 8; round++) {
            phone.waitFor(G + "step", 4);
            assertEquals(1, dialogActive(phone));
            // The answer comes from the game's positionSets at the current setIndex and variant,
            // so the test always knows which tile is blank and which digit is right.
            int[] answer = ((int[][][]) phone.get(G + "positionSets"))[phone.getInt(G + "setIndex")][phone
                    .getInt(G + "variant")];
            TiledLayer row = (TiledLayer) phone.get(G + "digitLayer");
            assertEquals(14, row.getCell(answer[0], 0));
            // A wrong answer is the next digit round to ten: right 9 gives 0.
            int d = right ? answer[1] : (answer[1] + 1) % 10;
            phone.pressAndRelease(Phone.digit(d));
            phone.waitFor(G + "step", 6);
            // After step 6 the blank tile shows the keyed digit as d + 1.
            assertEquals(d + 1, row.getCell(answer[0], 0));
        }
        // The result is read only after roundCount reaches 8, or after 100 waits at most.
        phone.until(phone.valueIs(G + "roundCount", 8), 100);
        return phone.getInt(G + "correctCount");
    }

    /** Whether the row of tiles (1-10 digits, 11 +, 12 -, 13 =) is a true equation. */
    private static boolean holds(int[] row) {
        // side[0] sums the terms before the equals sign and side[1] those after it; sign applies
        // to the number being read.
        int[] side = new int[2];
        int at = 0, sign = 1, number = 0;
        for (int i = 0; i < 9; i++) {
            int t = row[i];
            // Digit tiles build a decimal number: tiles 2, 3 give 1 then 12.
            if (t >= 1 && t <= 10) {
                number = number * 10 + t - 1;
            } else if (t >= 11) {
                side[at] += sign * number;
                number = 0;
                sign = t == 12 ? -1 : 1;
                at += t == 13 ? 1 : 0;
            }
        }
        // The last number has no operator after it, so it is added here; the row holds only with
        // exactly one equals sign.
        side[at] += sign * number;
        return at == 1 && side[0] == side[1];
    }

    private static int mark(Phone phone) {
        Object[] sprites = (Object[]) phone.get(G + "textPanel.sprites");
        // The frame of the first text sprite is the mark: 0 for a pass, 3 for a fail.
        return ((Integer) Phone.get(sprites[0], "frames.frame")).intValue();
    }

    /** Milliseconds the game's timer has left. */
    private static long left(Phone phone) {
        // This is negative once the deadline has passed.
        return ((Long) phone.get(G + "deadlineMillis")).longValue() - System.currentTimeMillis();
    }

    private static int dialogActive(Phone phone) {
        // dialogActive is a static int on GameConfig: 1 while the round's dialog is open, 0
        // otherwise.
        return ((Integer) phone.getStatic("GameConfig", "dialogActive")).intValue();
    }

    /** A fresh game, out to the map, the place (map focus) selected at the stage, keys chosen. */
    private static Phone game(int place, int slot, int stage) throws Exception {
        // The stage is checked at once, so a test never runs against a game set to another stage.
        Phone phone = Phone.map();
        phone.startMiniGameWithKeys(place, slot, stage);
        assertEquals(stage, phone.getInt(G + "stage"));
        return phone;
    }
}
