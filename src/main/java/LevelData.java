/**
 * Stores information for the level.
 * 
 */
public final class LevelData {
    /** The hole item. */
    private int holeItem = 6;

    /** The fire item. */
    private int fireItem = 7;

    /** The clock item. */
    private int clockItem = 8;

    /** The key item. */
    private int keyItem = 9;

    /** The map tiles. */
    private int mapTiles[][] = {
            { -1, 6, 0, 7, 0, 7, 0, 7, 0, 0, 0, 7, 0, 8, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, 1, -1,
                    1, -1, -1, 1, -1, 1, -1, 1, -1, 9, 0, 0, 0, 13, 0, 11, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, -1, -1,
                    1, -1, -1, 9, 0, 11, -1, 9, 0, 11, -1, 2, 0, 8, -1, 1, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, 1, -1, 1,
                    -1, -1, 1, -1, 5, -1, 9, 0, 10, 0, 4, -1, 9, 0, 14, -1, -1, 1, -1, -1, -1, 1, -1, 1, -1, -1, -1, 1, -1, -1,
                    -1, -1, 9, 0, 7, 0, 11, -1, 9, 0, 0, 0, 11, -1, 3, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, 1, -1, 1, -1,
                    0, 10, 0, 10, 0, 14, -1, 9, 0, 7, 0, 10, 0, 10, 0, -1, 1, -1, 1, -1, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1,
                    1, -1, 9, 0, 0, 0, 13, 0, 13, 0, 14, -1, 1, -1, -1, 1, -1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1,
                    1, -1, 1, -1, 6, 0, 7, 0, 7, 0, 0, 0, 14, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, -1, -1, -1, 1,
                    -1, 12, 0, 11, -1, 9, 0, 11, -1, 2, 0, 8, -1, -1, 1, -1, -1, -1, 1, -1, 1, -1, 1, -1, -1, -1, 1, -1, -1, 9,
                    0, 7, 0, 14, -1, 1, -1, 12, 0, 4, -1, 1, -1, -1, 1, -1, 1, -1, -1, -1, 1, -1, -1, -1, -1, -1, 1, -1, -1, 12,
                    0, 13, 0, 0, 0, 13, 0, 0, 0, 0, 0, 14, -1
            },
            {
                    -1, 6, 0, 0, 0, 0, 0, 7, 0, 7, 0, 7, 0, 8, -1, -1, 1, -1, -1, -1, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1,
                    9, 0, 7, 0, 4, -1, 1, -1, 1, -1, 5, -1, 1, -1, -1, 1, -1, 1, -1, -1, -1, 1, -1, 1, -1, -1, -1, 1, -1, -1, 9,
                    0, 14, -1, 6, 0, 10, 0, 13, 0, 7, 0, 11, -1, -1, 1, -1, -1, -1, 1, -1, 1, -1, -1, -1, 1, -1, 1, -1, -1, 9,
                    0, 0, 0, 11, -1, 1, -1, 3, -1, 12, 0, 14, -1, -1, 1, -1, -1, -1, 1, -1, 1, -1, 1, -1, -1, -1, -1, -1, -1, 9,
                    0, 7, 0, 11, -1, 9, 0, 10, 0, 0, 0, 8, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, 1, -1, 0, 11, -1,
                    1, -1, 9, 0, 11, -1, 5, -1, 2, 0, 10, 0, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, -1, -1, 1, -1, -1, 1, -1,
                    12, 0, 11, -1, 9, 0, 7, 0, 0, 0, 11, -1, -1, 1, -1, -1, -1, 1, -1, 1, -1, 1, -1, -1, -1, 1, -1, -1, 9, 0, 7,
                    0, 13, 0, 10, 0, 13, 0, 8, -1, 1, -1, -1, 1, -1, 1, -1, -1, -1, 1, -1, -1, -1, 1, -1, 1, -1, -1, 1, -1, 12,
                    0, 8, -1, 9, 0, 0, 0, 10, 0, 11, -1, -1, 1, -1, -1, -1, 1, -1, 1, -1, -1, -1, 1, -1, 1, -1, -1, 9, 0, 7, 0,
                    10, 0, 10, 0, 8, -1, 5, -1, 1, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, 1, -1, -1, 12, 0, 13, 0,
                    13, 0, 14, -1, 12, 0, 0, 0, 14, -1
            } };

