/**
 * Holds up to 39 map objects in rows of 14 ints, leaving row 0 unused so that a return of 0 means
 * failure. add fills the first free row and stamps its id into map layer 4, while remove and clear
 * only reset the state column.
 */
final class ObjectTable
{

    public ObjectTable()
    {
        slots = new int [40][14];
    }

    public final int add(MapScene map, int x, int y, int source, int damage, int knockback, int spare, int stepX, int stepY, int lifetime, int drawStyle, int facing)
    {
        // Tiles on the outer edge are refused as well as those outside, so x must be 1 to mapWidth
        // - 1 and y must be 1 to mapHeight - 1.
        if(x <= 0 || x >= map.mapWidth || y <= 0 || y >= map.mapHeight)
        {
            return 0;
        }
        for(int i = 1; i < slots.length; i++)
        {
            if(slots[i][0] > 0)
            {
                continue;
            }
            slots[i][0] = 1;
            // A moving row (nonzero stepX) starts at 2, otherwise 1. Both remove and clear set it
            // back to 0.
            if(stepX != 0)
            {
                slots[i][0] = 2;
            }
            slots[i][1] = x;
            slots[i][2] = y;
            slots[i][3] = source;
            slots[i][4] = damage;
            slots[i][5] = knockback;
            slots[i][6] = spare;
            slots[i][7] = (x << MapScene.tileShift) + MapScene.halfTile;
            slots[i][8] = (y << MapScene.tileShift) + MapScene.halfTile;
            slots[i][9] = stepX;
            slots[i][10] = stepY;
            slots[i][11] = lifetime;
            slots[i][12] = drawStyle;
            slots[i][13] = facing;
            // The id is stored as a byte, and ids here run from 1 to 39, so they fit.
            map.tileLayers[4][slots[i][2]][slots[i][1]] = (byte)i;
            return i;
        }

        return 0;
    }

    public final void remove(int id)
    {
        slots[id][0] = 0;
    }

    public final void clear()
    {
        for(int i = 1; i < slots.length; i++)
        {
            slots[i][0] = 0;
        }

    }

    public int slots[][];
}
