import javax.microedition.lcdui.Graphics;

/**
 * One playing instance of a Sprite. play starts a sequence; update steps it one tick, and at the
 * end of the sequence blocked and visible turn false. animate steps it the same way but loops.
 */
final class Animation
{

    public Animation(Sprite sprite)
    {
        this.sprite = sprite;
    }

    public final void play(int anim)
    {
        this.anim = anim;
        step = 0;
        tick = 0;
        visible = true;
        blocked = true;
    }

    public final void update()
    {
        advanceTick(false);
    }

    public final void animate()
    {
        advanceTick(true);
    }

    private void advanceTick(boolean loop)
    {
        byte seq[] = sprite.anims[anim];
        if(++tick < (seq[step * 2 + 1] & 255))
        {
            return;
        }
        tick = 0;
        if(++step * 2 >= seq.length)
        {
            if(loop)
            {
                step = 0;
            } else
            {
                step--;
                blocked = false;
                visible = false;
            }
        }
    }

    public final void moveTo(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /** Rewinds the sequence to its first frame and shows it. */
    public final void reset()
    {
        step = 0;
        tick = 0;
        visible = true;
    }

    public final void draw(Graphics g, int camX, int camY)
    {
        if(sprite.image == null)
        {
            return;
        }
        short f[] = sprite.frames[sprite.anims[anim][step * 2] & 255];
        g.drawRegion(sprite.image, f[0], f[1], f[2], f[3], 0, x - camX + f[4], y - camY + f[5], Graphics.TOP | Graphics.LEFT);
    }

    private Sprite sprite;
    private int anim;
    private int step;
    private int tick;
    public int x;
    public int y;
    public boolean visible;
    public boolean blocked;
}