    /**
     * Java runs instance initialisers in text order, so the item fields above already hold 6–9
     * here. If they were moved below this table, these entries would read 0. There are ten outer
     * entries, each wrapping exactly one group of three-int rows. Each row's third value is a
     * literal 0–5 or an item field 6–9, so it always falls in 0–9.
     */
    private int itemRooms[][][][] = { {
            {
                    { 2, 4, 0 },
                    { 3, 6, keyItem },
                    { 3, 10, 1 }, { 1, 12, holeItem }, { 1, 19, 2 }, { 6, 6, fireItem }, { 9, 10, 3 }, { 5, 16, 4 }, { 11, 0, 5 }, { 13, 0, clockItem },
                    { 11, 16, keyItem } } }, {
            {
                    { 0, 10, 0 }, { 1, 9, 1 }, { 2, 10, holeItem }, { 3, 14, 2 }, { 2, 18, 3 },
                    { 2, 20, 4 },
                    { 9, 6, keyItem }, { 9, 11, keyItem }, { 8, 16, 5 }, { 10, 18, clockItem } } }, {
            {
                    { 2, 0, 0 }, { 2, 4, 1 }, { 2, 8, 2 }, { 2, 10, 3 }, { 2, 18, 4 },
                    { 2, 20, 5 },
                    { 7, 3, fireItem }, { 8, 16, holeItem }, { 9, 6, clockItem }, { 11, 14, fireItem }, { 11, 18, keyItem } } }, {
            {
                    { 1, 2, 0 }, { 3, 2, 1 }, { 3, 6, clockItem }, { 4, 8, 2 }, { 2, 10, fireItem }, { 3, 14, holeItem }, { 6, 4, fireItem },
                    { 8, 0, 3 }, { 9, 8, 4 }, { 13, 0, keyItem }, { 13, 4, 5 }, { 11, 16, keyItem } } }, {
            {
                    { 2, 4, fireItem }, { 2, 8, holeItem }, { 2, 10, fireItem }, { 4, 16, 0 }, { 2, 20, 1 }, { 7, 1, keyItem }, { 9, 0, 2 }, { 9, 2, 3 },
                    { 11, 1, keyItem }, { 5, 10, 4 }, { 8, 10, holeItem }, { 8, 12, clockItem }, { 8, 14, 5 } } }, {
            {
                    { 1, 0, fireItem }, { 1, 5, 0 }, { 3, 6, 1 }, { 2, 8, holeItem }, { 3, 10, 2 }, { 4, 14, 3 }, { 1, 16, 4 }, { 1, 20, keyItem },
                    { 3, 19, fireItem }, { 5, 19, fireItem }, { 7, 15, 5 }, { 13, 0, keyItem }, { 11, 2, clockItem } } }, {
            {
                    { 1, 3, holeItem }, { 4, 0, clockItem }, { 1, 9, 0 }, { 1, 12, 1 }, { 1, 15, fireItem }, { 1, 20, keyItem }, { 2, 20, clockItem },
                    { 4, 20, fireItem }, { 6, 18, fireItem }, { 8, 16, 2 }, { 6, 10, 3 }, { 7, 2, 4 }, { 9, 4, 5 }, { 13, 0, keyItem } } }, {
            {
                    { 1, 1, 0 }, { 2, 8, 1 }, { 4, 6, fireItem }, { 1, 16, fireItem }, { 4, 18, fireItem }, { 1, 20, keyItem }, { 5, 2, keyItem },
                    { 9, 2, 2 }, { 10, 0, 3 }, { 12, 6, clockItem }, { 13, 11, 4 },
                    { 9, 13, fireItem },
                    { 7, 15, 5 } } }, {
            {
                    { 2, 4, holeItem }, { 2, 6, 0 }, { 1, 12, holeItem }, { 2, 14, 1 }, { 1, 16, fireItem }, { 3, 19, 2 }, { 5, 2, keyItem },
                    { 9, 12, holeItem }, { 8, 16, 3 }, { 11, 2, keyItem }, { 12, 6, clockItem }, { 5, 6, clockItem },
                    { 10, 20, 4 } } }, {
            {
                    { 2, 0, fireItem }, { 2, 6, fireItem }, { 2, 8, 0 }, { 1, 12, 2 }, { 4, 14, fireItem }, { 4, 18, holeItem }, { 3, 19, keyItem },
                    { 7, 16, 1 }, { 11, 6, clockItem }, { 11, 12, 2 }, { 13, 9, 3 }, { 10, 14, fireItem }, { 11, 14, keyItem } } } };

