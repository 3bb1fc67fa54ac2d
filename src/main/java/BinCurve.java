import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * <code>BinCurve</code> is a Painter representing a serie of points.
 * between points, a simple line is drawn.
 */
public class BinCurve extends BasePoint
{

   private Vector points;
   public int pointCount;
   int xScale;
   int yScale;
   int xBias = 0;
   int yBias = 0;
   int xSigned = 0;
   int ySigned = 0;

   /**
    * Scale 1 on both axes.
    */
   public BinCurve()
   {
      this(1, 1);
   }

   public BinCurve(int xScale, int yScale)
   {
      points = new Vector();
      pointCount = 0;
      this.xScale = xScale;
      this.yScale = yScale;
   }

   public int findIndex(String anchorTag)
   {
      return -1;
   }

   /**
   Format is xSigned;ySigned;pointCount; followed by one byte per coordinate
    */
   public int load(DataInputStream in)
   {
      // The returned count adds header digits to the points read: header "1;0;20;" with 20 points
      // returns 4 + 20 = 24.
      int i = 0;
      pointCount = 0;
      xBias = 0;
      yBias = 0;
      if (AppRuntime.debug)
      {
         System.out.println("> BinCurve.load()...");
      }
      try
      {
         int c;
         StringBuffer aid = new StringBuffer("");

         // Reads up to a ';' or the end of the stream; the ';' is consumed but not kept.
         for (; (c = in.read()) != ';' && c != -1; )
         {
            ++i;
            aid.append((char)c);
         }
         xSigned = Integer.parseInt(new String(aid));
         if (xSigned == 1)
         {
            // A signed axis is shifted by 127, so bytes -128..127 land on -1..254; an unsigned
            // axis keeps 0..255.
            xBias = 128 - 1;
         }
         aid = new StringBuffer("");
         for (; (c = in.read()) != ';' && c != -1; )
         {
            ++i;
            aid.append((char)c);
         }
         ySigned = Integer.parseInt(new String(aid));
         if (ySigned == 1)
         {
            yBias = 128 - 1;
         }

         aid = new StringBuffer("");
         for (; (c = in.read()) != ';' && c != -1; )
         {
            ++i;
            aid.append((char)c);
         }
         pointCount = Integer.parseInt(new String(aid));

         i += read8BitDataPoints(in);

         if (AppRuntime.debug)
         {
            System.out.println(this);
            System.out.println("> Number of points successfully parsed: " + i
                               + " / " + pointCount);
         }
      }
      catch (Exception e)
      {
         System.out.println("! Curve.load() failed at point " + i + ", "
                            + e.getMessage());
      }
      return i;
   }

   private int read8BitDataPoints(DataInputStream in)
   {
      int i = 0;
      try
      {
         // Replaced before reading, so after a failed read the curve holds only the points read so
         // far.
         points = new Vector();
         int nx, ny;
         int x;
         int y;
         int sx = 0;
         int sy = 0;
         if (xSigned == 1)
         {
            sx = 1;
         }
         if (ySigned == 1)
         {
            sy = 1;
         }
         for (i = 0; i < pointCount; ++i)
         {
            // Each point is an x byte followed by a y byte.
            if (sx != 0)
            {
               nx = in.readByte();
            }
            else
            {
               nx = in.readUnsignedByte();
            }
            if (sy != 0)
            {
               ny = in.readByte();
            }
            else
            {
               ny = in.readUnsignedByte();
            }
            x = nx + xBias;
            y = ny + yBias;

            points.addElement(new Point(x, y));
         }
      }
      catch (Exception e)
      {
         System.out.println("! Exception in Curve.read8BitDataPoints() failed at point " + i + ", "
                            + e.getMessage());
      }
      return i;
   }

   public void paint(Graphics g, double scaleX, double scaleY, int left, int bottom,
                      double minX, double minY, double maxX,
                      double maxY, Color defaultColor, int x, int y, int w,
                      int h)
   {
      try
      {
         Color c = g.getColor();

         if (points.size() > 0)
         {
            if (this.color != null)
            {
               g.setColor(this.color);
            }
            else
            {
               g.setColor(defaultColor);
            }

            Point pt = (Point)points.elementAt(0);
            // Coordinates are scaled by scale/256 and rounded; x 128 with xScale 512 lands 256
            // pixels right of left. Y is subtracted from bottom because screen y grows downward.
            double x1 = left + Math.round(pt.x * xScale / 256.0);
            double y1 = bottom - Math.round(pt.y * yScale / 256.0);
            // Starting at 0 draws a zero-length segment at the first point, so a single point
            // still shows.
            for (int i = 0; i < points.size(); ++i)
            {
               pt = (Point)points.elementAt(i);
               double x2 = left + Math.round(pt.x * xScale / 256.0);
               double y2 = bottom - Math.round(pt.y * yScale / 256.0);
               g.drawLine((int)x1, (int)y1, (int)x2, (int)y2);
               x1 = x2;
               y1 = y2;
            }
         }
         g.setColor(c);
      }
      catch (Exception e)
      {
         System.out.println("! Exception in BinCurve paint() " + e.getMessage());
      }
   }

   public String toString()
   {
      return getClass().getName() + " [" + pointCount + "]";
   }

}
