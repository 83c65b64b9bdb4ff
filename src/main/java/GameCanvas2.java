import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// STUB: signatures only, to be written.
final class GameCanvas2
{
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public int loadProgress;
    public Image overlayImage;
    public Image splashImages[];
    public Image flashImage1, flashImage2, iconA, iconB, popupImage, dotImage;

    GameCanvas2(int w, int h) { }
    public static Image loadImage(String path) { return null; }
    public static void drawImageRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy) { }
    public static void drawButton(Graphics g, int x, int y, int w, int h, int argb) { }
    public final void setMode(int mode) { }
    public final void update() { }
    public final void drawForeground(Graphics g) { }
    public final void drawBackground(Graphics g) { }
    public final void drawSplash(Graphics g, int k) { }
    public final void drawMenuBack(Graphics g, int x, int y) { }
    public final void drawMenuList(Graphics g, int index, int y) { }
    public final void drawIcon(Graphics g, int x, int y) { }
    public final void drawIconAlt(Graphics g, int x, int y) { }
    public final void drawIcon(Graphics g, int idx, int x, int y) { }
    public final void drawBar(Graphics g, int x, int y, int level) { }
    public final void drawBar(Graphics g, int x, int y, int kind, int len, int maxLen) { }
    public final void drawSlider(Graphics g, int x, int y, int kind, int len, int maxLen) { }
    public final void drawLeftKey(Graphics g, int x, int y) { }
    public final void drawRightKey(Graphics g, int x, int y) { }
    public final void drawSoftKeys(Graphics g, int x, int y) { }
    public final void drawHint(Graphics g, int x, int y) { }
    public final void drawDialog(Graphics g, int x, int y, int w, int h, int mode) { }
    public final void drawDim(Graphics g, int x, int y, int w, int h, int argb) { }
    public final void drawProgress(Graphics g, int x, int y, int a, int value, int max) { }
    public final void fillBox(Graphics g, int x, int y, int w, int h, int argb) { }
    public final void fillPanel(Graphics g, int x, int y, int w, int h, int argb) { }
    public final int drawNumber(Graphics g, int x, int y, int value) { return x; }
    public final void drawNumberFx(Graphics g, int x, int y, int n) { }
    public final int drawNumberWEnd(Graphics g, int x, int y) { return x; }
    public final void drawGold(Graphics g, int x, int y, int value) { }
    public final void drawRatio(Graphics g, int x, int y, int a, int b) { }
    public final void drawArrowLeft(Graphics g, int x, int y) { }
    public final void drawArrowRight(Graphics g, int x, int y) { }
    public final void drawCursorMark(Graphics g, int x, int y) { }
    public final void drawRibbon(Graphics g, int x, int y, int w, int h, int mode) { }
    public final void drawBanner(Graphics g, int x, int y, int w, int h) { }
    public final void drawFlash(Graphics g, int x, int y, int value, int kind) { }
    public final void drawPanel(Graphics g, int x, int y, int w, int h) { }
}
