/**
 * A grid of item rows, used for the merchant's goods and for the player's bag. Columns: 0 item
 * id, 1 kind (0 gem, 1 usable, 3 quest item), 2 effect (1 HP, 2 inner power), 3 amount, 4 count,
 * 5 price.
 */
final class Inventory extends DataTable
{

    public Inventory()
    {
    }

    public final void init(int slots)
    {
        set(slots, 6);
    }

    /** Puts item id on the merchant's shelf; n is the most that one purchase may take. */
    public final void stock(int id, int n)
    {
        addItem(id, n);
    }

    /**
     * Stacks n of item id onto its row, or starts a new row from the item's definition. Returns
     * the row, or -1 when the grid is full.
     */
    public final int addItem(int id, int n)
    {
        int r = find(0, id);
        if(r < 0)
        {
            r = add(itemTable[id]);
            if(r < 0)
            {
                return -1;
            }
            rows[r][4] = 0;
        }
        rows[r][4] += n;
        return r;
    }

    /** Takes n from row r; an emptied row is removed and later rows move up. */
    public final void removeItem(int r, int n)
    {
        if(r < 0)
        {
            return;
        }
        rows[r][4] -= n;
        if(rows[r][4] <= 0)
        {
            remove(r);
        }
    }

    public final int countItem(int id)
    {
        int r = find(0, id);
        return r < 0 ? 0 : rows[r][4];
    }

    // Item definitions by id, in the column layout above. A save keeps each cell in one byte.
    private static int itemTable[][] = {
        {0, 0, 0, 0, 0, 0},
        {1, 1, 1, 100, 0, 30},
        {2, 1, 2, 50, 0, 30},
        {3, 1, 1, 250, 0, 80},
        {4, 1, 2, 150, 0, 80},
        {5, 1, 1, 50, 0, 10},
        {6, 1, 2, 30, 0, 10},
        {7, 0, 0, 0, 0, 100},
        {8, 0, 0, 0, 0, 100},
        {9, 0, 0, 0, 0, 200},
        {10, 3, 0, 0, 0, 0}
    };
}
