/*
 * Holds offsets read from the view file and draws them as an open line relative to the painter's
 * position, also reporting their bounding corners. loadFrom fills the points; coordinates turns
 * them into absolute arrays that subclasses reuse.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A line through points given relative to the painter's position.
 */
public class XPolylineP extends MPainter
{
   public Vector points = new Vector();

   /**
    * Reads the superclass record first, then a count and that many x,y int pairs; a count of zero
    * or less yields no points.
    */
   public void loadFrom(DataInputStream dis) throws IOException
   {
      super.loadFrom(dis);
      // Replaces the list, so loading again does not duplicate points.
      points = new Vector();
      for (int i = dis.readInt(); i > 0; i--)
      {
         points.addElement(new Point(dis.readInt(), dis.readInt()));
      }
   }

   /**
    * Row 0 holds x and row 1 holds y: origin (10,20) with point (3,-4) gives (13,16).
    */
   protected int[][] coordinates(int x, int y)
   {
      int[][] xy = new int[2][points.size()];
      for (int i = 0; i < points.size(); i++)
      {
         Point p = (Point)points.elementAt(i);
         xy[0][i] = x + p.x;
         xy[1][i] = y + p.y;
      }
      return xy;
   }

   public void paint(Graphics g, int x, int y, int w, int h, Color fg, Color bg,
                     boolean bordered, boolean raised, Component comp, int mode, int style, int borderWidth)
   {
      super.paint(g, x, y, w, h, fg, bg, bordered, raised, comp, mode, style, borderWidth);
      if (hidden) return;
      int[][] xy = coordinates(x + leftOffset, y + topOffset);
      g.setColor(foreground);
      g.drawPolyline(xy[0], xy[1], points.size());
   }

   public Point getMinPoint()
   {
      Point min = new Point(0, 0);
      for (int i = 0; i < points.size(); i++)
      {
         Point p = (Point)points.elementAt(i);
         // i == 0 seeds the bounds from the first point, so the initial (0,0) only remains when
         // there are no points.
         if ((i == 0) || (p.x < min.x)) min.x = p.x;
         if ((i == 0) || (p.y < min.y)) min.y = p.y;
      }
      return min;
   }

   public Point getMaxPoint()
   {
      Point max = new Point(0, 0);
      for (int i = 0; i < points.size(); i++)
      {
         Point p = (Point)points.elementAt(i);
         if ((i == 0) || (p.x > max.x)) max.x = p.x;
         if ((i == 0) || (p.y > max.y)) max.y = p.y;
      }
      return max;
   }
}
