/*
 * Tests of the garden maze: one plays stage 0 to its exit by following a route worked out here,
 * one leaves stage 39 idle until its timer ends it, and one checks the tables behind all 40 stages
 * without playing them. The route helper is a breadth-first search over states made of a cell,
 * whether a key is held and which items are used, on a grid 15 cells wide and 21 tall. Cells are
 * numbered y * W + x, and a pixel position maps to a cell by dividing by 32. The played test reads
 * the player's position, velocity and facing every frame and presses the key for the next route
 * cell, using FIRE to open obstacles and to keep a key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Issue 8: the garden maze, reached from the outdoor map and played with the keys. */
public class MazeTest {
    /**
     * START is 10 * 15 + 14 = 164, cell (14, 10), and EXIT is 150, cell (0, 10): the two ends of
     * row 10.
     */
    static final int W = 15, START = 10 * W + 14, EXIT = 10 * W;
    /** Facing 0-3 walks -x, -y, +x, +y; the keys the game maps to 14, 12, 15 and 13. */
    static final int[] DX = { -1, 0, 1, 0 }, DY = { 0, -1, 0, 1 };
    /**
     * KEYS[d] is the key the test presses to walk along DX[d], DY[d]: UP walks -x, RIGHT -y, DOWN
     * +x and LEFT +y.
     */
    static final int[] KEYS = { Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.LEFT };

    @Test
    public void aStageWalkedToTheExitWithItsKeyIsWonAndSaved() throws Exception {
        final Phone phone = maze(0);
        Object screen = phone.get("gameScreen.miniGame.screen");
        // Stage 0 is level 0, which uses layout 0 (level / 5), and the screen's current pickups
        // serve as the route's items.
        int[] path = route(((int[][]) Phone.get(screen, "cellLayouts"))[0], (int[][]) Phone.get(screen, "pickups"));
        // h is half the sprite width, so pos + h is the sprite's centre; dividing that centre by
        // 32 gives the cell the player stands in.
        int h = ((Sprite) Phone.get(screen, "playerSprite")).getWidth() / 2;
        boolean opened = false, keptKey = false;
        // At most 3000 frames, and only while step stays 4, which is the step the maze is played
        // in.
        for (int i = 0, at = 0; i < 3000 && phone.getInt("gameScreen.miniGame.step") == 4; i++) {
            int[] pos = (int[]) Phone.get(screen, "player.pos"), v = (int[]) Phone.get(screen, "player.velocity");
            int x = pos[0] + h, y = pos[1] + h, f = ((Number) Phone.get(screen, "facing")).intValue();
            // at indexes the route cell the player is in; it moves on by one when the centre
            // enters the next route cell, so the player has to follow the route cell by cell.
            at += at + 1 < path.length && y / 32 * W + x / 32 == path[at + 1] ? 1 : 0;
            boolean hasKey = Phone.flag(screen, "hasKey");
            // When a key is held but not yet kept, the current cell's item is used (-1) and the
            // point half a sprite ahead in the facing direction is still inside this cell, the
            // player faces the cell where the key was just taken.
            if (hasKey && !keptKey && item(screen, path[at]) == -1
                    && (y + DY[f] * h) / 32 * W + (x + DX[f] * h) / 32 == path[at]) {
                // select facing a used cell (the key just taken) keeps the key
                phone.pressAndRelease(Phone.FIRE);
                keptKey = Phone.flag(screen, "hasKey");
                assertTrue(keptKey);
            }
            if (at + 1 < path.length) {
                int d = 0;
                // Route cells are neighbours, so one of the four directions always leads from
                // path[at] to path[at + 1].
                while (path[at] + DX[d] + DY[d] * W != path[at + 1]) {
                    d++;
                }
                // The key is pressed again whenever the facing is wrong, the player has stopped,
                // or the player is caught, so a stop or a catch never ends the walk.
                if (d != f || v[0] == 0 && v[1] == 0 || Phone.flag(screen, "caught")) {
                    phone.pressAndRelease(KEYS[d]);
                }
                int ahead = item(screen, path[at + 1]);
                // Item codes 0 to 5 are obstacles; FIRE with a key in hand opens the one ahead,
                // and the item reading -1 afterwards counts as opened.
                if (hasKey && ahead >= 0 && ahead < 6) {
                    phone.pressAndRelease(Phone.FIRE);
                    opened |= item(screen, path[at + 1]) == -1;
                }
            }
            phone.frames(1);
        }
        // Both the open and the kept key must have happened on the way to the exit.
        assertTrue(opened && keptKey);
        // Winning moves stage 0 on to 1; the value is saved as levelStats[2] and comes back after
        // a restart.
        assertEquals(1, phone.getInt("gameScreen.miniGame.stage"));
        phone.waitFor("gameScreen.miniGame", 2, 9);
        assertTrue(phone.flag("squareLayout"));
        phone.endAtTheMap();
        assertEquals(1, ((int[]) phone.get("levelStats"))[2]);
        Phone again = Phone.restart();
        assertEquals(1, ((int[]) again.get("levelStats"))[2]);
    }

