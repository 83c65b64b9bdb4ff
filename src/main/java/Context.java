/*
 * Plays looping MIDI background music: playTrack closes any current player, then builds, realizes
 * and starts a new one at the current volume.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music: volume is the volume level 0..5, track the last track asked for. Track t
 * is the MIDI file /music/<t>.mid, played in a loop.
 */
final class Context
{

    public final void init()
    {
        volume = 0;
        track = 0;
        player = null;
    }

    public final void changeVolume(int d)
    {
        // Clamps to 0..5; setLevel takes 0..100, so each step is 20 (level 3 gives 60).
        volume = Math.max(0, Math.min(5, volume + d));
        if(player != null)
        {
            ((VolumeControl)player.getControl("VolumeControl")).setLevel(volume * 20);
        }
    }

    public final void playTrack(int t)
    {
        track = t;
        stop();
        // At volume 0 nothing plays, but track still holds t.
        if(volume <= 0)
        {
            return;
        }
        try
        {
            player = Manager.createPlayer("0".getClass().getResourceAsStream("/music/" + t + ".mid"), "audio/midi");
            player.setLoopCount(-1);
            player.realize();
            // Delta 0 just applies the current level; getControl needs the player realized first.
            changeVolume(0);
            player.start();
        }
        catch(Throwable e)
        {
            // Any failure leaves no player, so the music stays silent.
            player = null;
        }
    }

    public final void stop()
    {
        if(player != null)
        {
            player.close();
            player = null;
        }
    }

    public int volume;
    public int track;
    public Player player;
}
