import java.awt.Color;
import java.awt.Graphics;

/**
 * The base of the entities drawn in a chart (series, dots, histograms, texts, units, binary curves),
 * loaded from a curve description line and painted in the chart's scale.
 */
public abstract class BasePoint
{
   public int typeCode;
   public int order;
   public String name;
   public String title;
   public Color color = null;

   public BasePoint()
   {
      this(0, -1, "", "");
   }

   public BasePoint(int typeCode, int order, String name, String title)
   {
      this.typeCode = typeCode;
      this.order = order;
      this.name = name;
      this.title = title;
   }

   /** loads the entity from its description, returns the length read or -1 */
   public int load(String description)
   {
      return -1;
   }

   /**
    * paints the entity: a value (x, y) is drawn at left + xScale*(x - minX), bottom - yScale*(y - minY)
    */
   public abstract void paint(Graphics g, double xScale, double yScale, int left, int bottom,
                              double minX, double minY, double maxX, double maxY, Color defaultColor,
                              int x, int y, int w, int h);

   public void setColor(Color color)
   {
      this.color = color;
   }

   public Color getColor()
   {
      return color;
   }
}