    @Test
    public void aStageLeftStandingTimesOut() throws Exception {
        // Stage 39 is chosen because of its time limit; the loop waits up to 15 s for step 9,
        // which ends the stage.
        final Phone phone = maze(39);
        long begin = System.currentTimeMillis(), end = begin + 15000;
        while (phone.getInt("gameScreen.miniGame.step") != 9 && System.currentTimeMillis() < end) {
            phone.frames(1);
        }
        assertEquals(9, phone.getInt("gameScreen.miniGame.step"));
        // stage 39 gives 10 s; the player never moved, so the time ran out
        assertTrue(System.currentTimeMillis() - begin > 9000);
        // One text sprite is shown for the result, and the stage stays at 39, which is also what
        // levelStats[2] keeps.
        assertEquals(1, phone.getInt("gameScreen.miniGame.textPanel.spriteCount"));
        assertEquals(39, phone.getInt("gameScreen.miniGame.stage"));
        assertTrue(phone.flag("squareLayout"));
        phone.endAtTheMap();
        assertEquals(39, ((int[]) phone.get("levelStats"))[2]);
    }

    /** Every stage, with the tables MazeScreen loads for it, has a start-to-exit route in its time. */
    @Test
    public void everyStageHasARouteInItsTime() throws Exception {
        // Each stage's MazeScreen is built by reflection with a 240 x 320 image and then released,
        // and only its tables are read.
        Phone phone = Phone.start(true);
        Class maze = phone.gameClass("MazeScreen");
        Image image = Image.createImage(240, 320);
        for (int stage = 0; stage < 40; stage++) {
            Object screen = maze.getConstructors()[0].newInstance(new Object[] { image.getGraphics(),
                    Integer.valueOf(stage), Integer.valueOf(240), Integer.valueOf(320), Boolean.TRUE });
            phone.call(screen, "release", new Class[0], new Object[0]);
            // The tables are chosen per level: stage 37 is level 7, which takes layout 7 / 5 = 1,
            // roomData[7], guardPaths[7] and timeLimits[37].
            int level = stage % 10;
            int[] map = ((int[][]) Phone.get(screen, "cellLayouts"))[level / 5];
            int[][][] rooms = ((int[][][][]) Phone.get(screen, "roomData"))[level];
            int[][][] guards = ((int[][][][]) Phone.get(screen, "guardPaths"))[level];
            long limit = ((long[]) Phone.get(screen, "timeLimits"))[stage];
            String at = "stage " + stage;
            // Each layout has 21 * 15 = 315 cells, and the start and exit cells must be open (not
            // negative).
            assertEquals(at, 21 * W, map.length);
            assertTrue(at, map[START] >= 0 && map[EXIT] >= 0 && guards.length >= rooms.length);
            for (int room = 0; room < rooms.length; room++) {
                for (int i = 0; i < rooms[room].length; i++) {
                    int[] it = rooms[room][i];
                    // Every item lies on an open cell other than the start, with a code from 0 to
                    // 9.
                    assertTrue(at + " item " + i, open(map, it[0], it[1]) && it[1] * W + it[0] != START && it[2] >= 0 && it[2] <= 9);
                }
                for (int g = 0; g < guards[room].length; g++) {
                    int[] p = guards[room][g];
                    // A guard path p[1..4] runs from (p[1], p[2]) to (p[3], p[4]); it must be one
                    // straight line with its ends in order, and every cell along it must be open
                    // and not the start.
                    assertTrue(at + " guard " + g, (p[1] == p[3] || p[2] == p[4]) && p[1] <= p[3] && p[2] <= p[4]);
                    for (int x = p[1]; x <= p[3]; x++) {
                        for (int y = p[2]; y <= p[4]; y++) {
                            assertTrue(at + " guard " + g, open(map, x, y) && y * W + x != START);
                        }
                    }
                }
                int[] path = route(map, rooms[room]);
                assertNotNull(at + " room " + room, path);
                // Each route step is allowed 640 of the stage's time limit: a route of 21 cells
                // has 20 steps and needs a limit of at least 12800.
                assertTrue(at + ": " + (path.length - 1) + " cells", (path.length - 1) * 640L <= limit);
            }
        }
    }

