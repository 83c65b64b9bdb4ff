import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images and drawing helpers. setMode loads the pictures of one part of the game under /SYS/:
 * 0 the sound prompt and the three splash logos, 1 the main menu background, 2 the three intro
 * slides (each set into splashImages), 99 the field's images. Labels and numbers are drawn with
 * the font.
 */
final class GameCanvas2
{
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public int loadProgress;
    public Image overlayImage;
    public Image splashImages[];
    public Image heroMissImage, unitMissImage, trackImage, markImage, popupImage, dotImage;
    private int tick;

    GameCanvas2(int w, int h)
    {
        screenWidth = w;
        screenHeight = h;
    }

    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch(Throwable e)
        {
            return null;
        }
    }

    /** Draws the part of the region that lies inside img; nothing when img is null. */
    public static void drawImageRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy)
    {
        if(img == null)
        {
            return;
        }
        if(sx < 0)
        {
            w += sx;
            dx -= sx;
            sx = 0;
        }
        if(sy < 0)
        {
            h += sy;
            dy -= sy;
            sy = 0;
        }
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if(w > 0 && h > 0)
        {
            g.drawRegion(img, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawButton(Graphics g, int x, int y, int w, int h, int argb)
    {
        g.setColor(argb);
        g.fillRoundRect(x, y, w, h, 8, 8);
        g.setColor(0xeadad0);
        g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
    }

    public final void setMode(int mode)
    {
        if(mode == 99)
        {
            heroMissImage = loadImage("/SYS/miss1.png");
            unitMissImage = loadImage("/SYS/miss2.png");
            trackImage = loadImage("/SYS/track.png");
            markImage = loadImage("/SYS/mark.png");
            popupImage = loadImage("/SYS/popup.png");
            dotImage = loadImage("/SYS/dot.png");
            return;
        }
        Image set[] = new Image[modeImages[mode].length];
        for(int i = 0; i < set.length; i++)
        {
            set[i] = loadImage("/SYS/" + modeImages[mode][i] + ".png");
        }
        splashImages = set;
    }

    public final void update()
    {
        tick++;
    }

    /** The blinking "press 5" line under the main menu label. */
    public final void drawPressFive(Graphics g)
    {
        if((tick & 8) == 0)
        {
            text(g, "按5键确定", screenWidth / 2, screenHeight - 18, 0xf0f0f0, Graphics.HCENTER);
        }
    }

    public final void drawBackground(Graphics g)
    {
        fillBox(g, 0, 0, screenWidth, screenHeight, 0x2d211a);
    }

    /** k 1..3 are the splash logos, 0 the sound prompt. */
    public final void drawSplash(Graphics g, int k)
    {
        g.drawImage(splashImages[k], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        if(k == 0)
        {
            text(g, "是否开启声音?", screenWidth / 2, screenHeight / 2 + 40, 0, Graphics.HCENTER);
        }
    }

    public final void drawMenuBack(Graphics g, int x, int y)
    {
        g.drawImage(splashImages[0], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawMenuList(Graphics g, int index, int y)
    {
        drawButton(g, (screenWidth - 80) / 2, y, 80, 20, 0x694f40);
        text(g, words[index + 2], screenWidth / 2, y + 2, 0xf0f0f0, Graphics.HCENTER);
    }

    /** The left and right arrows around the menu label and the volume bar. */
    public final void drawMenuArrowLeft(Graphics g, int x, int y)
    {
        arrow(g, x, y, 0, 8);
    }

    public final void drawMenuArrowRight(Graphics g, int x, int y)
    {
        arrow(g, x, y, 1, 8);
    }

    /** Word label idx of the words table (9 resume, 4 sound, 5 help, 11 main menu, 16..20). */
    public final void drawIcon(Graphics g, int idx, int x, int y)
    {
        text(g, words[idx], x, y, 0xf0f0f0, Graphics.LEFT);
    }

    /** The volume: five steps, the first level ones lit. */
    public final void drawBar(Graphics g, int x, int y, int level)
    {
        for(int i = 0; i < 5; i++)
        {
            fillBox(g, x + i * 7, y + 10 - i * 2, 5, 4 + i * 2, i < level ? 0xf0d010 : 0x694f40);
        }
    }

    /** kind 2 HP, 1 inner power, 0 exp; len is already in pixels. */
    public final void drawBar(Graphics g, int x, int y, int kind, int len, int maxLen)
    {
        fillBox(g, x, y, maxLen, 5, 0x2d211a);
        fillBox(g, x, y, Math.max(0, Math.min(len, maxLen)), 5, barColours[kind]);
    }

    /** A framed bar; the Graphics colour is left as it was. */
    public final void drawSlider(Graphics g, int x, int y, int kind, int len, int maxLen)
    {
        int c = g.getColor();
        drawBar(g, x, y, kind, len, maxLen);
        g.setColor(0xeadad0);
        g.drawRect(x - 1, y - 1, maxLen + 1, 6);
        g.setColor(c);
    }

    public final void drawLeftKey(Graphics g, int x, int y)
    {
        key(g, words[0], x, y, false);
    }

    public final void drawRightKey(Graphics g, int x, int y)
    {
        key(g, words[16], x + 19, y, true);
    }

    /** The right soft key: back. */
    public final void drawSoftKeys(Graphics g, int x, int y)
    {
        key(g, words[1], x + 19, y, true);
    }

    /** The left soft key in the field: menu. */
    public final void drawMenuKey(Graphics g, int x, int y)
    {
        key(g, words[8], x, y, false);
    }

    /** mode 1 is closed with fire, mode 2 answered with the soft keys. */
    public final void drawDialog(Graphics g, int x, int y, int w, int h, int mode)
    {
        drawPanel(g, x, y, w, h);
        if(mode == 2)
        {
            drawLeftKey(g, 1, screenHeight - 20);
            drawRightKey(g, screenWidth - 20, screenHeight - 20);
        } else
        {
            text(g, words[0], x + w - 8, y + h - 22, 0xf0f010, Graphics.RIGHT);
        }
    }

    public final void drawDim(Graphics g, int x, int y, int w, int h, int argb)
    {
        fillBox(g, x, y, w, h, argb);
    }

    public final void drawProgress(Graphics g, int x, int y, int kind, int value, int max)
    {
        drawSlider(g, x, y, kind, value, max);
    }

    public final void fillBox(Graphics g, int x, int y, int w, int h, int argb)
    {
        g.setColor(argb);
        g.fillRect(x, y, w, h);
    }

    public final void fillPanel(Graphics g, int x, int y, int w, int h, int argb)
    {
        fillBox(g, x, y, w, h, argb);
        g.setColor(0xeadad0);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** Draws value, with a leading '-' when negative; returns the x after it. */
    public final int drawNumber(Graphics g, int x, int y, int value)
    {
        return text(g, String.valueOf(value), x, y, 0xf0f0f0, Graphics.LEFT);
    }

    /** An upgrade bonus "+n". */
    public final void drawNumberFx(Graphics g, int x, int y, int n)
    {
        text(g, "+" + n, x, y, 0x10f010, Graphics.LEFT);
    }

    /** The level prefix; returns the x after it. */
    public final int drawLevelPrefix(Graphics g, int x, int y)
    {
        return text(g, "Lv", x, y, 0xf0f010, Graphics.LEFT);
    }

    public final void drawGold(Graphics g, int x, int y, int value)
    {
        text(g, String.valueOf(value), x, y, 0xf0d010, Graphics.LEFT);
    }

    public final void drawRatio(Graphics g, int x, int y, int a, int b)
    {
        text(g, a + "/" + b, x, y, 0xf0f0f0, Graphics.LEFT);
    }

    public final void drawArrowLeft(Graphics g, int x, int y)
    {
        arrow(g, x, y, 0, 5);
    }

    public final void drawArrowRight(Graphics g, int x, int y)
    {
        arrow(g, x, y, 1, 5);
    }

    /** The mark under the open menu tab. */
    public final void drawCursorMark(Graphics g, int x, int y)
    {
        g.setColor(0xf0f010);
        g.fillTriangle(x, y, x + 6, y, x + 3, y - 4);
    }

    /** A band across the screen, edged top and bottom; mode 2 is the dark one. */
    public final void drawRibbon(Graphics g, int x, int y, int w, int h, int mode)
    {
        fillBox(g, x, y, w, h, mode == 2 ? 0x2d211a : 0x694f40);
        g.setColor(0xeadad0);
        g.drawLine(x, y + 2, x + w, y + 2);
        g.drawLine(x, y + h - 3, x + w, y + h - 3);
    }

    /** The map name banner. */
    public final void drawBanner(Graphics g, int x, int y, int w, int h)
    {
        drawRibbon(g, x, y, w, h, 0);
    }

    /** A damage number; kind 1 is damage to the hero. */
    public final void drawDamage(Graphics g, int x, int y, int value, int kind)
    {
        text(g, "-" + value, x, y, kind == 1 ? 0xf01010 : 0xf0f010, Graphics.LEFT);
    }

    /** The dialogue box. */
    public final void drawPanel(Graphics g, int x, int y, int w, int h)
    {
        fillPanel(g, x, y, w, h, 0x2d211a);
    }

    /** dir 0 points left, 1 right; the arrow is size wide and twice as tall. */
    private static void arrow(Graphics g, int x, int y, int dir, int size)
    {
        g.setColor(0xf0f010);
        g.fillTriangle(x + dir * size, y + size, x + size - dir * size, y, x + size - dir * size, y + size * 2);
    }

    /** A soft key label on a dark plate, anchored at its left or right edge. */
    private static void key(Graphics g, String s, int x, int y, boolean right)
    {
        int w = g.getFont().stringWidth(s) + 6;
        x -= right ? w : 0;
        drawButton(g, x, y, w, g.getFont().getHeight(), 0x2d211a);
        text(g, s, x + 3, y, 0xf0f0f0, Graphics.LEFT);
    }

    /** Returns the x after the text. The Graphics colour is left as it was. */
    private static int text(Graphics g, String s, int x, int y, int rgb, int anchor)
    {
        int c = g.getColor();
        g.setColor(rgb);
        g.drawString(s, x, y, Graphics.TOP | anchor);
        g.setColor(c);
        return x + g.getFont().stringWidth(s);
    }

    /** Soft keys 0..1, 8 and 16, the main menu entries 2..7, and drawIcon's labels. */
    private static final String words[] = {
        "确定", "返回", "新游戏", "继续游戏", "声音", "帮助", "关于", "退出", "菜单", "返回游戏",
        "", "主菜单", "", "", "", "", "取消", "使用", "装备", "丢弃",
        "锻造"
    };
    private static final String modeImages[][] = {
        {"sound", "logo1", "logo2", "logo3"}, {"menu"}, {"intro0", "intro1", "intro2"}
    };
    private static final int barColours[] = {0xf0d010, 0x3070f0, 0xf01010};
}
