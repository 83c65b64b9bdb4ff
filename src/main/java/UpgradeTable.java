/**
 * Holds a capacity-limited list of weapon rows, each made by copying one of six fixed templates
 * and then improved in place by applyUpgrade. init must run first to size the table to the 11
 * template columns; allocate, removeOne and removeAt add and drop rows through the inherited table
 * methods.
 */
final class UpgradeTable extends DataTable
{

    public UpgradeTable()
    {
    }

    public final void init(int capacity)
    {
        set(capacity, weaponTemplates[0].length);
    }

    /**
     * Copies the template row for templateId, which must be 0 to 5. Returns -1 when count has
     * reached capacity or add fails.
     */
    public final int allocate(int templateId)
    {
        if(count >= capacity)
        {
            return -1;
        }
        return add(weaponTemplates[templateId]);
    }

    /**
     * Looks up by column 0, where each template row holds its own id. Nothing happens when
     * no match is found.
     */
    public final void removeOne(int templateId)
    {
        int i;
        if((i = find(0, templateId)) < 0)
        {
            return;
        } else
        {
            remove(i);
            return;
        }
    }

    /**
     * Ignores slots outside 0 to count - 1, and does nothing on an empty or unsized table.
     */
    public final void removeAt(int slot)
    {
        if(slot < 0 || slot >= count || count <= 0 || capacity <= 0)
        {
            return;
        } else
        {
            remove(slot);
            return;
        }
    }

    /**
     * Type 7 adds randomRange(2, 6) to column 3, type 8 adds randomRange(1, 4) to column 5, and
     * type 9 sets column 6 to 1 and adds randomRange(5, 20) to column 7. Column 8 rises on every
     * call, for any type.
     */
    public final void applyUpgrade(int slot, int upgradeType)
    {
        if(upgradeType == 7)
        {
            rows[slot][3] += GameCanvas.randomRange(2, 6);
        } else
        if(upgradeType == 8)
        {
            rows[slot][5] += GameCanvas.randomRange(1, 4);
        } else
        if(upgradeType == 9)
        {
            rows[slot][6] = 1;
            rows[slot][7] += GameCanvas.randomRange(5, 20);
        }
        rows[slot][8]++;
    }

    private static int weaponTemplates[][];

    static 
    {
        // Row n holds n in column 0, which removeOne matches on; row 0 is all zeros.
        weaponTemplates = (new int [][] {
            new int[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                0
            }, new int[] {
                1, 1, 10, 0, 5, 0, 0, 0, 0, 5, 
                20
            }, new int[] {
                2, 1, 25, 0, 20, 0, 0, 0, 0, 10, 
                100
            }, new int[] {
                3, 1, 30, 0, 15, 0, 0, 0, 0, 20, 
                100
            }, new int[] {
                4, 1, 35, 0, 25, 0, 0, 0, 0, 30, 
                150
            }, new int[] {
                5, 1, 50, 0, 30, 0, 0, 0, 0, 40, 
                200
            }
        });
    }
}
