/**
 * Maze maps, item rooms and guard paths for stages 0 to 9, in the form of LevelData.
 */
public final class MazeLayoutOne {
    /** The hole item. */
    private int wallTile = 6;

    /** The fire item. */
    private int floorTile = 7;

    /** The clock item. */
    private int doorTile = 8;

    /** The key item. */
    private int stairTile = 9;

    /** Two 15 x 21 maps stored row by row: -1 is a wall, 0-14 the corridor shape. */
    private int mapTiles[][] = {
            {
                    -1, 3, -1, 2, 0, 7, 0, 7, 0, 7, 0, 7, 0, 4, -1,
                    -1, 1, -1, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1,
                    -1, 1, -1, 2, 0, 10, 0, 10, 0, 10, 0, 10, 0, 8, -1,
                    -1, 1, -1, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1,
                    -1, 12, 0, 0, 0, 11, -1, 9, 0, 11, -1, 9, 0, 11, -1,
                    -1, -1, -1, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1,
                    -1, 2, 0, 7, 0, 10, 0, 10, 0, 13, 0, 11, -1, 1, -1,
                    -1, -1, -1, 1, -1, 1, -1, 1, -1, -1, -1, 1, -1, 1, -1,
                    -1, 2, 0, 14, -1, 5, -1, 9, 0, 7, 0, 14, -1, 1, -1,
                    -1, -1, -1, -1, -1, -1, -1, 1, -1, 1, -1, -1, -1, 1, -1,
                    0, 8, -1, 3, -1, 3, -1, 1, -1, 9, 0, 8, -1, 12, 0,
                    -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1,
                    -1, 9, 0, 10, 0, 13, 0, 10, 0, 13, 0, 13, 0, 8, -1,
                    -1, 1, -1, 1, -1, -1, -1, 1, -1, -1, -1, -1, -1, 1, -1,
                    -1, 12, 0, 10, 0, 7, 0, 14, -1, 6, 0, 0, 0, 11, -1,
                    -1, -1, -1, 1, -1, 1, -1, -1, -1, 1, -1, -1, -1, 1, -1,
                    -1, 3, -1, 1, -1, 9, 0, 7, 0, 10, 0, 4, -1, 1, -1,
                    -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, 1, -1,
                    -1, 9, 0, 13, 0, 13, 0, 13, 0, 13, 0, 0, 0, 11, -1,
                    -1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, -1,
                    -1, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, -1, 5, -1
            },
            {
                    -1, 6, 0, 0, 0, 7, 0, 7, 0, 0, 0, 7, 0, 4, -1,
                    -1, 1, -1, -1, -1, 1, -1, 1, -1, -1, -1, 1, -1, -1, -1,
                    -1, 9, 0, 7, 0, 10, 0, 10, 0, 4, -1, 12, 0, 8, -1,
                    -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, -1, -1, 1, -1,
                    -1, 9, 0, 11, -1, 12, 0, 13, 0, 8, -1, 6, 0, 11, -1,
                    -1, 1, -1, 1, -1, -1, -1, -1, -1, 1, -1, 1, -1, 1, -1,
                    -1, 12, 0, 13, 0, 8, -1, 6, 0, 10, 0, 10, 0, 14, -1,
                    -1, -1, -1, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1,
                    -1, 6, 0, 0, 0, 11, -1, 12, 0, 13, 0, 10, 0, 8, -1,
                    -1, 1, -1, -1, -1, 1, -1, -1, -1, -1, -1, 1, -1, 1, -1,
                    0, 10, 0, 8, -1, 1, -1, 3, -1, 2, 0, 13, 0, 10, 0,
                    -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, -1, -1, 1, -1,
                    -1, 5, -1, 1, -1, 9, 0, 11, -1, 6, 0, 7, 0, 14, -1,
                    -1, -1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1,
                    -1, 3, -1, 1, -1, 9, 0, 11, -1, 12, 0, 11, -1, 3, -1,
                    -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1, 1, -1, 1, -1,
                    -1, 9, 0, 10, 0, 11, -1, 1, -1, 3, -1, 9, 0, 11, -1,
                    -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1,
                    -1, 9, 0, 11, -1, 1, -1, 9, 0, 11, -1, 1, -1, 5, -1,
                    -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, -1, -1,
                    -1, 5, -1, 12, 0, 13, 0, 13, 0, 13, 0, 13, 0, 4, -1
            } };

