/*
 * Parses a semicolon-separated position and text, then draws that text at the matching screen
 * point of a chart.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.StringTokenizer;

/**
 * A text drawn at a value position of the chart: description ";x;y;text".
 */
public class TextItem extends BasePoint
{
   public double posX, posY;
   public String text = "";

   public int load(String description)
   {
      try
      {
         StringTokenizer st = new StringTokenizer(description, ";");
         // StringTokenizer skips empty fields, so the leading ';' is harmless, and text stops at
         // the next ';'.
         posX = Double.parseDouble(st.nextToken().trim());
         posY = Double.parseDouble(st.nextToken().trim());
         text = st.hasMoreTokens() ? st.nextToken() : "";
         return description.length();
      }
      catch (Exception e)
      {
         System.out.println("! Exception in TextItem.load(), " + e.getMessage());
         // After a failure, posX may already hold a new value.
         return -1;
      }
   }

   public void paint(Graphics g, double xScale, double yScale, int left, int bottom,
                     double minX, double minY, double maxX, double maxY, Color defaultColor,
                     int x, int y, int w, int h)
   {
      g.setColor((color != null) ? color : defaultColor);
      // Screen y grows downward, so it is subtracted from bottom: yScale 2, minY 0, posY 10 and
      // bottom 200 give y 180.
      g.drawString(text, left + (int)Math.round(xScale * (posX - minX)), bottom - (int)Math.round(yScale * (posY - minY)));
   }
}
