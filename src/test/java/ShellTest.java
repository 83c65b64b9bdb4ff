/*
 * Seven JUnit tests that play the shell screens from start to exit on one MIDlet, in prefix order.
 * Each passes a job name to Host.run, which calls that static method of ShellSteps inside the
 * MIDlet's class loader.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotSame;

/** The screens around the game, played in one host from the start to the exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShellTest
{
    @Test
    public void a_startShowsSplashThenSoundPromptThenMenu() throws Throwable
    {
        Host.run("ShellSteps", "start");
    }

    @Test
    public void b_menuCyclesSixEntries() throws Throwable
    {
        Host.run("ShellSteps", "menu");
    }

    @Test
    public void c_continueBeforeAnyGameStaysOnMenu() throws Throwable
    {
        Host.run("ShellSteps", "continueWithoutSave");
    }

    @Test
    public void d_soundScreenMovesVolumeWithinBounds() throws Throwable
    {
        Host.run("ShellSteps", "sound");
    }

    @Test
    public void e_helpAndAboutScrollAndGoBack() throws Throwable
    {
        Host.run("ShellSteps", "helpAndAbout");
    }

    @Test
    public void f_pauseShowsNoticeAndReturns() throws Throwable
    {
        Host.run("ShellSteps", "pause");
    }

    @Test
    public void g_exitAsksThenEndsTheMidlet() throws Throwable
    {
        // Read before exiting, so that after half a second for the key thread, a different current
        // MIDlet shows that this one has ended.
        Object game = MIDletBridge.getCurrentMIDlet();
        Host.run("ShellSteps", "exit");
        Thread.sleep(500);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
