/*
 * Runs five JUnit tests that each hand a step name from WorldSteps to Host.run and do nothing
 * else. NAME_ASCENDING sorting makes the a_ to e_ prefixes set their run order.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world, played in one host: a new game, map 0's events, the doors, continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest
{
    @Test
    public void a_newGameLoadsMapZeroWithItsUnits() throws Throwable
    {
        // Each step is named by plain strings, so a misspelled name shows up only when the test
        // runs.
        Host.run("WorldSteps", "newGameJob");
    }

    @Test
    public void b_signNoticeChestsAndLockedDoor() throws Throwable
    {
        Host.run("WorldSteps", "mapEvents");
    }

    @Test
    public void c_doorsLeadToMapFourSavingOnEachEntry() throws Throwable
    {
        Host.run("WorldSteps", "doors");
    }

    @Test
    public void d_quitThenContinueRestoresTheSave() throws Throwable
    {
        Host.run("WorldSteps", "continueGame");
    }

    @Test
    public void e_tableRules() throws Throwable
    {
        Host.run("WorldSteps", "tables");
    }
}
