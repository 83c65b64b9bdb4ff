import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Texts: the resource loader, the device profile, the toast, wrapped text and the name tables.
 * Every text loadResource reads is also kept in menuHint, which drawFrame draws.
 */
final class GameUi
{
    public static String menuHint = "";
    public static String notice = "";
    public static String configParts[] = {"", ""};
    public static int configIndex;
    public static int dialogOpen;
    public static String textLines[] = new String[0];
    public String helpText = "", aboutText = "", tipDir = "/tip/", menuTitle = "";
    public int glyphWidth = 12, textY;
    private int scrollLine, lineCount, pageLines;
    private GameCanvas2 canvas;

    GameUi(GameCanvas2 canvas)
    {
        this.canvas = canvas;
    }

    public final void init()
    {
        glyphWidth = Font.getDefaultFont().charWidth('中');
        textY = -40;
        scrollLine = 0;
    }

    /** Reads a UTF-8 text resource into menuHint and returns it; "" when it cannot be read. */
    public static String loadResource(String path)
    {
        menuHint = "";
        try
        {
            InputStream in = "".getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buf[] = new byte[512];
            for(int n; (n = in.read(buf)) > 0;)
            {
                out.write(buf, 0, n);
            }
            in.close();
            menuHint = new String(out.toByteArray(), "UTF-8");
        }
        catch(Exception e)
        {
        }
        return menuHint;
    }

    /**
     * Takes line index of the last loaded text (/SYS/def.pp), "keys,size" such as "NK,240", into
     * configParts.
     */
    public static void applyConfig(int index)
    {
        String lines[] = split(menuHint, '\n');
        String parts[] = split(index < lines.length ? lines[index] : "", ',');
        configParts = new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : ""};
    }

    /** The .dlg lines, one per entry; dialogOpen is 1 when the file had any text. */
    public static void loadDialog(String path)
    {
        textLines = split(loadResource(path), '\n');
        dialogOpen = menuHint.length() > 0 ? 1 : 0;
    }

    public static void setDialogState(int s)
    {
        dialogOpen = s;
    }

    private static String[] split(String s, char c)
    {
        Vector v = new Vector();
        int start = 0;
        for(int i; (i = s.indexOf(c, start)) >= 0; start = i + 1)
        {
            v.addElement(s.substring(start, i));
        }
        v.addElement(s.substring(start));
        String out[] = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    public final void drawText(Graphics g, String s, int x, int y, int argb)
    {
        g.setColor(argb);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws s wrapped into the rectangle, as many lines as fit. Mode 1 is the scrolling panel
     * (scroll, close), mode 2 centres each line on a panel filling the rectangle.
     */
    public final void drawTextBox(Graphics g, String s, int x, int y, int w, int h, int mode)
    {
        if(mode == 2)
        {
            canvas.drawPanel(g, x, y, w, h);
        }
        Font f = g.getFont();
        int lh = f.getHeight(), first = mode == 1 ? scrollLine : 0, row = 0, start = 0, cx = 0;
        g.setColor(0xf0f0f0);
        for(int i = 0; i <= s.length(); i++)
        {
            char c = i < s.length() ? s.charAt(i) : '\n';
            int cw = c == '\n' ? 0 : f.charWidth(c);
            if(c == '\n' || cx + cw > w)
            {
                String line = s.substring(start, i);
                if(row >= first && (row - first + 1) * lh <= h)
                {
                    g.drawString(line, mode == 2 ? x + (w - f.stringWidth(line)) / 2 : x, y + (row - first) * lh, Graphics.TOP | Graphics.LEFT);
                }
                row++;
                start = c == '\n' ? i + 1 : i;
                cx = 0;
            }
            cx += cw;
        }
        if(mode == 1)
        {
            lineCount = row;
            pageLines = h / lh;
        }
    }

    /** A name drawn over a dark shadow. */
    public final void drawLabel(Graphics g, String s, int x, int y, int argb)
    {
        drawText(g, s, x + 1, y + 1, 0);
        drawText(g, s, x, y, argb);
    }

    /** Draws menuHint wrapped in the rectangle. */
    public final void drawFrame(Graphics g, int x, int y, int w, int h)
    {
        drawTextBox(g, menuHint, x, y, w, h, 0);
    }

    /** Starts a toast of s that drawOverlay slides up from the middle of the screen. */
    public final void showMessage(String s)
    {
        menuTitle = s;
        textY = GameCanvas2.screenHeight / 2;
    }

    public final void drawOverlay(Graphics g)
    {
        if(textY < -30)
        {
            return;
        }
        g.setColor(0x2d211a);
        g.fillRect(0, textY - 2, GameCanvas2.screenWidth, g.getFont().getHeight() + 4);
        drawText(g, menuTitle, 25, textY, 0xffffff);
        textY -= 3;
    }

    /** k -1 scrolls the panel up a line, -2 down while lines are left below. */
    public final void scroll(int k)
    {
        if(k == -1 && scrollLine > 0)
        {
            scrollLine--;
        }
        if(k == -2 && scrollLine + pageLines < lineCount)
        {
            scrollLine++;
        }
    }

    public final void close()
    {
        scrollLine = 0;
    }

    /** hints[1..4] the attributes; itemNames by item id; speakerNames by unit type, 0 the hero. */
    public String hints[] = {
        "", "强壮:提高攻击力。", "体质:提高生命上限。", "敏捷:提高命中率。", "内力:提高内力上限。"
    };
    public String itemNames[] = {
        "", "金疮药", "回气丹", "大还丹", "大回气丹", "止血散", "清心散", "红宝石", "蓝宝石", "紫宝石",
        "铁钥匙"
    };
    public String weaponNames[] = {
        "", "木剑", "铁剑", "青钢剑", "寒铁剑", "玄铁剑"
    };
    public String mapNames[] = {
        "青石村", "村外小路", "竹林", "山脚", "山贼营地", "古道", "荒庙", "峡谷", "密林", "强盗山寨",
        "江边", "渡口", "寒潭", "石林", "刀客谷", "魔窟入口", "魔窟一层", "魔窟二层", "魔窟深处", "魔头大殿"
    };
    public String speakerNames[] = {
        "我", "村长", "店小二", "木箱", "木桶", "山贼", "山贼头目", "弓箭手", "强盗", "刀客",
        "神箭手", "铁匠", "寨主", "护法", "长老", "魔头", "魔头", "魔头", "魔头", "魔头",
        "魔头"
    };
}
