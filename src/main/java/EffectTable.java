/**
 * Keeps up to 19 tile effects in rows of 9 ints, leaving row 0 unused so that an id of 0 means
 * none. add claims the first free row and writes its id into map layer 5, while remove and clear
 * only reset the state column.
 */
final class EffectTable
{

    public EffectTable()
    {
        slots = new int [20][9];
    }

    public final int add(MapScene map, int x, int y, int kind, int value)
    {
        for(int i = 1; i < slots.length; i++)
        {
            if(slots[i][0] > 0)
            {
                continue;
            }
            slots[i][0] = 1;
            if(kind > 0)
            {
                slots[i][0] = 2;
            }
            slots[i][1] = x;
            slots[i][2] = y;
            slots[i][3] = kind;
            slots[i][4] = value;
            slots[i][5] = 400;
            slots[i][6] = 1;
            // Pixel position: the tile index shifted by tileShift, plus halfTile.
            slots[i][7] = (x << MapScene.tileShift) + MapScene.halfTile;
            slots[i][8] = (y << MapScene.tileShift) + MapScene.halfTile;
            map.tileLayers[5][y][x] = (byte)i;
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
