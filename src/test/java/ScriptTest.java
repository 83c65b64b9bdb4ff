/*
 * Six JUnit tests of the game's scripts, run in prefix order. Each hands a job name to Host.run,
 * which calls that static method of ScriptSteps inside the running MIDlet, so the shop and smith
 * jobs build on the talk job's state.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The scripts, played in one host: talk, the shop, the smith and the quests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest
{
    @Test
    public void a_entryTextTalkerLinesSilentBarrel() throws Throwable
    {
        Host.run("ScriptSteps", "talkJob");
    }

    @Test
    public void b_shopBuysSellsAndBacksOut() throws Throwable
    {
        Host.run("ScriptSteps", "shopJob");
    }

    @Test
    public void c_smithSellsAndForges() throws Throwable
    {
        Host.run("ScriptSteps", "smithJob");
    }

    @Test
    public void d_questGivenListedFinishedOnMapFour() throws Throwable
    {
        Host.run("ScriptSteps", "questJob");
    }

    @Test
    public void e_lastQuestEndsAtTheMainMenu() throws Throwable
    {
        Host.run("ScriptSteps", "lastMap");
    }

    @Test
    public void f_questStateRules() throws Throwable
    {
        // This job builds its own Shop and checks it directly, so it does not rest on what the
        // earlier jobs leave.
        Host.run("ScriptSteps", "questRules");
    }
}
