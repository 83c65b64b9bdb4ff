import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * An image with its frames and animations, read from a .gnp file (big-endian):
 * u8 frame count, then per frame six shorts: sx, sy, w, h (the region in the image) and dx, dy
 * (the region's top-left relative to the anchor); u8 animation count, then per animation u8
 * length and that many pairs of u8 frame index and u8 ticks. Shared by every Animation made from
 * it, so it holds no playing state.
 */
final class Sprite
{

    public Sprite(Image image, String gnpPath)
    {
        this.image = image;
        try
        {
            DataInputStream in = new DataInputStream("0".getClass().getResourceAsStream(gnpPath));
            frames = new short[in.readUnsignedByte()][6];
            for(int f = 0; f < frames.length; f++)
            {
                for(int i = 0; i < 6; i++)
                {
                    frames[f][i] = in.readShort();
                }
            }
            anims = new byte[in.readUnsignedByte()][];
            for(int a = 0; a < anims.length; a++)
            {
                anims[a] = new byte[in.readUnsignedByte() * 2];
                in.readFully(anims[a]);
            }
            in.close();
        }
        catch(Exception e)
        {
        }
    }

    Image image;
    short frames[][];
    byte anims[][];
}
