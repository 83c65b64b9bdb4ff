import javax.microedition.lcdui.Graphics;

// STUB: signatures only, to be written.
final class GameUi
{
    public static String menuHint = "";
    public static String notice = "";
    public static String configParts[] = {"", ""};
    public static int configIndex;
    public static int dialogOpen;
    public static String textLines[] = new String[0];
    public String headerImage, abImage, pathPrefix = "/tip/", menuTitle = "";
    public int panelUnit = 12, textY;
    public String hints[], itemNames[], weaponNames[], mapNames[], skillNames[], speakerNames[];

    GameUi(GameCanvas2 canvas) { }
    public final void init() { }
    public static String loadResource(String path) { return ""; }
    public static void applyConfig(int index) { }
    public static void loadDialog(String path) { }
    public static void setDialogState(int s) { }
    public final void drawText(Graphics g, String s, int x, int y, int argb) { }
    public final void drawText(Graphics g, String s, int x, int y, int w, int h, int mode) { }
    public final void drawPanel(Graphics g, String s, int x, int y, int w, int h, int mode) { }
    public final void drawTextBox(Graphics g, String s, int x, int y, int w, int h, int mode) { }
    public final void drawLabel(Graphics g, String s, int x, int y, int argb) { }
    public final void drawFrame(Graphics g, int x, int y, int w, int h) { }
    public final void showMessage(String s) { }
    public final void drawOverlay(Graphics g) { }
    public final void scroll(int k) { }
    public final void close() { }
}
