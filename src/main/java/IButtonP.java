/*
 * Paints a raised button face with the texts of its top links centred on it, and on a press runs
 * the actions held in its bottom links. The two Links vectors are filled elsewhere; paint reads
 * the top ones and handleMousePress the bottom ones.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A button painter: its top links give the texts it shows, its bottom links the actions run when it is pressed.
 */
public class IButtonP extends MPainter
{
   public static class Links
   {
      public Vector items = new Vector();
   }

   public Links topLinks = new Links();
   public Links bottomLinks = new Links();
   protected PainterInfo info = null;

   public PainterInfo getInfo()
   {
      return info;
   }

   public void setInfo(PainterInfo info)
   {
      this.info = info;
   }

   public void paint(Graphics g, int x, int y, int w, int h, Color fg, Color bg,
                     boolean bordered, boolean raised, Component comp, int mode, int style, int borderWidth)
   {
      // The superclass paints first, and then the 3D fill covers the whole box with the background
      // colour.
      super.paint(g, x, y, w, h, fg, bg, bordered, raised, comp, mode, style, borderWidth);
      g.setColor(backgroundColor);
      g.fill3DRect(x, y, w, h, true);
      g.setColor(foreground);
      FontMetrics fm = g.getFontMetrics();
      // Puts the text baseline so that the glyphs sit centred vertically: half the box height plus
      // half of ascent minus descent.
      int ty = y + (h + fm.getAscent() - fm.getDescent()) / 2;
      for (int i = 0; i < topLinks.items.size(); i++)
      {
         Link link = (Link)topLinks.items.elementAt(i);
         String text = link.action.getString();
         if (text.length() > 0)
         {
            // Each non-empty text is centred across the width but starts at least 2 pixels in from
            // the left; several top texts all draw on the same baseline.
            g.drawString(text, x + Math.max(2, (w - fm.stringWidth(text)) / 2), ty);
         }
      }
   }

   /** runs the bottom actions */
   public int handleMousePress(int x, int y)
   {
      int count = 0;
      for (int i = 0; i < bottomLinks.items.size(); i++)
      {
         Object item = bottomLinks.items.elementAt(i);
         // Only items that are ActionRunner count; each one adds what its doTheAction returns to
         // the result.
         if (item instanceof ActionRunner) count += ((ActionRunner)item).doTheAction();
      }
      return count;
   }
}
