/**
 * Save slot metadata kept in ZY_HEAD: meta bytes, three slots of (id, used, level) and the
 * counters, whose first is the running save count. flags are script flags, not saved.
 */
final class SaveData
{
    public byte meta[] = new byte[8];
    public byte slots[][] = new byte[3][3];
    public byte counters[] = new byte[3];
    public int flags[] = new int[256];
}
