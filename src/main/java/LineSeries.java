/*
 * A chart entity that draws its points as a polyline, with the points kept in a SampleBuffer and
 * their range tracked in a Bounds. Points come either from load(), which parses "x,y" pairs, or
 * from direct addPoint calls, and each addition widens the bounds. In scrolling mode the x range
 * keeps its width and slides right with new points. paint maps each point into the chart's scale
 * and joins neighbours with lines.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.StringTokenizer;

/**
 * A series of points joined by lines: read from a description "x,y;x,y;..." or fed with live samples.
 */
public class LineSeries extends BasePoint
{
   protected SampleBuffer buffer;
   protected Bounds bounds;
   protected boolean scrolling;

   public LineSeries()
   {
      // The default buffer has a capacity of Integer.MAX_VALUE, does not scroll, and starts with
      // bounds 0..1 on both axes.
      this(new SampleBuffer(Integer.MAX_VALUE), new Bounds(0, 1, 0, 1), false);
   }

   public LineSeries(SampleBuffer buffer, Bounds bounds, boolean scrolling)
   {
      super(1006, -1, "aSeries", "");
      this.buffer = buffer;
      this.bounds = bounds;
      this.scrolling = scrolling;
   }

   public int load(String description)
   {
      // Pairs may be separated by semicolons or by any whitespace; inside a pair only the comma
      // splits x from y.
      StringTokenizer points = new StringTokenizer(description, "\t\n\r\f; ");
      while (points.hasMoreTokens())
      {
         StringTokenizer xy = new StringTokenizer(points.nextToken(), ",");
         try
         {
            double x = Double.parseDouble(xy.nextToken());
            double y = Double.parseDouble(xy.nextToken());
            // x is cast to long, so a fractional x is cut off, e.g. "2.7,5" is stored at x 2, y
            // 5.0.
            addPoint(new DataPoint(Constants.POINT_TYPE, y, (long)x));
         }
         catch (Exception e)
         {
            System.out.println("! Exception in LineSeries.load(), " + e.getMessage());
            // A bad or incomplete pair stops loading with -1, but the points parsed before it stay
            // in the series.
            return -1;
         }
      }
      return description.length();
   }

   /** adds a point; the bounds follow the points, a scrolling series keeps its x range width */
   public void addPoint(DataPoint point)
   {
      // For a non-scrolling series the first point replaces the initial 0..1 bounds, so the range
      // starts at that point alone.
      if (buffer.isEmpty() && !scrolling) bounds = new Bounds(point.x, point.x, point.y, point.y);
      buffer.add(point);
      if (scrolling && (point.x > bounds.maxX))
      {
         // The window slides right by the overshoot, e.g. bounds 0..100 and a point at x 130 give
         // 30..130; a point at or left of maxX leaves the x range unchanged.
         bounds.minX += point.x - bounds.maxX;
         bounds.maxX = point.x;
      }
      else if (!scrolling)
      {
         bounds.minX = Math.min(bounds.minX, point.x);
         bounds.maxX = Math.max(bounds.maxX, point.x);
      }
      // The y range only ever widens, in both modes; points dropped from the buffer do not shrink
      // it.
      bounds.minY = Math.min(bounds.minY, point.y);
      bounds.maxY = Math.max(bounds.maxY, point.y);
   }

   public SampleBuffer getBuffer()
   {
      return buffer;
   }

   public void setBufferSize(int size)
   {
      buffer.setCapacity(size);
   }

   public Bounds getBounds()
   {
      return bounds;
   }

   public void paint(Graphics g, double xScale, double yScale, int left, int bottom,
                     double minX, double minY, double maxX, double maxY, Color defaultColor,
                     int x, int y, int w, int h)
   {
      g.setColor((color != null) ? color : defaultColor);
      int lastX = 0, lastY = 0;
      for (int i = 0; i < buffer.size(); i++)
      {
         DataPoint p = (DataPoint)buffer.elementAt(i);
         // Maps data to pixels with the scale given by the chart, e.g. xScale 2, left 10, minX 5
         // puts x 8 at pixel 16.
         int px = left + (int)Math.round(xScale * (p.x - minX));
         int py = bottom - (int)Math.round(yScale * (p.y - minY));
         // Each point is joined to the one before it, so a single point draws nothing.
         if (i > 0) g.drawLine(lastX, lastY, px, py);
         lastX = px;
         lastY = py;
      }
   }

   public String toString()
   {
      return getClass().getName() + " points[" + buffer.size() + "]";
   }
}
