/**
 * The event rows of one map: 0 on/off, 1-2 tile, 3 action 1..7, 4-6 parameters.
 */
final class EventScript extends DataTable
{

    public EventScript()
    {
    }

    /**
     * Called once an event row's action is done: the row is spent and its cell becomes floor, as
     * updateLayers lays a spent row on the next entry. A looted chest or an opened door stays so.
     */
    public final void spend(int row, MapScene map)
    {
        rows[row][0] = 0;
        map.tileLayers[3][rows[row][2]][rows[row][1]] = 1;
    }
}
