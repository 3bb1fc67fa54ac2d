import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws the frames, boxes and arrows of the input painters.
 */
public class ArrowPainter
{
   /** draws a rectangle filled with the background (if any) and framed with the foreground */
   public static void drawFrame(Graphics g, String title, int x, int y, int w, int h, Color fg, Color bg)
   {
      if (bg != null)
      {
         g.setColor(bg);
         g.fillRect(x, y, w, h);
      }
      g.setColor(fg);
      g.drawRect(x, y, w - 1, h - 1);
   }

   /** draws a raised (or pressed) 3D box */
   public void drawBox(Graphics g, String title, boolean pressed, int x, int y, int w, int h)
   {
      g.setColor(Color.lightGray);
      g.fill3DRect(x, y, w, h, !pressed);
   }

   /** draws a filled arrow in the box; direction 23 points down, any other up */
   public void drawArrow(Graphics g, int direction, int x, int y, int w, int h, int shift, boolean pressed)
   {
      int cx = x + w / 2 + shift;
      int half = Math.max(1, Math.min(w, h) / 4);
      int top = y + h / 2 - half / 2;
      int[] xs = { cx - half, cx + half, cx };
      int[] ys = (direction == 23) ? new int[] { top, top, top + half } : new int[] { top + half, top + half, top };
      g.setColor(Color.black);
      g.fillPolygon(xs, ys, 3);
   }
}
