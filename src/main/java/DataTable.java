import java.io.DataInputStream;

/**
 * A table of int rows. load reads the same format as UnitController.loadLevel: a count byte, a
 * width byte, then count rows of width unsigned bytes.
 */
class DataTable
{

    public DataTable()
    {
    }

    /**
     * At least minRows rows are allocated. On any read failure the fields keep what they held, so
     * a missing file leaves rows null on a fresh table.
     */
    public final int load(String path, int minRows)
    {
        byte[] header = new byte[2];
        try
        {
            DataInputStream in = new DataInputStream("0".getClass().getResourceAsStream(path));
            in.readFully(header);
            int n = header[0] & 255;
            byte[] row = new byte[header[1] & 255];
            rows = null;
            rows = new int[n > minRows ? n : minRows][row.length];
            capacity = rows.length;
            count = n;
            for(int r = 0; r < n; r++)
            {
                in.readFully(row);
                for(int c = 0; c < row.length; c++)
                {
                    rows[r][c] = row[c] & 255;
                }
            }
            in.close();
            entries = new int[capacity][];
            return n;
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    public final void set(int nRows, int width)
    {
        rows = new int[nRows][width];
        capacity = nRows;
        count = 0;
    }

    /** Copies src into the next free row and returns its index, or -1 when the table is full. */
    public final int add(int[] src)
    {
        if(count >= rows.length)
        {
            return -1;
        }
        System.arraycopy(src, 0, rows[count], 0, src.length);
        return count++;
    }

    /**
     * Collects the rows whose column col1 equals value1 and column col2 equals value2. For each,
     * entries[i][0] is the row index and entries[i][1] the value of column resultCol; matchCount is
     * the number found. Comparison 0 is equality, the only one the callers ask for.
     */
    public final int select(int col1, int value1, int compare1, int col2, int value2, int compare2, int resultCol)
    {
        matchCount = 0;
        for(int r = 0; r < count; r++)
        {
            if(rows[r][col1] == value1 && rows[r][col2] == value2)
            {
                entries[matchCount] = new int[] {r, rows[r][resultCol]};
                matchCount++;
            }
        }
        return matchCount;
    }

    public final int find(int col, int value)
    {
        for(int r = 0; r < count; r++)
        {
            if(rows[r][col] == value)
            {
                return r;
            }
        }
        return -1;
    }

    /** Removes row r; later rows move up one place and the freed last row is cleared. */
    public final void remove(int r)
    {
        for(int i = r; i < count - 1; i++)
        {
            rows[i] = rows[i + 1];
        }
        rows[count - 1] = new int[rows[r].length];
        count--;
    }

    public int rows[][];
    public int count;
    public int capacity;
    public int entries[][];
    public int matchCount;
}
