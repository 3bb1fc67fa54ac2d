import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * A closed polygon through points given relative to the painter's position, filled with its background when it has one.
 */
public class XPolygoneP extends XPolylineP
{
   public void paint(Graphics g, int x, int y, int w, int h, Color fg, Color bg,
                     boolean bordered, boolean raised, Component comp, int mode, int style, int borderWidth)
   {
      super.paint(g, x, y, w, h, fg, bg, bordered, raised, comp, mode, style, borderWidth);
      if (hidden) return;
      int[][] xy = coordinates(x + leftOffset, y + topOffset);
      if (hasBackground)
      {
         g.setColor(backgroundColor);
         g.fillPolygon(xy[0], xy[1], points.size());
      }
      g.setColor(foreground);
      g.drawPolygon(xy[0], xy[1], points.size());
   }
}