    /**
     * Ten outer entries, each wrapping exactly one group of five-int rows; a group holds four to
     * six rows. Each row's first value is 0, 1 or 2. In every row either the second and fourth
     * values match or the third and fifth do, and the second never exceeds the fourth nor the
     * third the fifth. For example, { 1, 7, 16, 9, 16 } keeps 16 fixed while the other pair runs
     * from 7 to 9. Unlike itemRooms, no entry here reads another field, so these rows do not
     * depend on field order.
     */
    private int guardPaths[][][][] = { {
            { { 0, 1, 0, 1, 10 }, { 1, 5, 0, 5, 3 }, { 2, 11, 1, 11, 2 }, { 0, 3, 18, 3, 20 }, { 1, 7, 16, 9, 16 }, { 2, 11, 4, 11, 12 } } }, {
            { { 0, 1, 0, 1, 8 }, { 1, 11, 0, 11, 2 }, { 2, 5, 4, 7, 4 }, { 0, 5, 6, 7, 6 }, { 1, 11, 8, 11, 12 }, { 2, 5, 14, 13, 14 } } }, {
            { { 0, 11, 0, 11, 2 }, { 1, 5, 6, 7, 6 }, { 2, 3, 8, 5, 8 }, { 0, 7, 9, 7, 12 } } }, {
            { { 0, 1, 4, 3, 4 }, { 1, 1, 8, 3, 8 }, { 2, 1, 18, 3, 18 }, { 0, 9, 10, 9, 12 }, { 1, 7, 14, 7, 20 } } }, {
            { { 0, 2, 0, 8, 0 }, { 1, 1, 10, 1, 20 }, { 2, 3, 8, 3, 16 }, { 0, 2, 18, 4, 18 }, { 1, 11, 9, 11, 12 } } }, {
            { { 0, 7, 0, 12, 0 }, { 1, 5, 4, 7, 4 }, { 2, 1, 7, 1, 13 }, { 0, 9, 6, 9, 10 }, { 1, 11, 14, 11, 18 } } }, {
            { { 0, 1, 16, 1, 19 }, { 1, 5, 5, 5, 8 }, { 2, 5, 12, 5, 14 }, { 0, 11, 10, 13, 10 }, { 1, 11, 12, 13, 12 } } }, {
            { { 0, 1, 3, 1, 9 }, { 2, 5, 10, 7, 10 }, { 0, 9, 6, 9, 10 }, { 1, 11, 14, 11, 18 } } }, {
            { { 0, 1, 0, 1, 2 }, { 1, 7, 0, 7, 12 }, { 2, 9, 6, 9, 10 }, { 0, 1, 8, 3, 8 }, { 1, 5, 14, 7, 14 }, { 2, 11, 14, 11, 18 } } }, {
            { { 0, 7, 0, 7, 10 }, { 1, 9, 4, 13, 4 }, { 2, 1, 14, 3, 14 }, { 0, 1, 18, 3, 18 }, { 1, 11, 15, 11, 18 } } } };

    /**
     * Gets the map tiles.
     * 
     * @return the map tiles
     */
    public final int[][] getMapTiles() {
        // Hands back the field itself, not a copy, so a caller writing into the returned rows
        // changes the table that every later caller sees. The table has two inner arrays, so the
        // valid first indices are 0 and 1. After release() this returns null, and a caller that
        // then indexes the result fails with a NullPointerException.
        return mapTiles;
    }

    /**
     * Gets the item rooms.
     * 
     * @return the item rooms
     */
    public final int[][][][] getItemRooms() {
        // Returns the live four-level array. A row is reached as getItemRooms()[entry][0][row],
        // with entry from 0 to 9, because each entry wraps just one group. The last index runs
        // from 0 to 2. The item values were copied in as ints when the instance was built, so a
        // later change to holeItem or its siblings would not alter these rows; those fields are
        // private and have no setters here.
        return itemRooms;
    }

    /**
     * Gets the guard paths.
     * 
     * @return the guard paths
     */
    public final int[][][][] getGuardPaths() {
        // Returns the live guardPaths array, shaped like itemRooms but with rows of five ints
        // instead of three: getGuardPaths()[entry][0][row][0..4], with entry from 0 to 9. Row
        // counts differ per entry, so callers must loop to the row array's length rather than
        // assume a fixed count. The third and eighth entries have four rows, while the first,
        // second and ninth have six.
        return guardPaths;
    }

    /**
     * Release the resources.
     */
    public final void release() {
        // Dropping the references lets the tables be collected once no caller holds them, but a
        // caller that kept an array from a getter can still use it. Nothing refills these fields,
        // since their initialisers only run at construction. A released instance therefore stays
        // empty, and a new LevelData is needed to read the tables again.
        mapTiles = null;
        // From here on, getItemRooms() returns null as well.
        itemRooms = null;
        // Each of the three fields is cleared on its own, so the order of these assignments does
        // not matter. A second call to release() just assigns null again.
        guardPaths = null;
    }
}