    /**
     * One room per level, each row {column, row, item}: 0-5 obstacles, then the fields above.
     * The fields must stay above this table.
     */
    private int enemySpawns[][][][] = {
            { {
                    { 1, 10, 5 }, { 3, 8, stairTile }, { 7, 6, wallTile }, { 11, 1, floorTile },
                    { 11, 3, doorTile }
            } },
            { {
                    { 1, 12, 4 }, { 3, 16, wallTile }, { 6, 6, stairTile }, { 13, 9, doorTile },
                    { 13, 20, floorTile }
            } },
            { {
                    { 1, 10, doorTile }, { 7, 12, wallTile }, { 9, 4, stairTile }, { 10, 6, floorTile },
                    { 11, 5, 3 }, { 11, 14, 2 }
            } },
            { {
                    { 0, 10, doorTile }, { 1, 12, 1 }, { 3, 13, wallTile }, { 7, 6, 5 }, { 7, 7, wallTile },
                    { 9, 14, stairTile }, { 9, 15, floorTile }
            } },
            { {
                    { 1, 11, 0 }, { 2, 6, stairTile }, { 3, 4, floorTile }, { 7, 1, wallTile },
                    { 7, 10, wallTile }, { 7, 14, 1 }, { 7, 17, stairTile }, { 8, 6, floorTile },
                    { 9, 11, doorTile }, { 11, 6, 3 }
            } },
            { {
                    { 1, 19, floorTile }, { 2, 8, 1 }, { 3, 8, 0 }, { 3, 18, wallTile }, { 6, 0, floorTile },
                    { 7, 20, doorTile }, { 11, 8, 2 }, { 11, 15, stairTile }, { 13, 4, stairTile },
                    { 13, 15, wallTile }
            } },
            { {
                    { 1, 11, stairTile }, { 1, 12, wallTile }, { 1, 17, wallTile }, { 2, 16, floorTile },
                    { 4, 6, 3 }, { 5, 7, 5 }, { 5, 17, 1 }, { 6, 20, wallTile }, { 9, 0, doorTile },
                    { 9, 5, floorTile }, { 9, 8, 2 }, { 11, 4, stairTile }, { 11, 16, stairTile }
            } },
            { {
                    { 1, 8, 3 }, { 2, 8, 4 }, { 3, 8, 1 }, { 7, 6, stairTile }, { 7, 7, stairTile },
                    { 7, 11, stairTile }, { 8, 0, floorTile }, { 9, 10, wallTile }, { 9, 12, wallTile },
                    { 11, 8, doorTile }, { 12, 0, 0 }, { 13, 4, floorTile }, { 13, 17, wallTile }
            } },
            { {
                    { 1, 8, 4 }, { 3, 0, stairTile }, { 3, 11, floorTile }, { 3, 12, floorTile },
                    { 4, 8, 3 }, { 5, 2, wallTile }, { 5, 17, 5 }, { 6, 20, wallTile }, { 7, 0, stairTile },
                    { 7, 19, floorTile }, { 8, 4, 2 }, { 10, 8, doorTile }, { 11, 7, 0 },
                    { 11, 14, wallTile }, { 11, 19, 1 }, { 13, 6, stairTile }, { 13, 11, stairTile }
            } },
            { {
                    { 1, 3, stairTile }, { 1, 19, wallTile }, { 3, 5, floorTile }, { 3, 10, wallTile },
                    { 3, 14, 4 }, { 4, 16, wallTile }, { 5, 6, 2 }, { 5, 14, stairTile }, { 6, 4, 0 },
                    { 6, 14, floorTile }, { 7, 2, stairTile }, { 7, 7, wallTile }, { 7, 12, doorTile },
                    { 9, 0, stairTile }, { 9, 4, 3 }, { 9, 5, 1 }, { 9, 8, floorTile }, { 9, 13, 5 }
            } } };

    /** Guard paths per level, each row {frame, col1, row1, col2, row2}. */
    private int blockRects[][][][] = {
            { { { 0, 5, 18, 8, 18 }, { 1, 13, 14, 13, 16 } } },
            { { { 0, 7, 7, 7, 10 }, { 1, 4, 12, 11, 12 } } },
            { { { 0, 13, 14, 13, 16 }, { 1, 1, 2, 1, 4 } } },
            { { { 0, 8, 18, 10, 18 }, { 1, 11, 2, 11, 5 }, { 2, 6, 12, 10, 12 } } },
            { { { 0, 9, 15, 9, 17 }, { 1, 1, 12, 7, 12 }, { 2, 13, 13, 13, 15 } } },
            { { { 0, 7, 14, 7, 17 }, { 1, 5, 1, 5, 4 }, { 2, 3, 12, 3, 15 } } },
            { { { 0, 9, 20, 11, 20 }, { 1, 1, 2, 1, 4 }, { 2, 9, 12, 11, 12 }, { 0, 7, 13, 7, 16 } } },
            { { { 0, 3, 10, 3, 13 }, { 1, 5, 16, 5, 20 }, { 2, 5, 2, 7, 2 }, { 0, 8, 8, 10, 8 } } },
            { { { 0, 7, 13, 7, 18 }, { 1, 2, 2, 4, 2 }, { 2, 8, 0, 11, 0 }, { 0, 1, 16, 5, 16 } } },
            { { { 0, 7, 6, 9, 6 }, { 1, 6, 20, 9, 20 }, { 2, 5, 10, 5, 12 }, { 0, 6, 0, 8, 0 },
                    { 1, 11, 4, 11, 6 } } } };

    /**
     * Gets the map tiles.
     * 
     * @return the map tiles
     */
    public final int[][] getMapTiles() {
        return mapTiles;
    }

    /**
     * Gets the enemy spawns.
     * 
     * @return the enemy spawns
     */
    public final int[][][][] getEnemySpawns() {
        return enemySpawns;
    }

    /**
     * Gets the block rects.
     * 
     * @return the block rects
     */
    public final int[][][][] getBlockRects() {
        return blockRects;
    }

    /**
     * Release the resources.
     */
    public final void release() {
        mapTiles = null;
        enemySpawns = null;
        blockRects = null;
    }
}
