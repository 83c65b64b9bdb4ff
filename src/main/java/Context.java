import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music: runMode is the volume level 0..5, lastDir the last track asked for. Track t
 * is the MIDI file /music/<t>.mid, played in a loop.
 */
final class Context
{

    public final void init()
    {
        runMode = 0;
        lastDir = 0;
        music = null;
    }

    public final void moveBy(int d)
    {
        runMode = Math.max(0, Math.min(5, runMode + d));
        if(music != null)
        {
            ((VolumeControl)music.getControl("VolumeControl")).setLevel(runMode * 20);
        }
    }

    public final void setAnim(int track)
    {
        lastDir = track;
        stopMove();
        if(runMode <= 0)
        {
            return;
        }
        try
        {
            music = Manager.createPlayer("0".getClass().getResourceAsStream("/music/" + track + ".mid"), "audio/midi");
            music.setLoopCount(-1);
            music.realize();
            moveBy(0);
            music.start();
        }
        catch(Throwable e)
        {
            music = null;
        }
    }

    public final void stopMove()
    {
        if(music != null)
        {
            music.close();
            music = null;
        }
    }

    public int runMode;
    public int lastDir;
    public Player music;
}
