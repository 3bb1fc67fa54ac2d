/*
 * Draws a rectangle shifted and resized by the painter's offsets, filled when it has a background
 * and outlined in the foreground colour.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * A plain rectangle, filled with its background when it has one.
 */
public class XRectangleP extends MPainter
{
   public void paint(Graphics g, int x, int y, int w, int h, Color fg, Color bg,
                     boolean bordered, boolean raised, Component comp, int mode, int style, int borderWidth)
   {
      super.paint(g, x, y, w, h, fg, bg, bordered, raised, comp, mode, style, borderWidth);
      if (hidden) return;
      x += leftOffset;
      y += topOffset;
      // The right and bottom offsets change the size rather than the position.
      w += rightOffset;
      h += bottomOffset;
      if (hasBackground)
      {
         g.setColor(backgroundColor);
         g.fillRect(x, y, w, h);
      }
      g.setColor(foreground);
      // drawRect covers w+1 by h+1 pixels, so w-1 and h-1 keep the outline within the filled area.
      g.drawRect(x, y, w - 1, h - 1);
   }
}
