/**
 * The quest log. Row q is quest q: 0 id, 1 state (0 unknown, 1 accepted, 2 handed in, 3 closed),
 * 2 the unit type of its giver; goals holds what each asks. Titles and texts are the files
 * /quest/<id>: the first line is the title, the rest the text.
 */
final class Shop extends DataTable
{

    public Shop()
    {
    }

    public final void init(GameUi ui)
    {
        set(giverTypes.length, 15);
        for(int q = 0; q < giverTypes.length; q++)
        {
            rows[q][0] = q;
            rows[q][2] = giverTypes[q];
        }
        count = giverTypes.length;
        entries = new int[count][];
    }

    /** Lists the accepted and handed-in quests in entries; questCount is how many. */
    public final void refresh()
    {
        questCount = 0;
        for(int q = 1; q < count; q++)
        {
            if(rows[q][1] == 1 || rows[q][1] == 2)
            {
                entries[questCount++] = rows[q];
            }
        }
        if(pageIndex >= questCount)
        {
            pageIndex = 0;
        }
    }

    /** Loads the title and text of the quest on the current page. */
    public final void open()
    {
        if(questCount <= 0)
        {
            return;
        }
        String text = GameUi.loadResource(questDir + String.valueOf(entries[pageIndex][0]));
        int end = text.indexOf('\n');
        title = end < 0 ? text : text.substring(0, end);
        description = end < 0 ? "" : text.substring(end + 1);
    }

    public final void nextPage()
    {
        if(pageIndex < questCount - 1)
        {
            pageIndex++;
        }
    }

    public final void previousPage()
    {
        if(pageIndex > 0)
        {
            pageIndex--;
        }
    }

    public final boolean isReady(MapScene map, int id)
    {
        return id > 0 && rows[id][1] == 2;
    }

    /** Quest id is accepted and its goal met: no unit of the goal's type stands on its map. */
    public final boolean isGoalMet(MapScene map, int id)
    {
        if(rows[id][1] < 1)
        {
            return false;
        }
        int units[][] = map.npcs[goals[id][0]].units;
        for(int i = 1; i < units.length; i++)
        {
            if(units[i][0] == goals[id][1] && units[i][6] != 0)
            {
                return false;
            }
        }
        return true;
    }

    public final void close(int id)
    {
        rows[id][1] = 3;
    }

    public final void accept(int id)
    {
        if(rows[id][1] == 0)
        {
            rows[id][1] = 1;
        }
    }

    public final void handIn(int id)
    {
        rows[id][1] = 2;
    }

    public final void show(int id)
    {
        refresh();
        for(int i = 0; i < questCount; i++)
        {
            if(entries[i][0] == id)
            {
                pageIndex = i;
                open();
            }
        }
    }

    private static String questDir = "/quest/";
    // The unit type that gives each quest; quest 0 is a placeholder.
    private static int giverTypes[] = {0, 1, 1, 1, 1};
    // Each quest's goal, {map, unit type}: the unit its text names, on its group's last map. The
    // save keeps every map's units, so the answer is the same after "continue".
    private static int goals[][] = {{0, 0}, {4, 12}, {9, 13}, {14, 14}, {19, 20}};
    public int questCount;
    public int pageIndex;
    public String title;
    public String description;
}