    /**
     * The shortest walk from start to exit as cells: no holes (6) or fire (7); a held key (9) opens
     * one obstacle (0-5); one key is held at a time. Null if there is none.
     */
    static int[] route(int[] map, int[][] items) {
        // Only keys (9) and obstacles (0-5) get a bit of their own, because only they change when
        // used; holes and fire keep bit 0 and so block every time.
        int[] bit = new int[items.length];
        int n = 0;
        for (int i = 0; i < items.length; i++) {
            bit[i] = items[i][2] >= 0 && items[i][2] < 6 || items[i][2] == 9 ? 1 << n++ : 0;
        }
        // The state space is every cell times key held or not times every set of used bits: with 3
        // such items, (315 * 2) << 3 = 5040 states, indexed as (used * 2 + key) * cells + cell.
        int[] prev = new int[map.length * 2 << n], queue = new int[prev.length];
        // -2 marks a state not reached yet; -1 marks the start, which ends the walk back along
        // prev.
        Arrays.fill(prev, -2);
        prev[START] = -1;
        queue[0] = START;
        // States leave the queue in the order they were reached, so the first state on EXIT ends
        // the shortest route.
        for (int head = 0, tail = 1; head < tail; head++) {
            int s = queue[head], cell = s % map.length;
            if (cell == EXIT) {
                int len = 0;
                // The first pass counts the cells back to the start, the second fills the path
                // from its end, so path[0] is START.
                for (int t = s; t >= 0; t = prev[t]) {
                    len++;
                }
                int[] path = new int[len];
                for (int t = s; t >= 0; t = prev[t]) {
                    path[--len] = t % map.length;
                }
                return path;
            }
            for (int d = 0; d < 4; d++) {
                // The key flag and the used set are decoded from the state before the step and
                // changed only on a copy for this direction.
                int x = cell % W + DX[d], y = cell / W + DY[d], key = s / map.length % 2, used = s / map.length / 2;
                boolean ok = open(map, x, y);
                for (int i = 0; ok && i < items.length; i++) {
                    int code = items[i][2];
                    if (items[i][0] == x && items[i][1] == y && (used & bit[i]) == 0) {
                        // Holes and fire always block; an obstacle lets the player pass only when
                        // a key is held; any other item lets the player through.
                        ok = code != 6 && code != 7 && (code > 5 || key == 1);
                        // Taking a key sets the flag (there is never more than one), opening an
                        // obstacle uses the key up, and other items leave the flag as it was.
                        key = code == 9 ? 1 : code < 6 ? 0 : key;
                        used |= bit[i];
                    }
                }
                // t can be out of range for a cell off the grid, but then ok is false and prev[t]
                // is never read.
                int t = ((used * 2) + key) * map.length + y * W + x;
                if (ok && prev[t] == -2) {
                    prev[t] = s;
                    queue[tail++] = t;
                }
            }
        }
        return null;
    }

    private static boolean open(int[] map, int x, int y) {
        // A cell is open when it lies on the 15 x 21 grid and its layout value is zero or more.
        return x >= 0 && x < W && y >= 0 && y < 21 && map[y * W + x] >= 0;
    }

    /** The code of the item on a cell as the screen holds it now, or -2. */
    private static int item(Object screen, int cell) throws Exception {
        // A used pickup reads -1 here; -2 means no pickup is on the cell at all.
        int[][] pickups = (int[][]) Phone.get(screen, "pickups");
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i][1] * W + pickups[i][0] == cell) {
                return pickups[i][2];
            }
        }
        return -2;
    }

    /** A fresh game at the given maze stage: out to the map, the garden, keys chosen, intro passed. */
    private static Phone maze(int stage) throws Exception {
        // Garden place 4 and slot 2 lead to the maze; after FIRE the test waits for step 4, then
        // runs three frames before the first read.
        Phone phone = Phone.map();
        phone.startMiniGameWithKeys(4, 2, stage);
        phone.tap(Phone.FIRE);
        phone.waitFor("gameScreen.miniGame", 2, 4);
        assertEquals(stage, phone.getInt("gameScreen.miniGame.screen.stage"));
        phone.frames(3);
        // the maze runs in the portrait layout
        assertFalse(phone.flag("squareLayout"));
        return phone;
    }
}
