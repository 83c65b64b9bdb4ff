/*
 * Nine JUnit tests of the hero's play, run in the order of their letter prefixes because of
 * NAME_ASCENDING, so renaming one can reorder them. Each passes a job name to Host.run. Host.run
 * starts the game only when no MIDlet is running, then calls that static method of HeroSteps
 * inside the MIDlet's class loader, so each job begins where the previous one left the game.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The hero, played in one host: walking, fighting, drops, levels, skills, potions, the menu, death. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroTest
{
    @Test
    public void a_arrowsWalkWallsAndUnitsStopTheViewFollows() throws Throwable
    {
        // A failure inside the job reaches JUnit as the job's own exception, because Host.run
        // rethrows the cause of the reflective call.
        Host.run("HeroSteps", "walkJob");
    }

    @Test
    public void b_fireBreaksACrateAndKillsAnEnemy() throws Throwable
    {
        Host.run("HeroSteps", "fightJob");
    }

    @Test
    public void c_goldAndItemsPickedUpNotIntoAFullBag() throws Throwable
    {
        Host.run("HeroSteps", "pickUpJob");
    }

    @Test
    public void d_levelTwoGivesPointsAndTheSkillScreen() throws Throwable
    {
        Host.run("HeroSteps", "levelUpJob");
    }

    @Test
    public void e_skillKeysSpendInnerPowerAndCoolDown() throws Throwable
    {
        Host.run("HeroSteps", "skillsJob");
    }

    @Test
    public void f_starAndHashPotions() throws Throwable
    {
        Host.run("HeroSteps", "potionsJob");
    }

    @Test
    public void g_statAndLevelRules() throws Throwable
    {
        Host.run("HeroSteps", "rules");
    }

    @Test
    public void h_menuTabsThenQuit() throws Throwable
    {
        Host.run("HeroSteps", "menuJob");
    }

    @Test
    public void i_blowsArrowsDeathAndGameOver() throws Throwable
    {
        Host.run("HeroSteps", "deathJob");
    }
}
