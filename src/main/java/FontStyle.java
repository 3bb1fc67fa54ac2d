/*
 * Holds the place, size, colours, border, font and text of a painter in its view, filled either by
 * the full constructor or by load() from a teq stream. Painters read it back through the getters,
 * and the setters change single properties afterwards. The font read from the stream is scaled by
 * the runtime's display and font factors, so those factors must be set before load() runs.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The geometry of a painter in its view: bounds, colours, border flags, font, text and border offsets.
 */
public class FontStyle
{
   public int x = 0, y = 0, width = 0, height = 0;
   protected Color foreground = Color.black;
   protected Color background = Color.white;
   protected boolean bordered = false;
   protected boolean raised = false;
   protected Font font = new Font("Dialog", Font.PLAIN, 12);
   protected String text = "";
   /**
    * The painter info this style belongs to; it is only stored and handed back through setOwner,
    * never used here.
    */
   protected PainterInfo owner = null;
   protected int borderStyle = 0;
   protected int borderWidth = 1;
   protected int alignX = 0, alignY = 0;

   public FontStyle()
   {
   }

   /**
    * The size comes before the position in this constructor (width, height, x, y), unlike the
    * field order, so callers must pass them in that order.
    */
   public FontStyle(int width, int height, int x, int y, Color foreground, Color background,
                    boolean bordered, boolean raised, Font font, String text,
                    PainterInfo owner, int borderStyle, int borderWidth)
   {
      this.width = width;
      this.height = height;
      this.x = x;
      this.y = y;
      this.foreground = foreground;
      this.background = background;
      this.bordered = bordered;
      this.raised = raised;
      this.font = font;
      this.text = text;
      this.owner = owner;
      this.borderStyle = borderStyle;
      this.borderWidth = borderWidth;
   }

   /**
    * Reads the fields in a fixed order that must match the writer: four ints of bounds, two RGB
    * ints, two border flags, the font name, style and size, the text, then border style and width.
    */
   public void load(DataInputStream dis) throws IOException
   {
      x = dis.readInt();
      y = dis.readInt();
      width = dis.readInt();
      height = dis.readInt();
      // new Color(int) takes the low 24 bits as RGB and makes the colour opaque, so any alpha
      // stored in the int is dropped.
      foreground = new Color(dis.readInt());
      background = new Color(dis.readInt());
      bordered = dis.readBoolean();
      raised = dis.readBoolean();
      String fontName = dis.readUTF();
      int style = dis.readInt();
      int size = dis.readInt();
      // The stored size is scaled, e.g. size 12 with a display factor of 1.5 and a font factor of
      // 1.0 gives (int)18.0 = 18 points; the cast cuts off any fraction.
      font = new Font(fontName, style, (int)(size * AppRuntime.teqDisplayFactor * AppRuntime.fontFactor));
      text = dis.readUTF();
      borderStyle = dis.readInt();
      borderWidth = dis.readInt();
   }

   public void setOwner(PainterInfo owner)   { this.owner = owner; }
   public void setFont(Font font)            { this.font = font; }
   /**
    * deriveFont(int) keeps the size and changes only the style bits, so italic survives when bold
    * is switched on or off; setItalic works the same way.
    */
   public void setBold(boolean bold)         { font = font.deriveFont(bold ? font.getStyle() | Font.BOLD : font.getStyle() & ~Font.BOLD); }
   public void setItalic(boolean italic)     { font = font.deriveFont(italic ? font.getStyle() | Font.ITALIC : font.getStyle() & ~Font.ITALIC); }
   public void setWidth(int width)           { this.width = width; }
   public void setHeight(int height)         { this.height = height; }
   public void setForeground(Color c)        { foreground = c; }
   public void setBackground(Color c)        { background = c; }
   public void setAlignX(int align)          { alignX = align; }
   public void setAlignY(int align)          { alignY = align; }
   public Font getFont()                     { return font; }
   public String getText()                   { return text; }
   public int getX()                         { return x; }
   public int getY()                         { return y; }
   public int getWidth()                     { return width; }
   public int getHeight()                    { return height; }
   public Color getForeground()              { return foreground; }
   public Color getBackground()              { return background; }
   public boolean isBordered()              { return bordered; }
   public boolean isRaised()                { return raised; }
   public int getBorderStyle()               { return borderStyle; }
   public int getBorderWidth()               { return borderWidth; }
}
